/*
 * Stand-in for the app's back end, the banners: by type, and by type and position, from
 * stubs/data/banner.json. A banner's img is a path on this server.
 */
package com.quararen.stubserver

fun bannerApi() {
    val banners = StubServer.seed("banner.json").getAsJsonArray("banners").map { it.asJsonObject }
    fun of(type: String, position: String?) = banners
        .filter { it["type"].asString == type && (position == null || it["position"].asString == position) }
        .map { mapOf("title" to it["title"].asString, "url" to it["url"].asString, "img" to StubServer.baseUrl + it["img"].asString) }

    StubServer.handle("banner/list") { call -> of(call.param("type"), null) }
    StubServer.handle("banner/position") { call -> of(call.param("type"), call.param("position")) }
}
