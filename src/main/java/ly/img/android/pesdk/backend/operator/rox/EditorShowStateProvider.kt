/*
 * Looks up the EditorShowState model from the owner's state handler; it serves as a lazy
 * delegate's initializer.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.model.state.EditorShowState
import oy.StateHandlerAware

class EditorShowStateProvider(private val stateHandlerAware: StateHandlerAware):
    () -> EditorShowState {
    override fun invoke() = stateHandlerAware.stateHandler.getStateModel(EditorShowState::class.java)
}
