/*
 * WeChat app-pay order: the signed fields the server returns, nested under order_info.
 */
package com.quararen.base.been.balance

data class WechatPayBean(val order_info: OrderInfo) {
    data class OrderInfo(
        val partnerid: String,
        val prepayid: String,
        val noncestr: String,
        val timestamp: Long,
        val sign: String
    )
}
