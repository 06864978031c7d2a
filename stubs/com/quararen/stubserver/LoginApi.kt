package com.quararen.stubserver

import java.util.UUID

/** The splash's back end: its adverts, and the login (by device id, type "7": makes or finds that device's user). */
object LoginState {
    /** The splash adverts, seeded from login.json; an advert's img is a path on this server. */
    val adverts = mutableListOf<Map<String, Any>>()
    /** Device id -> that device's login (uid, loginToken). */
    val byDevice = LinkedHashMap<String, Map<String, String>>()
    var nextUid = 0
}

fun loginApi() {
    val seed = StubServer.seed("login.json")
    LoginState.adverts.clear()
    seed.getAsJsonArray("adverts").forEach {
        val a = it.asJsonObject
        LoginState.adverts.add(mapOf("room_id" to a["room_id"].asInt, "title" to a["title"].asString,
            "url" to a["url"].asString, "img" to a["img"].asString))
    }
    LoginState.byDevice.clear()
    LoginState.nextUid = seed["firstUid"].asInt

    StubServer.handle("advert/splash") { _ ->
        synchronized(LoginState) { LoginState.adverts.map { it + ("img" to StubServer.baseUrl + it["img"]) } }
    }
    StubServer.handle("user/login") { call ->
        if (call.param("login_type") != "7") throw ApiError(400, "unsupported login_type ${call.param("login_type")}")
        val device = call.param("device_id")
        if (device.isEmpty()) throw ApiError(400, "empty device_id")
        synchronized(LoginState) {
            LoginState.byDevice.getOrPut(device) {
                mapOf("uid" to (LoginState.nextUid++).toString(), "loginToken" to UUID.randomUUID().toString())
            }
        }
    }
}
