/*
 * Stand-in for the pay endpoints of the app's back end: the goods list, order creation
 * per channel (WeChat app, WeChat mini program, Alipay; each order is recorded unpaid for the
 * signed-in user of UserApi) and the WeChat pay way. Seeded from stubs/data/pay.json.
 */
package com.quararen.stubserver

import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** An order as the back end records it. */
data class PayOrder(
    val id: String, val uid: String, val channel: String,
    val price: String, val payMoney: String, val tradeName: String, var state: String = "unpaid"
)

/** The pay area's in-memory state; fresh on each server start. */
object PayState {
    val orders = CopyOnWriteArrayList<PayOrder>()
    /** The WeChat pay way the back end picks: 1 the WeChat app, else the mini program. */
    @Volatile
    var wxPayWay = 1
    private val nextId = AtomicLong(1)

    fun newOrderId(): String = "P%08d".format(nextId.getAndIncrement())

    fun reset() {
        orders.clear()
        nextId.set(1)
    }
}

fun payApi() {
    PayState.reset()
    val seed = StubServer.seed("pay.json")
    val goods = seed.getAsJsonArray("goods").map { it.asJsonObject }
    PayState.wxPayWay = seed.get("wx_pay_way").asInt

    fun goodsOf(call: Call, byPrice: Boolean) = goods.firstOrNull {
        (!byPrice || it.get("price").asString == call.param("price")) &&
            it.get("pay_money").asString == call.param("pay_money") &&
            it.get("trade_name").asString == call.param("trade_name")
    } ?: throw ApiError(400, "no such goods")

    fun record(call: Call, channel: String, byPrice: Boolean): PayOrder {
        val uid = synchronized(UserState) { UserState.me(call)["user_id"].asString }
        val good = goodsOf(call, byPrice)
        val order = PayOrder(
            PayState.newOrderId(), uid, channel, good.get("price").asString,
            good.get("pay_money").asString, good.get("trade_name").asString
        )
        PayState.orders.add(order)
        return order
    }

    StubServer.handle("income/goods") { goods.map { g -> g.keySet().associateWith { g.get(it).asString } } }

    StubServer.handle("income/wxPayWay") { mapOf("status" to PayState.wxPayWay) }

    StubServer.handle("income/order/alipay") { call ->
        val order = record(call, "alipay", true)
        val content = "app_id=${call.param("app_id", "")}&out_trade_no=${order.id}" +
            "&total_amount=${order.payMoney}&subject=${order.tradeName}"
        mapOf("order_info" to "$content&sign=${digest("SHA-256", content)}")
    }

    StubServer.handle("income/order/wechat") { call ->
        val order = record(call, "wechat", true)
        val fields = sortedMapOf(
            "appid" to call.param("app_id", ""),
            "noncestr" to UUID.randomUUID().toString().replace("-", "").substring(0, 16),
            "package" to "Sign=WXPay",
            "partnerid" to seed.get("wx_partner_id").asString,
            "prepayid" to "wx" + order.id,
            "timestamp" to (System.currentTimeMillis() / 1000).toString()
        )
        val sign = digest("MD5", fields.entries.joinToString("&") { "${it.key}=${it.value}" }).uppercase()
        mapOf("order_info" to fields.filterKeys { it != "appid" && it != "package" } + ("sign" to sign))
    }

    StubServer.handle("income/order/wxmini") { call ->
        val order = record(call, "wxmini", false)
        mapOf(
            "original_id" to seed.get("wx_mini_original_id").asString,
            "path" to seed.get("wx_mini_path").asString + "?order=" + order.id
        )
    }
}

private fun digest(algorithm: String, text: String): String =
    MessageDigest.getInstance(algorithm).digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
