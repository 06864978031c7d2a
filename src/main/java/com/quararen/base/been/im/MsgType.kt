package com.quararen.base.been.im

/**
 * The action of a chat message (the `action` of its JSON text).
 */
enum class MsgType(val value: Int) {
    DELETE_GROUP(1),
    INVITE_TO_MIC(2),
    FULL_SERVICE_MSG(3),
    FULL_SERVICE_GIFT(4),
    BAN_ACCOUNT(5)
}
