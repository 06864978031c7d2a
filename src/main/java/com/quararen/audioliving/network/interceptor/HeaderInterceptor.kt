/*
 * Adds common headers to each outgoing request and hands the login token to ParamsContext before
 * passing the request on. Device id, version code and channel are computed once, on first use, and
 * then reused; model, uid, OS release and time are read on every request.
 */
package com.quararen.audioliving.network.interceptor

import android.os.Build
import android.text.TextUtils
import com.quararen.base.account.UserSession
import com.quararen.base.util.ChannelUtil
import com.quararen.base.util.DeviceInfo
import com.quararen.ut.AppContext
import com.quararen.ut.AppUtils
import com.quararen.ut.OsInfoUtil
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.HashMap

/**
 * des 公共请求头拦截器
 */
class HeaderInterceptor : Interceptor {

    private val deviceId by lazy {
        DeviceInfo.getDeviceId(AppContext.getContext())
    }

    private val appVersion by lazy {
        AppUtils.getVersionCode(AppContext.getContext())
    }

    private val channel by lazy {
        ChannelUtil.getChannel(AppContext.getContext())
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any header of the same name already on the request.
        val builder = chain.request().newBuilder().apply {
            header("DEVICE", OsInfoUtil.getPhoneModel())
            header("version", appVersion.toString())
            header("uid", UserSession.getUid())
            header("OS", "Android " + Build.VERSION.RELEASE)
            header("channel", channel)
            header("Appid", "6")
            header("device_id", deviceId)
            // Whole seconds since the epoch, with milliseconds truncated: 12345678 ms becomes
            // "12345".
            header("time", (System.currentTimeMillis() / 1000).toString())
        }
        var request = builder.build()
        val map = HashMap<String, String>()
        // With no login token, the map stays empty and ParamsContext receives no token.
        if (!TextUtils.isEmpty(UserSession.getLoginToken())) {
            map["token"] = UserSession.getLoginToken()
        }
        with(ParamsContext(request, map)) {
            // The request that ParamsContext returns is the one actually sent.
            request = this.getInRequest()
        }
        return chain.proceed(request)
    }


}
