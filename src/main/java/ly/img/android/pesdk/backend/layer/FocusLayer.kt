/*
 * The focus tool's layer. The blur itself is drawn by the focus operation, so nothing is added to
 * the composed image here.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.GlDirectLayer
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ry.RenderRequest

class FocusLayer(stateHandler: StateHandler) : GlDirectLayer() {
  override fun glDrawLayer(request: RenderRequest) = Unit
}
