package com.quararen.base.been

/** A banner: its image, page (url) and title. */
class BannerBean {
    var img: String = ""
    var url: String = ""
    var title: String = ""
}
