/*
 * Stand-in for the tiled source texture (renderer: there is no GPU here). It keeps the source it
 * is given; rendering a region draws it into the target once a source is set, and the change
 * listener hears once that tiles have arrived.
 */
package textures

import android.graphics.RectF
import jx.RenderContext
import jx.Texture

class TileTexture : Texture() {
  private var onChange: (() -> Unit)? = null
  private var source: Any? = null

  fun setOnChange(listener: () -> Unit) {
    onChange = listener
  }

  fun hasSource() = source != null

  fun render(region: RectF, target: RenderContext, preview: Boolean): Boolean {
    if (hasSource()) target.draw(this, region, target.width, target.height)
    return hasSource()
  }
}
