/*
 * Receives a state object of any non-null type through consumeState.
 */
package sdk.pendo.io.compose

interface StateConsumer {
    fun consumeState(state: Any)
}
