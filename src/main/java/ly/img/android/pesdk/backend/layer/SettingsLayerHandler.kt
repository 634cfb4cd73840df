package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** The layer of a sprite from its [settings]. */
class SettingsLayerHandler(val stateHandler: StateHandler, val settings: SpriteLayerSettings) : Layer()
