package com.quararen.base.been.room

/** A room of the person room list. */
class PersonRoomItemBean {
    var room_id: String = ""
    var room_name: String = ""
}
