/*
 * Stand-in for the app's back end, homepage area: the homepage feed of users, paged by
 * offset, from stubs/data/homepage.json (faces are images this server serves).
 */
package com.quararen.stubserver

import com.google.gson.JsonObject

private const val HOMEPAGE_PAGE = 10

fun homepageApi() {
    val users = StubServer.seed("homepage.json").getAsJsonArray("users").map { it.asJsonObject }
    // offset is the index of the page's first user; the answer's offset is the next page's, 0 at the end.
    StubServer.handle("homepage/users") { call ->
        val from = call.param("offset", "0").toInt().coerceIn(0, users.size)
        val to = minOf(from + HOMEPAGE_PAGE, users.size)
        val host = "http://" + call.headers["host"] + "/"
        val page = users.subList(from, to).map { u: JsonObject ->
            u.deepCopy().apply { addProperty("face", host + u.get("face").asString) }
        }
        mapOf("users" to page, "offset" to if (to < users.size) to else 0)
    }
}
