package com.quararen.base.been

/** A plain answer of an action: its result code and message. */
class BaseBean {
    var code: Int = 0
    var msg: String? = null
}
