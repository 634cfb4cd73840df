/*
 * Stand-in for the headless GL runner (renderer: there is no GPU here): runs blocks on a GlThread,
 * started when needed, which needs no EGL context here.
 */
package ly.img.android.opengl.canvas

import ly.img.android.opengl.egl.GlThread

object GlThreadRunner {
  @Volatile
  var thread: GlThread? = null
    private set

  @Synchronized
  fun post(block: () -> Unit) {
    val running = thread ?: GlThread().apply { start() }.also { thread = it }
    running.post(block)
  }

  /** Ends the thread once the work posted so far has run. */
  @Synchronized
  fun quit() {
    thread?.quitSafely()
    thread = null
  }
}
