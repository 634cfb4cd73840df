package assets

import android.os.Parcel
import android.os.Parcelable
import asset.Asset
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.UriUtils

/** An image sticker that can be placed on the canvas, with the way it may be tinted and whether its background can be removed. */
class StickerConfig(id: String, val source: ImageSource, val tintOptions: TintOptions, private val backgroundRemoval: Boolean = false) : Asset(id) {

  /** How a sticker may be coloured: not at all, by tint or colorize colour, or by adjustments. */
  enum class TintOptions { NO_OPTIONS, SOLID_TINT, COLORIZED_TINT, ADJUSTMENT_OPTIONS, SOLID_STICKER, COLORIZED_STICKER }

  override fun getAssetClass() = StickerConfig::class.java

  fun hasBackgroundRemoval() = backgroundRemoval

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(source, flags)
    dest.writeString(tintOptions.name)
    dest.writeInt(if (backgroundRemoval) 1 else 0)
  }

  companion object {
    /** The tint options of the stickers the user adds. */
    @JvmStatic
    var defaultTintOption = TintOptions.NO_OPTIONS

    /** A sticker the user brought, from its image [data]: a URI or a data URL. */
    @JvmStatic
    fun create(identifier: String, data: String) =
      StickerConfig(identifier, ImageSource.create(UriUtils.fromString(data)), defaultTintOption)

    @JvmField
    val CREATOR = object : Parcelable.Creator<StickerConfig> {
      override fun createFromParcel(source: Parcel) = StickerConfig(
        source.readString()!!,
        source.readParcelable(ImageSource::class.java.classLoader)!!,
        TintOptions.valueOf(source.readString()!!),
        source.readInt() == 1
      )
      override fun newArray(size: Int) = arrayOfNulls<StickerConfig>(size)
    }
  }
}
