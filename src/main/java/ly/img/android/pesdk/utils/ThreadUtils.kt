package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import ly.img.android.opengl.canvas.GlThreadRunner
import ly.img.android.opengl.egl.GlThread

object ThreadUtils {

  private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

  /** Work to run on the main thread. */
  abstract class MainThreadRunnable : Runnable

  /** Work that runs on a background thread of its own name. */
  abstract class NamedThread(name: String) : Thread(name) {
    fun execute() = start()
  }

  /** Posts the work to the main looper. */
  @JvmStatic
  fun runOnMainThread(runnable: MainThreadRunnable) {
    mainHandler.post(runnable)
  }

  /** Throws when called on the main thread. */
  @JvmStatic
  fun ensureBackground() {
    if (Looper.myLooper() == Looper.getMainLooper()) throw IllegalStateException("Must not run on the main thread")
  }

  /** The GL thread that headless rendering runs on, or null when none runs. */
  @JvmStatic
  fun getGlThread(): GlThread? = GlThreadRunner.thread

  /** Called when a headless export's result has been handed over on the main thread: ends its GL thread. */
  @JvmStatic
  fun finishMainThread() = GlThreadRunner.quit()
}
