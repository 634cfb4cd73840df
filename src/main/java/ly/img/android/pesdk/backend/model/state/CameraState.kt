/*
 * The camera screen's state: the facing, flash and HDR choice kept across pauses, the output uri
 * of the next picture, and the screen's events (shutter, captured, gallery opened or failed,
 * options opened or closed), each dispatched as "CameraState.<NAME>".
 */
package ly.img.android.pesdk.backend.model.state

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Environment
import camera.CameraFacing
import camera.FlashMode
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import support.PermissionHelper
import utils.PermissionRequest
import java.io.File

class CameraState : ImglyState() {
  @Volatile
  private var outputUri: Uri? = null
  private var facing = CameraFacing.BACK
  private var flashMode = FlashMode.AUTO
  private var hdr = false

  /**
   * Prepares the output uri of the next picture in CameraSettings' folder, then calls onReady.
   * Below Android 10 writing needs the storage permission: it is requested first, and when it is
   * denied askWritePermission is called instead.
   */
  fun prepareOutputUri(activity: Activity, askWritePermission: () -> Unit, onReady: () -> Unit) {
    val prepare = {
      val folder = getStateModel(CameraSettings::class.java).outputFolder?.let { File(it) }
        ?: activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
      folder.mkdirs()
      outputUri = Uri.fromFile(File(folder, "IMG_${System.currentTimeMillis()}.jpg"))
      onReady()
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      prepare()
    } else {
      PermissionRequest.request(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionHelper.Callback {
        override fun onPermissionGranted() = prepare()

        override fun onPermissionDenied() = askWritePermission()
      })
    }
  }

  /** The output uri of the picture being taken. */
  fun getOutputUri(): Uri? = outputUri

  /** A picture was taken. */
  fun notifyCaptured() = dispatchEvent("CameraState.CAPTURED")

  /** The gallery pick failed or was cancelled. */
  fun notifyGalleryFailed() = dispatchEvent("CameraState.GALLERY_FAILED")

  /** The gallery was opened. */
  fun notifyGalleryOpened() = dispatchEvent("CameraState.GALLERY_OPENED")

  /** The shutter was pressed. */
  fun notifyShutter() = dispatchEvent("CameraState.SHUTTER")

  /** The options panel was opened. */
  fun notifyOptionsOpened() = dispatchEvent("CameraState.OPTIONS_OPENED")

  /** The options panel was closed. */
  fun notifyOptionsClosed() = dispatchEvent("CameraState.OPTIONS_CLOSED")

  fun setFacing(facing: CameraFacing) {
    this.facing = facing
  }

  fun getFacing(): CameraFacing = facing

  fun setFlashMode(flashMode: FlashMode) {
    this.flashMode = flashMode
  }

  fun getFlashMode(): FlashMode = flashMode

  fun setHdr(hdr: Boolean) {
    this.hdr = hdr
  }

  fun isHdr(): Boolean = hdr
}
