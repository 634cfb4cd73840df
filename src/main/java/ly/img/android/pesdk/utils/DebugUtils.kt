package ly.img.android.pesdk.utils

/** Debug helpers for log output. */
object DebugUtils {
  /** The calling thread's current stack, one frame a line. */
  @JvmStatic
  fun stackTrace(): String = Thread.currentThread().stackTrace.drop(3).joinToString("\n") { "\tat $it" }
}
