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

  /** Posts the block to the main looper. */
  @JvmStatic
  fun runOnMainThread(block: () -> Unit) {
    mainHandler.post(block)
  }

  @JvmStatic
  fun isUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

  /** Runs the block on the main thread and waits for it (at once when called there). */
  @JvmStatic
  fun syncWithMainThread(block: () -> Unit) {
    if (isUiThread()) return block()
    val done = java.util.concurrent.CountDownLatch(1)
    mainHandler.post { try { block() } finally { done.countDown() } }
    done.await()
  }

  /** A lock that any thread may release: [block] waits while it is held, then holds it. */
  class SyncLock {
    private val held = java.util.concurrent.Semaphore(1)

    fun block() = held.acquire()

    /** Frees the lock; does nothing when it is free. */
    @Synchronized
    fun release() {
      if (held.availablePermits() == 0) held.release()
    }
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
