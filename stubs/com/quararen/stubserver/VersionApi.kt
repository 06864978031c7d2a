/* Stand-in for the app's back end, the newest app version (stubs/data/version.json). */
package com.quararen.stubserver

import com.google.gson.JsonObject

object VersionState {
    lateinit var latest: JsonObject
}

fun versionApi() {
    VersionState.latest = StubServer.seed("version.json")
    StubServer.handle("app/version") { VersionState.latest }
}
