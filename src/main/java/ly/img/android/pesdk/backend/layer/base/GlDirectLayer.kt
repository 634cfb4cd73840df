/* A layer that draws straight into the render context that is recording. */
package ly.img.android.pesdk.backend.layer.base

import ry.RenderRequest

abstract class GlDirectLayer : Layer() {
  abstract fun glDrawLayer(request: RenderRequest)
}
