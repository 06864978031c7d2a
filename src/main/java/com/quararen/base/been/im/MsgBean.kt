package com.quararen.base.been.im

/** A message of the broadcast group. */
class MsgBean {
    var type: Int = 0
}
