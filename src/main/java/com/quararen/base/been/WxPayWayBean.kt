package com.quararen.base.been

/** `status` 1: WeChat app payment; otherwise the mini program. */
data class WxPayWayBean(val status: Int)
