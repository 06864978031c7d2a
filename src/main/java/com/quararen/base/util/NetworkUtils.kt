/*
 * Reports whether the active network is connected. The result is false when there is no active
 * network or when the connectivity service is unavailable.
 */
package com.quararen.base.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /** 当前是否有已连接的网络 */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
