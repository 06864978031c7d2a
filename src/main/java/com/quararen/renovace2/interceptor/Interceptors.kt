package com.quararen.renovace2.interceptor

import android.util.Log
import com.quararen.http.HttpInit
import okhttp3.Interceptor
import okhttp3.Response

/** Logs each call the app makes and its outcome (debug builds). */
class ClientInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        val response = chain.proceed(request)
        if (HttpInit.isDebug()) {
            Log.d("http", "${request.method} ${request.url} -> ${response.code} (${System.currentTimeMillis() - start} ms)")
        }
        return response
    }
}

/** Logs the headers that go out on each network attempt (debug builds). */
class NetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (HttpInit.isDebug()) Log.d("http", "--> ${request.url} ${request.headers.names()}")
        return chain.proceed(request)
    }
}
