/*
 * Stand-in for the gift endpoints of the app's back end (see StubServer): the gift list, the user's
 * backpack, sending a gift paid from the diamond balance and sending one from the backpack. State: the
 * gift table and each user's balance and backpack stock, seeded from stubs/data/gift.json.
 */
package com.quararen.stubserver

/** Insufficient diamonds or backpack stock. */
private const val SHORT = 1004

fun giftApi() {
    val seed = StubServer.seed("gift.json")
    val gifts = seed.getAsJsonArray("gifts").map { it.asJsonObject }
        .associateBy { it.get("id").asInt }
    val balances = HashMap<String, Int>()
    val packs = HashMap<String, LinkedHashMap<Int, Int>>()
    seed.getAsJsonObject("users").entrySet().forEach { (uid, user) ->
        val u = user.asJsonObject
        balances[uid] = u.get("balance").asInt
        packs[uid] = u.getAsJsonObject("pack").entrySet()
            .associateTo(LinkedHashMap()) { it.key.toInt() to it.value.asInt }
    }
    val icon = StubServer::class.java.getResourceAsStream("/stubdata/gift_icon.png")!!.use { it.readBytes() }

    fun item(id: Int, number: Int? = null): Map<String, Any> {
        val g = gifts.getValue(id)
        val m = linkedMapOf<String, Any>(
            "id" to id, "name" to g.get("name").asString, "price" to g.get("price").asInt,
            "icon" to StubServer.baseUrl + "gift/icon?id=$id"
        )
        if (number != null) m["number"] = number
        return m
    }

    /** A send: the gift, the receivers ("[12, 34]" as the app sends them) and the count for each. */
    class Send(call: Call) {
        val sender = call.param("sender_id")
        val giftId = call.param("gift_id").toIntOrNull()?.takeIf { it in gifts } ?: throw ApiError(400, "no such gift")
        val receivers = call.param("receiver_ids").trim('[', ']').split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val number = call.param("number").toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, "bad number")
        val total = receivers.size * number

        init {
            if (receivers.isEmpty()) throw ApiError(400, "no receiver")
        }
    }

    StubServer.handle("gift/list") { gifts.keys.map { item(it) } }

    StubServer.handle("gift/icon") { Raw("image/png", icon) }

    StubServer.handle("gift/pack") { call ->
        val stock = packs[call.param("user_id")] ?: emptyMap<Int, Int>()
        stock.filter { it.value > 0 }.map { item(it.key, it.value) }
    }

    StubServer.handle("gift/give") { call ->
        val send = Send(call)
        val cost = gifts.getValue(send.giftId).get("price").asInt * send.total
        val balance = balances[send.sender] ?: 0
        if (balance < cost) throw ApiError(SHORT, "余额不足")
        balances[send.sender] = balance - cost
        mapOf("balance" to (balance - cost).toString())
    }

    StubServer.handle("gift/givePack") { call ->
        val send = Send(call)
        val stock = packs.getOrPut(send.sender) { LinkedHashMap() }
        val have = stock[send.giftId] ?: 0
        if (have < send.total) throw ApiError(SHORT, "背包礼物不足")
        stock[send.giftId] = have - send.total
        mapOf("balance" to (balances[send.sender] ?: 0).toString())
    }
}
