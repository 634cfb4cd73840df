package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** The canvas layer of the chosen frame around the crop; its drawing is written in the render issue. */
class FrameLayer(stateHandler: StateHandler?, settings: FrameSettings) : Layer()
