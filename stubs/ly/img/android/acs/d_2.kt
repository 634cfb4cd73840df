/*
 * Stand-in for the camera module (there is no camera device here): one instance that holds the
 * controller of the device and the types by which the camera view reports its state.
 */
package ly.img.android.acs

import camera.SceneMode

class d_2 private constructor() {
  @Volatile
  var controller: CameraController? = null
    private set

  /** Sets the controller of the camera device. */
  fun O(controller: CameraController?) {
    this.controller = controller
  }

  /** The camera's state as it is when read: its scene mode. */
  abstract class d_3 {
    abstract fun v(): SceneMode
  }

  /** Told of every change of the camera's state. */
  interface e_2 {
    fun a(state: d_3)
  }

  companion object {
    private val instance = d_2()

    @JvmStatic
    fun x(): d_2 = instance
  }
}
