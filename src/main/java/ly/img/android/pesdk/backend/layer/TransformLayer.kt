package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** The canvas layer of the crop rect and its handles; its drawing is written in the render issue. */
class TransformLayer(stateHandler: StateHandler) : Layer()
