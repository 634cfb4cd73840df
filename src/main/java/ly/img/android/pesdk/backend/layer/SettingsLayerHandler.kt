package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** Draws a sprite layer from its [settings] (the drawing itself is written in the render issue). */
class SettingsLayerHandler(val stateHandler: StateHandler, val settings: SpriteLayerSettings) : Layer()
