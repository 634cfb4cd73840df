package core

import ly.img.android.pesdk.ui.R

/** Drawables the editor falls back to. */
object DefaultImages {
  /** The image an editor shows before its source is known. */
  @JvmField
  val DEFAULT = R.drawable.imgly_default_image

  /** The tile drawn behind transparent parts of the image. */
  @JvmField
  val transparentIdentity = R.drawable.imgly_transparent_identity

  /** The thumbnail of a sticker category that has none. */
  @JvmField
  val DefaultThumbnail = R.drawable.imgly_default_thumbnail
}
