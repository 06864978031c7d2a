/*
 * Returns a per-install device id kept in the "device_info" preferences, so later calls return the
 * stored value without reading ANDROID_ID again.
 */
package com.quararen.base.util

import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceInfo {

    /**
     * 设备唯一id：ANDROID_ID，取不到时用一次生成的 UUID；首次取得后保存，之后一直返回同一个值
     */
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE)
        prefs.getString("device_id", null)?.let { return it }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A null or empty ANDROID_ID falls back to a random UUID. apply() writes asynchronously,
        // but the id is returned at once.
        val id = if (androidId.isNullOrEmpty()) UUID.randomUUID().toString() else androidId
        prefs.edit().putString("device_id", id).apply()
        return id
    }
}
