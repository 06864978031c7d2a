package com.quararen.base.been

/** What a login answers: the user's id and the token the requests carry. */
class LoginModel {
    var uid: String? = null
    var loginToken: String? = null
    var room_id: String = "0"
    /** 1 for a user who has not completed the profile yet. */
    var is_new_user: Int = 0
}
