package com.quararen.ut

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object AppUtils {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /** Whether this is the app's main process (its name is the package name). */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val me = am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() } ?: return true
        return me.processName == context.packageName
    }
}
