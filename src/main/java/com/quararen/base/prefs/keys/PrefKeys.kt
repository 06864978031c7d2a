package com.quararen.base.prefs.keys

/** Keys of the host settings store. */
object PrefKeys {
    @JvmStatic
    fun getSpName(): String = "host_config"

    @JvmStatic
    fun getHostConfigKey(): String = "im_develop_bean"
}
