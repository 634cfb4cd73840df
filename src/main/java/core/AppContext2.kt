/* The resources of the running app, for code that has no Context at hand. */
package core

import android.content.Context
import android.content.res.Resources
import app.AppContext

object AppContext2 {
  @JvmStatic
  fun getAppResources(): Resources = Resources.getSystem()

  @JvmStatic
  fun getAppContext(): Context = AppContext.context
}
