package ly.img.android.pesdk.ui.activity

/** A Context that belongs to an ImgLyActivity; the activity itself is one. */
interface ImgLyContext {

  fun getImgLyActivity(): ImgLyActivity

  /** The same as [getImgLyActivity]. */
  val activity: ImgLyActivity
    get() = getImgLyActivity()
}
