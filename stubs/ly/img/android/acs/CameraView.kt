/*
 * Stand-in for the camera device's view (there is no camera here). It paints its area a solid dark
 * grey where a camera would show its picture, so the controls over it read. It keeps the facing,
 * flash and scene mode it is given (scene modes "auto" and "hdr" are supported) and tells its
 * listener of each change. Taking a picture writes a plain JPEG of the preview size to the uri the receiver
 * gives, on a worker thread, then hands the uri back on the main thread; a failure (the camera
 * not open, the uri not writable) goes to the receiver's onPictureFailed.
 */
package ly.img.android.acs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import camera.CameraFacing
import camera.FlashMode
import camera.SceneMode

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

  /** Receives the picture: gives its output uri (on a worker thread), then hears of the result. */
  interface PictureReceiver {
    fun getOutputUri(): Uri

    fun onPictureTaken(outputUri: Uri)

    fun onPictureFailed(exception: Exception)
  }

  private var preview: GlCameraPreview? = null
  private var listener: CameraModule.OnStateChangeListener? = null
  private var running = false
  private var facing = CameraFacing.BACK
  private var flashMode = FlashMode.AUTO
  private var sceneMode = SceneMode.AUTO
  private val state = object : CameraModule.State() {
    override fun getSceneMode() = sceneMode
  }

  /** Starts the preview and reports the camera's state. */
  fun startPreview() {
    running = true
    notifyState()
  }

  /** Stops the preview. */
  fun stopPreview() {
    running = false
  }

  fun setPreview(preview: GlCameraPreview) {
    this.preview = preview
  }

  fun setOnStateChangeListener(listener: CameraModule.OnStateChangeListener?) {
    this.listener = listener
  }

  fun getCameraFacing(): CameraFacing = facing

  /** Returns the facing applied. */
  fun setCameraFacing(facing: CameraFacing): CameraFacing {
    this.facing = facing
    notifyState()
    return this.facing
  }

  fun getFlashMode(): FlashMode? = flashMode

  /** Sets the flash mode and returns the one applied. */
  fun setFlashMode(mode: FlashMode): FlashMode {
    flashMode = mode
    notifyState()
    return flashMode
  }

  /** Sets the scene mode if it is supported and returns the one applied. */
  fun setSceneMode(mode: SceneMode): SceneMode? {
    if (isSceneModeSupported(mode.name.lowercase())) sceneMode = mode
    notifyState()
    return sceneMode
  }

  /** Whether the camera supports the scene mode of that name. */
  fun isSceneModeSupported(sceneModeName: String): Boolean = sceneModeName in SUPPORTED_SCENE_MODES

  /** Takes a picture for the receiver. */
  fun takePicture(receiver: PictureReceiver) {
    Thread({
      try {
        check(running && CameraModule.getInstance().controller?.isOpen == true) { "The camera is not open" }
        val uri = receiver.getOutputUri()
        val picture = Bitmap.createBitmap(PREVIEW_WIDTH, PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.GRAY)
        context.contentResolver.openOutputStream(uri)!!.use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        post { receiver.onPictureTaken(uri) }
      } catch (e: Exception) {
        post { receiver.onPictureFailed(e) }
      }
    }, "CameraPicture").start()
  }

  override fun onDraw(canvas: Canvas) {
    canvas.drawColor(PREVIEW_COLOR)
  }

  private fun notifyState() {
    listener?.onStateChanged(state)
  }

  companion object {
    private const val PREVIEW_WIDTH = 640
    private const val PREVIEW_HEIGHT = 480
    private const val PREVIEW_COLOR = 0xFF212121.toInt()
    private val SUPPORTED_SCENE_MODES = setOf("auto", "hdr")
  }
}
