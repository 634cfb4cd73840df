/*
 * Gives callers a stateless singleton entry point into the SDK's state handler; reports are
 * silently dropped when no consumer is installed.
 */
package sdk.pendo.io.compose

import sdk.pendo.io.PendoInternal

object StateReporter {
    /**
     * Passes the given state on to the current handler when that handler is a [StateConsumer].
     *
     * @param state the state to pass on
     */
    fun reportState(state: Any) {
        (PendoInternal.getStateHandler() as? StateConsumer)?.consumeState(state)
    }
}
