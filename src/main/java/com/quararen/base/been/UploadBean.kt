package com.quararen.base.been

/** Where the back end serves an uploaded file. */
class UploadBean {
    var url: String = ""
}
