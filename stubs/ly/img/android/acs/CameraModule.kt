/*
 * Stand-in for the camera module (there is no camera device here): one instance that holds the
 * controller of the device and the types by which the camera view reports its state.
 */
package ly.img.android.acs

import camera.SceneMode

class CameraModule private constructor() {
  @Volatile
  var controller: CameraController? = null
    private set

  /** Sets the controller of the camera device. */
  fun setController(controller: CameraController?) {
    this.controller = controller
  }

  /** The camera's state as it is when read: its scene mode. */
  abstract class State {
    abstract fun getSceneMode(): SceneMode
  }

  /** Told of every change of the camera's state. */
  interface OnStateChangeListener {
    fun onStateChanged(state: State)
  }

  companion object {
    private val instance = CameraModule()

    @JvmStatic
    fun getInstance(): CameraModule = instance
  }
}
