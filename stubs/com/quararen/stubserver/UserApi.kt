/*
 * Stand-in for the app's back end, the user: user info, follows, blocks and frozen diamonds,
 * from stubs/data/user.json. The user of a request is its `uid` header; a request without a token is
 * refused (401), as for a signed-out user. A uid the server has not seen gets a new user record.
 */
package com.quararen.stubserver

import com.google.gson.JsonObject

object UserState {
    /** Users by uid (JSON as the server sends them). */
    val users = LinkedHashMap<String, JsonObject>()
    /** Uid -> the uids that user follows. */
    val follows = HashMap<String, MutableSet<String>>()
    /** Room id -> the uids blocked in it. */
    val blocks = HashMap<String, MutableSet<String>>()

    fun user(uid: String): JsonObject = users.getOrPut(uid) {
        JsonObject().apply {
            addProperty("user_id", uid); addProperty("nickname", "用户$uid"); addProperty("mobile", "")
            addProperty("is_first", 1); addProperty("is_frozen_diamonds", false)
            addProperty("frozen_diamonds", 0); addProperty("balance", 0)
            addProperty("good_number", uid); addProperty("good_number_state", 0)
        }
    }

    /** The signed-in user of [call]. */
    fun me(call: Call): JsonObject {
        if (call.token.isNullOrEmpty()) throw ApiError(401, "登录信息失效，请重新登录")
        val uid = call.headers["uid"] ?: ""
        if (uid.isEmpty()) throw ApiError(401, "登录信息失效，请重新登录")
        return user(uid)
    }
}

fun userApi() {
    val seed = StubServer.seed("user.json")
    UserState.users.clear(); UserState.follows.clear(); UserState.blocks.clear()
    seed.getAsJsonArray("users").forEach { UserState.users[it.asJsonObject["user_id"].asString] = it.asJsonObject }
    seed.getAsJsonObject("follows").entrySet().forEach { (uid, list) ->
        UserState.follows[uid] = list.asJsonArray.map { it.asString }.toMutableSet()
    }

    StubServer.handle("user/info") { call ->
        synchronized(UserState) {
            // With the user's fans and follows counted from the follows.
            UserState.me(call).deepCopy().apply {
                val uid = get("user_id").asString
                addProperty("fans_count", UserState.follows.values.count { uid in it }.toString())
                addProperty("follower_count", (UserState.follows[uid]?.size ?: 0).toString())
            }
        }
    }
    StubServer.handle("user/check") { call ->
        synchronized(UserState) { UserState.me(call) }
        mapOf("code" to 0, "msg" to "ok")
    }
    StubServer.handle("user/follow") { call ->
        synchronized(UserState) {
            val me = UserState.me(call)["user_id"].asString
            val target = call.param("uid")
            if (target == me || target !in UserState.users) throw ApiError(404, "用户不存在")
            val mine = UserState.follows.getOrPut(me) { HashSet() }
            val followed = if (target in mine) { mine.remove(target); false } else { mine.add(target); true }
            mapOf("is_follow" to if (followed) 1 else 0)
        }
    }
    StubServer.handle("user/love") { call ->
        synchronized(UserState) {
            val uid = call.param("uid")
            if (uid !in UserState.users) throw ApiError(404, "用户不存在")
            mapOf("user_id" to uid, "fans_count" to UserState.follows.values.count { uid in it },
                "follow_count" to (UserState.follows[uid]?.size ?: 0))
        }
    }
    StubServer.handle("user/block") { call ->
        synchronized(UserState) {
            UserState.me(call)
            val uid = call.param("user_id")
            if (uid !in UserState.users) throw ApiError(404, "用户不存在")
            UserState.blocks.getOrPut(call.param("room_id")) { HashSet() }.add(uid)
            mapOf("code" to 0, "msg" to "拉黑成功")
        }
    }
    StubServer.handle("user/frozenDiamonds") { call ->
        synchronized(UserState) {
            val me = UserState.me(call)
            mapOf("frozen_diamonds" to me["frozen_diamonds"].asInt, "balance" to me["balance"].asInt)
        }
    }
}
