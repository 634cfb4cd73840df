package assets

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import asset.Asset
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * An audio track that can be laid over a video: the media file it plays from, with its title and
 * artist for display.
 */
class AudioTrackAsset(id: String, private val uri: Uri, val title: String?, val artist: String?) : Asset(id) {

  /** The track's media file; its format info gives the duration. */
  val source: VideoSource by lazy { VideoSource.create(uri) }

  private constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readParcelable(Uri::class.java.classLoader)!!,
    parcel.readString(),
    parcel.readString(),
  )

  override fun getAssetClass(): Class<out Asset> = AudioTrackAsset::class.java

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(uri, flags)
    dest.writeString(title)
    dest.writeString(artist)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<AudioTrackAsset> {
      override fun createFromParcel(source: Parcel) = AudioTrackAsset(source)
      override fun newArray(size: Int) = arrayOfNulls<AudioTrackAsset>(size)
    }
  }
}
