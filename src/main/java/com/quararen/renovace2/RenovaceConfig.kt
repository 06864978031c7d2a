package com.quararen.renovace2

/** The envelope code of a successful answer ({code, msg, data}); set by HostConfig. */
object RenovaceConfig {
    @JvmField
    var successCode: Int = 200
}

/** An answer whose envelope code is not [RenovaceConfig.successCode]. */
class ApiException(val code: Int, msg: String?) : RuntimeException(msg)
