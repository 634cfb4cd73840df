/*
 * Looks up the FocusSettings model from the owner's state handler; it serves as a lazy delegate's
 * initializer.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.model.state.FocusSettings
import oy.StateHandlerAware

class FocusSettingsProvider(private val stateHandlerAware: StateHandlerAware): () -> FocusSettings {
    override fun invoke() = stateHandlerAware.stateHandler.getStateModel(FocusSettings::class.java)

}
