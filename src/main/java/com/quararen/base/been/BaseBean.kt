package com.quararen.base.been

/** A plain answer of the server: its code and message. */
open class BaseBean {
    var code: Int = 0
    var msg: String? = null
}
