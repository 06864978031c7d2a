package com.quararen.base.been

/** A banner: its page (url) and title. */
class BannerBean {
    var url: String = ""
    var title: String = ""
}
