package com.quararen.renovace2

import com.quararen.renovace2.config.BaseConfig
import retrofit2.Retrofit
import java.util.concurrent.ConcurrentHashMap

/** Holds the API config in force, its Retrofit and the services made from it. */
object RenovaceInit {
    private var config: BaseConfig? = null
    private var retrofit: Retrofit? = null
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** Makes [configClass] the config in force, dropping the services of the previous one. */
    @JvmStatic
    @Synchronized
    fun reset(configClass: Class<out BaseConfig>) {
        val newConfig = configClass.getDeclaredConstructor().newInstance()
        config = newConfig
        services.clear()
        retrofit = newConfig.createRetrofit()
    }

    @JvmStatic
    fun getConfig(): BaseConfig = config ?: throw IllegalStateException("HttpInit.init has not run")

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T {
        val r = retrofit ?: throw IllegalStateException("HttpInit.init has not run")
        return services.getOrPut(clazz) { r.create(clazz) as Any } as T
    }
}
