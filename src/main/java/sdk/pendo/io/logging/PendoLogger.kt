/*
 * Passes debug messages straight to Android's Log.d under the given tag.
 */
package sdk.pendo.io.logging

import android.util.Log

object PendoLogger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
