/*
 * Stand-in for the app's back end, the new-user gift pack (stubs/data/giftpack.json): on offer
 * to a user who has not claimed it; claiming records it on the user, its diamonds added, once.
 */
package com.quararen.stubserver

import com.google.gson.JsonObject

fun giftPackApi() {
    val seed: JsonObject = StubServer.seed("giftpack.json")
    // Its pictures are served by this server: the seed names them by path.
    fun pack() = seed.deepCopy().apply {
        entrySet().filter { it.value.asString.startsWith("img/") }
            .forEach { addProperty(it.key, StubServer.baseUrl + it.value.asString) }
    }

    StubServer.handle("user/giftPack") { call ->
        synchronized(UserState) {
            if (UserState.me(call).has("gift_pack_claimed")) throw ApiError(1001, "礼包已领取")
            pack()
        }
    }
    StubServer.handle("user/giftPack/claim") { call ->
        synchronized(UserState) {
            val me = UserState.me(call)
            if (me.has("gift_pack_claimed")) throw ApiError(1001, "礼包已领取")
            me.addProperty("gift_pack_claimed", true)
            me.addProperty("balance", me["balance"].asInt + seed["diamonds"].asInt)
            mapOf("code" to 0, "msg" to "领取成功")
        }
    }
}
