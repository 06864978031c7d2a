package com.quararen.ut

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {

    /** Whether the app of [packageName] is installed on this device. */
    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
