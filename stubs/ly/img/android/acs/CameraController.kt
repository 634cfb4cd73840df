/*
 * Stand-in for the camera device's controller (there is no camera here): it opens the device
 * when the camera screen starts and closes it when the screen stops. CameraView takes pictures
 * only while it is open.
 */
package ly.img.android.acs

class CameraController {
  @Volatile
  var isOpen = false
    private set

  /** Opens the camera device. */
  fun open() {
    isOpen = true
  }

  /** Closes the camera device. */
  fun close() {
    isOpen = false
  }
}
