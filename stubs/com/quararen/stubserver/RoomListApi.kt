/*
 * Stand-in for the app's back end, the room lists: party rooms (paged, by label, and the
 * default list: the most crowded first), radio rooms and person rooms (paged), from stubs/data/roomlist.json.
 */
package com.quararen.stubserver

import com.google.gson.JsonObject

fun roomListApi() {
    val seed = StubServer.seed("roomlist.json")
    val pageSize = seed["pageSize"].asInt
    val party = seed.getAsJsonArray("party").map { it.asJsonObject }
    fun <T> page(list: List<T>, call: Call): List<T> {
        val page = call.param("page").toIntOrNull()?.takeIf { it >= 1 } ?: throw ApiError(400, "bad page")
        return list.drop((page - 1) * pageSize).take(pageSize)
    }
    fun item(room: JsonObject) = mapOf("chat_room_id" to room["chat_room_id"].asString,
        "chat_room_name" to room["chat_room_name"].asString, "chat_online_num" to room["chat_online_num"].asInt)

    StubServer.handle("roomlist/party") { call -> page(party, call).map(::item) }
    StubServer.handle("roomlist/label") { call -> party.filter { it["label"].asString == call.param("label") }.map(::item) }
    StubServer.handle("roomlist/default") { call -> page(party.sortedByDescending { it["chat_online_num"].asInt }, call).map(::item) }
    StubServer.handle("roomlist/radio") { _ -> seed.getAsJsonArray("radio") }
    StubServer.handle("roomlist/person") { call ->
        val all = seed.getAsJsonArray("person").toList()
        mapOf("list" to page(all, call), "page" to call.param("page").toInt(), "total" to all.size)
    }
}
