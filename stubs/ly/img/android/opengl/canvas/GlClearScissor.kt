/*
 * Stand-in for the OpenGL scissor clip (renderer: there is no GPU here): keeps the clip, the crop
 * placed inside the requested region, and whether it is on.
 */
package ly.img.android.opengl.canvas

import android.graphics.RectF

class GlClearScissor : GlObject() {
  val clip = RectF()
  var isEnabled = false
    private set

  fun setClip(crop: RectF, region: RectF) {
    clip.set(crop.left - region.left, crop.top - region.top, crop.right - region.left, crop.bottom - region.top)
  }

  fun enable() {
    isEnabled = true
  }

  fun disable() {
    isEnabled = false
  }
}
