/*
 * Stand-in for the headless GL runner (renderer: there is no GPU here): runs blocks on one
 * started GlThread, which needs no EGL context here.
 */
package ly.img.android.opengl.canvas

import ly.img.android.opengl.egl.GlThread

object GlThreadRunner {
  val thread: GlThread by lazy { GlThread().apply { start() } }

  fun post(block: () -> Unit) {
    thread.post(block)
  }
}
