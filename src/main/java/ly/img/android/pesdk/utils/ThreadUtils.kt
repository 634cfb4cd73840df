package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import ly.img.android.opengl.canvas.GlThreadRunner
import ly.img.android.opengl.egl.GlThread

object ThreadUtils {

  private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

  /** Work to run on the main thread. */
  abstract class MainThreadRunnable : Runnable {
    /** Runs now when on the main thread, else posts to it. */
    fun runOnMain() = if (Looper.myLooper() == Looper.getMainLooper()) run() else runOnMainThread(this)
  }

  /** Work that runs on a background thread of its own name. */
  abstract class NamedThread(name: String) : Thread(name) {
    fun execute() = start()
  }

  /** Posts the work to the main looper. */
  @JvmStatic
  fun runOnMainThread(runnable: Runnable) {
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
  fun finishGlThread() = GlThreadRunner.quit()

  /** Runs the call on the main thread and waits for its result. */
  @JvmStatic
  fun <T> callOnUiThread(call: () -> T): T {
    if (Looper.myLooper() == Looper.getMainLooper()) return call()
    val result = ResultHolder<T>()
    result.prepare()
    mainHandler.post { result.set(call()) }
    @Suppress("UNCHECKED_CAST")
    return result.await() as T
  }

  private val sharedWorker by lazy { Worker() }

  /** The background worker that runs queued tasks one after the other. */
  @JvmStatic
  fun getWorker(): Worker = sharedWorker

  class Worker internal constructor() {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "ImglyWorker").apply { isDaemon = true } }

    fun addTask(task: WorkerTask) {
      executor.execute(task)
    }
  }

  /** A task for the worker, named for what it does. */
  abstract class WorkerTask(val name: String) : Runnable

  /** A worker task that queues itself. */
  abstract class Task(name: String) : WorkerTask(name) {
    fun start() = sharedWorker.addTask(this)
  }

  /** Hands one value from one thread to another: prepare() arms it, set(value) sets it, await() waits for it. */
  class ResultHolder<T> {
    @Volatile
    private var latch = CountDownLatch(0)
    @Volatile
    private var value: T? = null

    fun prepare() {
      latch = CountDownLatch(1)
    }

    fun set(value: T?) {
      this.value = value
      latch.countDown()
    }

    fun await(): T? {
      latch.await()
      return value
    }
  }
}
