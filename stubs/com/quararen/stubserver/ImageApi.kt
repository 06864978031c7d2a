/* Stand-in for the app's back end, its images: the test pictures it serves. */
package com.quararen.stubserver

/** Images the back end serves (avatars, covers, animations): the files of stubs/data/img, by name. */
fun imageApi() {
    for (name in listOf("test.png", "test.gif")) {
        val bytes = StubServer::class.java.getResourceAsStream("/stubdata/img/$name")!!.readBytes()
        StubServer.handle("img/$name") { Raw("image/" + name.substringAfterLast('.'), bytes) }
    }
}
