/*
 * The crop tool's layer. The crop and rotation are applied by the layer-combine step, so nothing
 * is added to the composed image here.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.GlDirectLayer
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ry.RenderRequest

class TransformLayer(stateHandler: StateHandler) : GlDirectLayer() {
  override fun glDrawLayer(request: RenderRequest) = Unit
}
