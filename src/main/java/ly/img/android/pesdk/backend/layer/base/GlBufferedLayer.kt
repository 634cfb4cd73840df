/*
 * A layer that reads what is below it: when it needs a float buffer, it is given the previous
 * result as a texture and draws into a fresh buffer.
 */
package ly.img.android.pesdk.backend.layer.base

import jx.RenderContext
import ry.RenderRequest

abstract class GlBufferedLayer : Layer() {
  open val isFloatBufferNeeded = false

  abstract fun drawWithBuffer(request: RenderRequest, previous: RenderContext?)
}
