/*
 * The signed-in user's fields as parsed from the server, each with an empty-string or zero
 * default.
 */
package com.quararen.base.been

/** The signed-in user as the server describes it. */
class UserInfo {
    var user_id: String = ""
    var mobile: String = ""
    var is_frozen_diamonds: Boolean = false
    @JvmField
    var is_first: Int = 0

    var nickname: String = ""
    var face: String = ""
    var good_number: String = ""
    var good_number_state: Int = 0
    var legend: Int = 0
    var identify_status: Int = 0
    var young_pwd: Int = 0
    /**
     * The counts arrive as strings, defaulting to "0".
     */
    var fans_count: String = "0"
    var follower_count: String = "0"
    var city: String = ""
    var birth: String = ""
    var gender: Int = 0
    var signature: String = ""
    var check_state: Int = 0
    var check_face: String = ""
    var welfare_url: String = ""
    var anchor_url: String = ""
    var rank_id: Int = 0
    /**
     * Room ids are strings defaulting to "0".
     */
    var room_id: String = "0"
    var radio_room_id: String = "0"

    fun is_first(): Int = is_first
}
