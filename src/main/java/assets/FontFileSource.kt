/*
 * Describes a text-tool font as an asset whose parcel holds its id and then its file Uri; CREATOR
 * reads both back in that order.
 */
package assets

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import asset.Asset

/** A font of the text tool, read from the font file at [uri]. */
class FontFileSource(id: String, val uri: Uri) : Asset(id) {

  override fun getAssetClass() = FontFileSource::class.java

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(uri, flags)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<FontFileSource> {
      // The !! makes a parcel without a Uri fail rather than yield a font that has no file.
      override fun createFromParcel(source: Parcel) =
        FontFileSource(source.readString()!!, source.readParcelable(Uri::class.java.classLoader)!!)

      override fun newArray(size: Int) = arrayOfNulls<FontFileSource>(size)
    }
  }
}
