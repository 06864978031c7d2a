package com.quararen.base.been.room

/** A room of the person room list. */
class PersonRoomItemBean {
    var chat_room_id: String = ""
    var chat_room_name: String = ""
    var chat_online_num: Int = 0
}
