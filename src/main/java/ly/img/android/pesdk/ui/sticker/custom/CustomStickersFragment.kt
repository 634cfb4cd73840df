package ly.img.android.pesdk.ui.sticker.custom

import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * The base of a custom sticker screen, a fragment shown in the editor's sticker tool: the screen
 * hands the sticker the user picks to the listener the tool gives it.
 */
abstract class CustomStickersFragment : Fragment() {

  /** Takes the image of the picked sticker. */
  fun interface OnStickerSelectListener {
    fun onStickerSelected(image: Uri)
  }

  private var listener: OnStickerSelectListener? = null

  fun getStickerSelectListener(): OnStickerSelectListener? = listener

  fun setStickerSelectListener(listener: OnStickerSelectListener?) {
    this.listener = listener
  }

  /** Forgets what the screen kept between openings, so the next one starts afresh. */
  abstract fun resetState()
}
