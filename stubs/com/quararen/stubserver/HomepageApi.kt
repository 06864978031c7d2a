/*
 * Stand-in for the app's back end (DESIGN 5), homepage area: the homepage feed of users, paged by
 * offset, from stubs/data/homepage.json.
 */
package com.quararen.stubserver

private const val HOMEPAGE_PAGE = 10

fun homepageApi() {
    val users = StubServer.seed("homepage.json").getAsJsonArray("users").toList()
    // offset is the index of the page's first user; the answer's offset is the next page's, 0 at the end.
    StubServer.handle("homepage/users") { call ->
        val from = call.param("offset", "0").toInt().coerceIn(0, users.size)
        val to = minOf(from + HOMEPAGE_PAGE, users.size)
        mapOf("users" to users.subList(from, to), "offset" to if (to < users.size) to else 0)
    }
}
