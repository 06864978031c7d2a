package com.quararen.http

import android.content.Context
import com.quararen.renovace2.RenovaceInit
import com.quararen.renovace2.config.BaseConfig

/** Sets up the HTTP layer: the default host, the debug flag and the API config in force. */
object HttpInit {
    private var host: String = ""
    private var debug: Boolean = false

    @JvmStatic
    fun init(context: Context, host: String, configClass: Class<out BaseConfig>, debug: Boolean) {
        this.host = host
        this.debug = debug
        RenovaceInit.reset(configClass)
    }

    @JvmStatic
    fun getHost(): String = host

    @JvmStatic
    fun isDebug(): Boolean = debug
}
