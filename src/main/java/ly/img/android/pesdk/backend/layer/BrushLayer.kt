package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** The layer of the painting in [settings]. */
class BrushLayer(val stateHandler: StateHandler, val settings: BrushSettings) : Layer()
