package ly.img.android.pesdk.utils

/**
 * The device-orientation watcher shared by the screens; the camera screen stops it when it
 * pauses. Nothing in the library starts it, so stopping has nothing to end.
 */
class x_2 private constructor() {

  /** Stops watching. */
  fun i() {
  }

  companion object {
    private val instance = x_2()

    @JvmStatic
    fun c(): x_2 = instance
  }
}
