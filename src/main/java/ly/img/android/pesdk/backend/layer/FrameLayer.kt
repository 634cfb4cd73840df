/*
 * The frame tool's layer: it sits on the crop's edges, so it is left out while the crop is being
 * edited. The frame assets carry no image here, so it adds nothing to the composed image.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.GlDirectLayer
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ry.RenderRequest

class FrameLayer(stateHandler: StateHandler?, settings: FrameSettings) : GlDirectLayer() {
  override fun isRelativeToCrop() = true

  override fun glDrawLayer(request: RenderRequest) = Unit
}
