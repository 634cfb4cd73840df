/*
 * Resource ids, as @JvmField constants, of the overlay tool's toolbar, seek slider and blend-mode
 * list.
 */
package overlayres

import ly.img.android.pesdk.ui.R

/** The overlay tool's views. */
object ViewIds {
  @JvmField val toolbar = R.id.overlayToolbar
  @JvmField val seekSlider = R.id.overlaySeekSlider
  @JvmField val blendModeListView = R.id.blendModeList
}
