package com.quararen.base.been

/** The newest version of the app: its version code, what it brings and where to download it. */
class VersionBean {
    var version_code: Int = 0
    var desc: String = ""
    var url: String = ""
}
