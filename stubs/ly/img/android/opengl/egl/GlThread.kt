/*
 * Stand-in for the EGL render thread (renderer: there is no GPU here): a thread with a looper that
 * runs posted tasks in order; it holds no EGL context.
 */
package ly.img.android.opengl.egl

import android.os.Handler
import android.os.HandlerThread

class GlThread : HandlerThread("GlThread") {
  private val handler by lazy { Handler(looper) }

  fun post(runnable: Runnable) {
    handler.post(runnable)
  }
}
