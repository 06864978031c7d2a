/*
 * Gives the device model name, or an empty string when Build.MODEL is null.
 */
package com.quararen.ut

import android.os.Build

object OsInfoUtil {
    @JvmStatic
    fun getPhoneModel(): String = Build.MODEL ?: ""
}
