package com.quararen.base.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    /** The distribution channel: the `CHANNEL` meta-data of the application, or "" when it has none. */
    @JvmStatic
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get("CHANNEL")?.toString() ?: ""
    }
}
