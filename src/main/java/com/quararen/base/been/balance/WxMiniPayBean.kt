/*
 * The WeChat mini program to open for payment: its original id and path.
 */
package com.quararen.base.been.balance

data class WxMiniPayBean(val original_id: String, val path: String)
