/*
 * Alipay order: the order_info string the server prepares for payment.
 */
package com.quararen.base.been.balance

data class AliPayBean(val order_info: String)
