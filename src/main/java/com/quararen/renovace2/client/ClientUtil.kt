package com.quararen.renovace2.client

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Read and write timeouts of the API client. */
class ClientConfig(val readTimeoutMillis: Long = 15000, val writeTimeoutMillis: Long = 15000)

object ClientUtil {
    /** The setup of an OkHttp builder by [config]: `builder.apply(ClientUtil.create(config))`. */
    @JvmStatic
    fun create(config: ClientConfig): OkHttpClient.Builder.() -> Unit = {
        readTimeout(config.readTimeoutMillis, TimeUnit.MILLISECONDS)
        writeTimeout(config.writeTimeoutMillis, TimeUnit.MILLISECONDS)
    }
}
