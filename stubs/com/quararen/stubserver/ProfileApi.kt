/*
 * Back-end stand-in: the profile endpoints of the "mine" tab and the profile screens: the
 * daily sign-in card, the teen-mode switch, profile updates, the new user's completed profile, and
 * file upload (stored in memory and served back).
 */
package com.quararen.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

/** Uploaded files by key. */
private val files = ConcurrentHashMap<String, ByteArray>()

/** The signed-in user of a request (UserApi's state), failing as the server does without one. */
private fun user(call: Call): JsonObject = UserState.me(call)

private fun answer(code: Int, msg: String) = mapOf("code" to code, "msg" to msg)

/** A handler run under UserApi's lock, as its own are. */
private fun locked(handler: (Call) -> Any?): (Call) -> Any? = { call -> synchronized(UserState) { handler(call) } }

fun profileApi() {
    files.clear()
    val seed = StubServer.seed("profile.json")
    // The profile fields of the seeded users, teen-mode passwords and sign-in days by user id.
    seed.getAsJsonObject("profiles").entrySet().forEach { (id, fields) ->
        fields.asJsonObject.entrySet().forEach { (name, value) -> UserState.user(id).add(name, value) }
    }
    val passwords = ConcurrentHashMap<String, String>()
    val signedDays = ConcurrentHashMap<String, MutableSet<String>>()
    seed.getAsJsonObject("young_passwords").entrySet().forEach { passwords[it.key] = it.value.asString }
    seed.getAsJsonObject("signed_days").entrySet().forEach { (id, days) ->
        signedDays[id] = (days as JsonArray).map { it.asString }.toMutableSet()
    }

    // The current week, Monday first: 1 signed, 2 today not yet signed, 0 otherwise; sign_offset is today.
    StubServer.handle("user/signature", locked { call ->
        val id = user(call).get("user_id").asString
        val signed = signedDays[id] ?: emptySet<String>()
        val today = LocalDate.now()
        val monday = today.minusDays((today.dayOfWeek.value - 1).toLong())
        val data = (0 until 7).map { i ->
            val day = monday.plusDays(i.toLong())
            when {
                day.toString() in signed -> 1
                day == today -> 2
                else -> 0
            }
        }
        mapOf("signature_data" to data, "sign_offset" to today.dayOfWeek.value - 1)
    })

    StubServer.handle("user/changePassword", locked { call ->
        val u = user(call)
        passwords[u.get("user_id").asString] = call.param("pwd")
        answer(0, "密码已修改")
    })

    // open=1 turns teen mode on with the password; open=0 turns it off when the password matches.
    StubServer.handle("user/youngModelSetting", locked { call ->
        val u = user(call)
        val id = u.get("user_id").asString
        val password = call.param("password")
        if (call.param("open") == "1") {
            passwords[id] = password
            u.addProperty("young_pwd", 1)
            answer(0, "青少年模式已开启")
        } else if (passwords[id] == password) {
            u.addProperty("young_pwd", 0)
            answer(0, "青少年模式已关闭")
        } else {
            answer(1, "密码错误")
        }
    })

    StubServer.handle("user/updateUserInfo", locked { call ->
        val u = user(call)
        listOf("nickname", "face", "birth", "city", "signature").forEach { u.addProperty(it, call.param(it)) }
        u.addProperty("gender", call.param("gender").toInt())
        answer(0, "保存成功")
    })

    StubServer.handle("user/perfectInfo", locked { call ->
        val u = user(call)
        val nickname = call.param("nickname", "")
        if (nickname.isBlank()) throw ApiError(400, "请输入昵称")
        u.addProperty("nickname", nickname)
        u.addProperty("gender", call.param("gender").toInt())
        u.addProperty("birth", call.param("birth", ""))
        u.addProperty("face", call.param("avatar", ""))
        u.addProperty("invite_code", call.param("code", ""))
        answer(0, "提交成功")
    })

    StubServer.handle("upload/file", locked { call ->
        user(call)
        val key = call.param("key")
        files[key] = call.body
        mapOf("url" to StubServer.baseUrl + "upload/get?key=" + key)
    })

    StubServer.handle("upload/get") { call ->
        Raw("image/jpeg", files[call.param("key")] ?: throw ApiError(404, "no such file"))
    }
}
