package com.quararen.base.been

/** The signed-in user as the server describes it. */
class UserInfo {
    var user_id: String = ""
    var mobile: String = ""
    var is_frozen_diamonds: Boolean = false
    @JvmField
    var is_first: Int = 0

    fun is_first(): Int = is_first
}
