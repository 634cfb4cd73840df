/* Debug output, written to the Android log. */
package ly.img.android.pesdk.utils

import android.util.Log

object DebugLog {
  @JvmStatic
  fun log(tag: String, msg: String) {
    Log.d(tag, msg)
  }
}
