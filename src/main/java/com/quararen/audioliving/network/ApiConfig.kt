/*
 * Configures the network layer: the base URL is HostConfig's current host, a single Rx call
 * adapter factory is used, and buildOkHttpClient assembles the client. That client runs
 * ClientInterceptor then HeaderInterceptor on each call, adds NetworkInterceptor, applies the
 * renovace2 client config, sets retry and an 8000 ms connect timeout, and hands the builder to NBS
 * instrumentation.
 */
package com.quararen.audioliving.network

import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation
import com.quararen.audioliving.AppConfig
import com.quararen.audioliving.network.interceptor.HeaderInterceptor
import com.quararen.base.config.HostConfig
import com.quararen.renovace2.RenovaceInit
import com.quararen.renovace2.client.ClientUtil
import com.quararen.renovace2.config.BaseApiConfig
import com.quararen.renovace2.interceptor.ClientInterceptor
import com.quararen.renovace2.interceptor.NetworkInterceptor
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import java.net.Proxy
import java.util.concurrent.TimeUnit

class ApiConfig : BaseApiConfig() {

    override fun getBaseUrl(): String {
        // 根据环境变量动态返回host
        return HostConfig.getInstance().currentHost
    }

    /**
     * Empty hook, called in buildOkHttpClient after the proxy choice and before the network
     * interceptor is added.
     */
    fun customizeClient(clientBuilder: OkHttpClient.Builder) {
    }

    override fun createCallAdapterFactories(): MutableList<CallAdapter.Factory> {
        val callAdapterFactories = mutableListOf<CallAdapter.Factory>()
        callAdapterFactories.add(RxCallAdapterFactory(RenovaceInit.getConfig()))
        return callAdapterFactories
    }

    /** 构建OkHttp客户端 */
    override fun buildOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(ClientInterceptor())
        builder.addInterceptor(HeaderInterceptor())
        // The system proxy is bypassed unless AppConfig.PROXY is true.
        if (!AppConfig.PROXY) {
            builder.proxy(Proxy.NO_PROXY)
        }
        customizeClient(builder)
        builder.addNetworkInterceptor(NetworkInterceptor())
        // 应用renovace2的客户端配置
        builder.apply(ClientUtil.create(getClientConfig()))

        // 设置是否在连接失败时进行重试
        builder.retryOnConnectionFailure(true)
        // 设置连接超时时间，单位毫秒
        builder.connectTimeout(8000, TimeUnit.MILLISECONDS)
        // Retry and the 8000 ms timeout are set after the renovace2 config, so they take
        // precedence over any values it set; the instrumentation call returns the finished client.
        return NBSOkHttp3Instrumentation.builderInit(builder)
    }

}
