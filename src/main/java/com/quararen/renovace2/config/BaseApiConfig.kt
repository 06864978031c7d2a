/*
 * Builds the Retrofit that RenovaceInit.reset installs. Subclasses override hooks for the base
 * URL, the call adapter factories and the OkHttp client, and Gson converts bodies. createRetrofit
 * reads each hook once per call.
 */
package com.quararen.renovace2.config

import com.quararen.http.HttpInit
import com.quararen.renovace2.client.ClientConfig
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** An API config over Retrofit + Gson; subclasses give the base URL, call adapters and client. */
abstract class BaseApiConfig : BaseConfig() {

    /**
     * Defaults to the host HttpInit reports. Retrofit refuses a base URL whose path does not end
     * in '/'.
     */
    open fun getBaseUrl(): String = HttpInit.getHost()

    /**
     * Factories are added in list order, ahead of Retrofit's built-in adapters.
     */
    open fun createCallAdapterFactories(): MutableList<CallAdapter.Factory> = mutableListOf()

    open fun buildOkHttpClient(): OkHttpClient = OkHttpClient()

    fun getClientConfig(): ClientConfig = ClientConfig()

    /**
     * Each call builds a new client and a new Retrofit.
     */
    override fun createRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(getBaseUrl())
        .client(buildOkHttpClient())
        .apply { createCallAdapterFactories().forEach { addCallAdapterFactory(it) } }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
