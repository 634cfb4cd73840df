/* The resources of the running app, for code that has no Context at hand. */
package core

import android.content.res.Resources

object AppContext2 {
  @JvmStatic
  fun getAppResources(): Resources = Resources.getSystem()
}
