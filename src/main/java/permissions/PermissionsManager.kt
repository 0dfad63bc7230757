/*
 * Answers whether the context holds a permission and, through VersionInfo, whether the running
 * release is API 23 (Marshmallow) or later, where permissions are granted at run time.
 */
package permissions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

class PermissionsManager(private val context: Context) {
    val versionInfo = VersionInfo()

    fun hasPermission(permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    class VersionInfo {
        fun isRuntimePermissionSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }
}
