package ly.img.android.pesdk.utils

/**
 * The device-orientation watcher shared by the screens; the camera screen stops it when it
 * pauses. Nothing in the library starts it, so stopping has nothing to end.
 */
class OrientationSensor private constructor() {

  /** Stops watching. */
  fun stop() {
  }

  companion object {
    private val instance = OrientationSensor()

    @JvmStatic
    fun getInstance(): OrientationSensor = instance
  }
}
