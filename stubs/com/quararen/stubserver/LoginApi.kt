/*
 * Stand-in for the app's back end, the splash: its adverts (stubs/data/login.json) and the
 * login by device id (type "7"), which makes or finds that device's user in the users of UserApi.kt.
 */
package com.quararen.stubserver

import java.util.UUID

object LoginState {
    /** The splash adverts; an advert's img is a path on this server. */
    val adverts = mutableListOf<Map<String, Any>>()
    /** Device id -> that device's login (uid, loginToken). */
    val byDevice = LinkedHashMap<String, Map<String, String>>()
}

fun loginApi() {
    LoginState.adverts.clear()
    StubServer.seed("login.json").getAsJsonArray("adverts").forEach {
        val a = it.asJsonObject
        LoginState.adverts.add(mapOf("room_id" to a["room_id"].asInt, "title" to a["title"].asString,
            "url" to a["url"].asString, "img" to a["img"].asString))
    }
    LoginState.byDevice.clear()

    StubServer.handle("advert/splash") { _ ->
        synchronized(LoginState) { LoginState.adverts.map { it + ("img" to StubServer.baseUrl + it["img"]) } }
    }
    StubServer.handle("user/login") { call ->
        if (call.param("login_type") != "7") throw ApiError(400, "unsupported login_type ${call.param("login_type")}")
        val device = call.param("device_id")
        if (device.isEmpty()) throw ApiError(400, "empty device_id")
        synchronized(UserState) {
            val login = LoginState.byDevice.getOrPut(device) {
                val uid = ((UserState.users.keys.mapNotNull { it.toIntOrNull() }.maxOrNull() ?: 10000) + 1).toString()
                UserState.user(uid)
                mapOf("uid" to uid, "loginToken" to UUID.randomUUID().toString())
            }
            // A user is new until the profile is completed (user/perfectInfo sets the birth date).
            login + ("is_new_user" to if (UserState.user(login["uid"]!!).has("birth")) 0 else 1)
        }
    }
}
