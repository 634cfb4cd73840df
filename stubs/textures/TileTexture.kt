/*
 * Stand-in for the tiled source texture (renderer: there is no GPU here). It keeps the source it
 * is given; rendering a region draws it into the target once a source is set, and the change
 * listener hears once that tiles have arrived.
 */
package textures

import android.graphics.RectF
import jx.RenderContext
import jx.Texture
import ly.img.android.pesdk.backend.decoder.ImageSource

class TileTexture : Texture() {
  private var onChange: (() -> Unit)? = null
  private var source: ImageSource? = null

  fun setOnChange(listener: () -> Unit) {
    onChange = listener
  }

  fun hasSource() = source != null

  /** [full] asks for the whole source at full quality at once, as an export does. */
  fun setSource(source: ImageSource, full: Boolean) {
    this.source = source
    source.size.let {
      width = it.width
      height = it.height
    }
    onChange?.invoke()
  }

  fun render(region: RectF, target: RenderContext, preview: Boolean): Boolean {
    if (hasSource()) target.draw(this, region, target.width, target.height)
    return hasSource()
  }
}
