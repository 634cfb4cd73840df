/*
 * The camera screen's settings: whether a taken or picked picture is opened in the editor or
 * returned to the caller at once, and the folder the taken pictures are written to (null: the
 * app's own pictures folder).
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.acs.CameraController
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

class CameraSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
  var openEditor: Boolean by ImglySettings.ValueImp(
    true, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(),
    null, null, null, null, null
  )
  var outputFolder: String? by ImglySettings.ValueImp(
    null, String::class.java, RevertStrategy.NONE, false, arrayOf(),
    null, null, null, null, null
  )

  /** Builds the controller of the camera device. */
  fun createCameraController(): CameraController? = CameraController()

  companion object CREATOR : Parcelable.Creator<CameraSettings> {
    override fun createFromParcel(parcel: Parcel) = CameraSettings(parcel)

    override fun newArray(size: Int) = arrayOfNulls<CameraSettings>(size)
  }
}
