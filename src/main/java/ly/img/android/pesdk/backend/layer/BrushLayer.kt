package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** Draws the painting of [settings] (the drawing itself is written in the render issue). */
class BrushLayer(val stateHandler: StateHandler, val settings: BrushSettings) : Layer()
