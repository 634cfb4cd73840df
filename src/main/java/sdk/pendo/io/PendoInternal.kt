/*
 * Holds one process-wide handler object, visible across threads through @Volatile.
 */
package sdk.pendo.io

object PendoInternal {
    @Volatile
    private var handler: Any? = null

    fun getStateHandler(): Any? = handler

    fun setStateHandler(stateHandler: Any?) {
        handler = stateHandler
    }
}
