package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.OutputFormat
import ly.SaveLocation
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Where and in which format an export is written.
 */
open class SaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  var saveLocation: SaveLocation by ValueImp(
    SaveLocation.TEMP, SaveLocation::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
  )

  /** The destination for [SaveLocation.USER_URI]. */
  var userUri: Uri? by ValueImp(
    null, Uri::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
  )

  /** The gallery folder for [SaveLocation.GALLERY_URI]. */
  var galleryFolder: String? by ValueImp(
    null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
  )

  /** The file name, without its extension, for [SaveLocation.GALLERY_URI]. */
  var fileName: String? by ValueImp(
    null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
  )

  var outputFormat: OutputFormat by ValueImp(
    OutputFormat.AUTO, OutputFormat::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
  )

  /** The name of the video export format. */
  var exportFormat: String? by ValueImp(
    null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
  )

  override fun clone(): Any {
    return super.clone()
  }

  companion object {
    /** Turns a file name into the one the gallery entry gets. */
    @JvmStatic
    var fileNameTransformer: (String) -> String = { it }

    @JvmField
    val CREATOR = object : Parcelable.Creator<SaveSettings> {
      override fun createFromParcel(source: Parcel) = SaveSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<SaveSettings>(size)
    }
  }
}
