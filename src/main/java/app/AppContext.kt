package app

import android.content.Context

/** The running application, for code that has no Context at hand. */
object AppContext {
  @JvmStatic
  fun getAppContext(): Context =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
