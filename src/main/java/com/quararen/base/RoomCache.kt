/*
 * Holds one process-wide RoomUserRegistry with four mutable ChatRoomInfo lists: a default list and
 * three label lists. The getters hand out the lists themselves, so changes made by callers land in
 * the shared registry.
 */
package com.quararen.base

import com.quararen.base.been.ChatRoomInfo

/** The room lists the app keeps for later screens (RoomListVm refills them). */
object RoomCache {
    val roomUserRegistry = RoomUserRegistry()

    class RoomUserRegistry {
        private val defaultRooms = mutableListOf<ChatRoomInfo>()
        private val label7Rooms = mutableListOf<ChatRoomInfo>()
        private val label8Rooms = mutableListOf<ChatRoomInfo>()
        private val label9Rooms = mutableListOf<ChatRoomInfo>()

        fun defaultRooms(): MutableList<ChatRoomInfo> = defaultRooms
        fun label7Rooms(): MutableList<ChatRoomInfo> = label7Rooms
        fun label8Rooms(): MutableList<ChatRoomInfo> = label8Rooms
        fun label9Rooms(): MutableList<ChatRoomInfo> = label9Rooms
    }
}
