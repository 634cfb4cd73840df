package ly.img.android.pesdk.giphy.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the sticker search screen: the app's API key for the sticker service, the language
 * and rating it asks for, the grid's column count and cell aspect ratio (width over height), and
 * the search term the screen keeps between openings.
 */
open class GiphySettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  /** The key the app got from the sticker service; empty until the app sets it. */
  var apiKey: String by ImglySettings.ValueImp("", String::class.java, RevertStrategy.NONE)

  /** The language of the search, or null for the service's default. */
  var language: String? by ImglySettings.ValueImp(null, String::class.java, RevertStrategy.NONE)

  /** The highest content rating, or null for the service's default. */
  var rating: String? by ImglySettings.ValueImp(null, String::class.java, RevertStrategy.NONE)

  var columnCount: Int by ImglySettings.ValueImp(5, Int::class.javaObjectType, RevertStrategy.NONE)

  var aspectRatio: Float by ImglySettings.ValueImp(1f, Float::class.javaObjectType, RevertStrategy.NONE)

  var savedSearchTerm: String by ImglySettings.ValueImp("", String::class.java, RevertStrategy.NONE)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<GiphySettings> = object : Parcelable.Creator<GiphySettings> {
      override fun createFromParcel(source: Parcel): GiphySettings = GiphySettings(source)

      override fun newArray(size: Int): Array<GiphySettings?> = arrayOfNulls(size)
    }
  }
}
