/*
 * Looks up the TransformSettings model from the owner's state handler; it serves as a lazy
 * delegate's initializer.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.model.state.TransformSettings
import oy.StateHandlerAware

class TransformSettingsProvider(private val stateHandlerAware: StateHandlerAware):
    () -> TransformSettings {
    override fun invoke() = stateHandlerAware.stateHandler.getStateModel(TransformSettings::class.java)
}
