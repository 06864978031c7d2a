/*
 * Stand-in for the app's back end, joining rooms: a room's detail for a user joining it (the
 * user is then counted in the room), leaving a room and closing one (its users go; it refuses joins after),
 * from stubs/data/roomjoin.json. The user is the request's `uid` header.
 */
package com.quararen.stubserver

import com.google.gson.JsonObject

/** The users in each room, by room id. */
val roomMembers = HashMap<String, MutableSet<String>>()

fun roomJoinApi() {
    val rooms = StubServer.seed("roomjoin.json").getAsJsonArray("rooms").associate {
        it.asJsonObject["room_id"].asString to it.asJsonObject
    }
    roomMembers.clear()
    val closed = HashSet<String>()
    fun room(call: Call): Pair<String, JsonObject> {
        val roomId = call.param("room_id")
        return roomId to (rooms[roomId]?.takeIf { roomId !in closed } ?: throw ApiError(1008, "房间已关闭"))
    }
    StubServer.handle("room/loadRoomDetail") { call ->
        val (roomId, room) = room(call)
        synchronized(roomMembers) { roomMembers.getOrPut(roomId) { HashSet() }.add(call.headers["uid"] ?: "") }
        mapOf("host_info" to room["host_info"])
    }
    StubServer.handle("room/leaveRoom") { call ->
        val (roomId, _) = room(call)
        synchronized(roomMembers) {
            roomMembers[roomId]?.remove(call.headers["uid"] ?: "")
            mapOf("online_num" to (roomMembers[roomId]?.size ?: 0))
        }
    }
    StubServer.handle("room/closeAudioRoom") { call ->
        val (roomId, _) = room(call)
        synchronized(roomMembers) { closed.add(roomId); roomMembers.remove(roomId) }
        mapOf("room_id" to roomId)
    }
}
