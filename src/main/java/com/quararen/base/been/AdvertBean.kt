package com.quararen.base.been

/**
 * 开屏广告：room_id 不为0时点击进入该房间，否则打开 url 网页
 */
class AdvertBean(
    val room_id: Int = 0,
    val title: String = "",
    val url: String = "",
    val img: String = ""
)
