package utils

import android.app.Activity
import android.content.pm.PackageManager
import android.util.SparseArray
import support.PermissionHelper

/**
 * Runtime permission requests: each is sent under its own request code, and the activity forwards
 * the answer to [onRequestPermissionsResult], which tells the request's callback.
 */
object PermissionRequest {
  private val pending = SparseArray<PermissionHelper.Callback>()
  private var lastRequestCode = FIRST_REQUEST_CODE

  /** Asks for the permissions; a callback whose permissions are already held is told at once. */
  @JvmStatic
  fun request(activity: Activity, permissions: Array<String>, callback: PermissionHelper.Callback) {
    if (PermissionHelper.hasPermissions(activity, permissions)) {
      callback.onPermissionGranted()
      return
    }
    val requestCode = synchronized(pending) { (++lastRequestCode).also { pending.put(it, callback) } }
    activity.requestPermissions(permissions, requestCode)
  }

  @JvmStatic
  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    val callback = synchronized(pending) { pending[requestCode]?.also { pending.remove(requestCode) } } ?: return
    if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
      callback.onPermissionGranted()
    } else {
      callback.onPermissionDenied()
    }
  }

  /** Above the request codes the screens use themselves. */
  private const val FIRST_REQUEST_CODE = 0x2000
}
