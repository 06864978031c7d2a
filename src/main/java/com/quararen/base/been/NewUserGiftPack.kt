package com.quararen.base.been

/** The gift pack offered to a new user. */
class NewUserGiftPack : java.io.Serializable {
    var img: String = ""
    var medal: String = ""
    var medal_days: String = ""
    var diamonds_icon: String = ""
    var dress_days: String = ""
    var name: String = ""
    var medal_name: String = ""
    var diamonds: Int = 0
}
