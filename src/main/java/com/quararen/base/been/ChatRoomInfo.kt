package com.quararen.base.been

import com.hapi.asbroom.RoomSession
import com.quararen.base.been.room.JoinChatBean

/**
 * A voice room as a room session: its id, name, online count, type and the detail got when joining.
 */
class ChatRoomInfo : RoomSession {
    var name: String = ""
    var room_id: String = ""
    var online_int: Int = 0
    var room_type: Int = 0
    private var joinChatBean: JoinChatBean? = null

    fun getJoinChatBean(): JoinChatBean? = joinChatBean

    fun setJoinChatBean(joinChatBean: JoinChatBean?) {
        this.joinChatBean = joinChatBean
    }

    override fun getRoomId(): String = room_id

    override fun getRoomType(): Int = room_type
}
