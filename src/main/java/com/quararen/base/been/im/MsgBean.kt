package com.quararen.base.been.im

import com.quararen.base.been.UserInfo

/** A message of the broadcast group. */
class MsgBean {
    var type: Int = 0
    var toUserInfo: UserInfo? = null
}
