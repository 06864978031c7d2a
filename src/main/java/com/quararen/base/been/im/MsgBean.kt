package com.quararen.base.been.im

/**
 * A broadcast message of the chat service's big group.
 */
class MsgBean {
    var type: Int = 0
    var toUserInfo: ToUserInfo? = null

    class ToUserInfo {
        var user_id: String? = null
    }
}
