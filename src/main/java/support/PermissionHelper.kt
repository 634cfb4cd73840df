package support

import android.content.Context
import android.content.pm.PackageManager

/** Asks whether runtime permissions are held. */
object PermissionHelper {

  /** Told whether the permissions asked for were granted. */
  interface Callback {
    fun onPermissionGranted()

    fun onPermissionDenied()
  }

  /** True when every one of the permissions is granted. */
  @JvmStatic
  fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
    permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
}
