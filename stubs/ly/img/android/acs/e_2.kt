/*
 * Stand-in for the camera device's controller (there is no camera here): it opens the device
 * when the camera screen starts and closes it when the screen stops. CameraView takes pictures
 * only while it is open.
 */
package ly.img.android.acs

class e_2 {
  @Volatile
  var isOpen = false
    private set

  /** Opens the camera device. */
  fun a() {
    isOpen = true
  }

  /** Closes the camera device. */
  fun b() {
    isOpen = false
  }
}
