package com.quararen.base.been

/** The follow state after a toggle (1 = followed) and the greeting sent with it. */
class FollowBean {
    var is_follow: Int = 0
    var content: String = ""
}
