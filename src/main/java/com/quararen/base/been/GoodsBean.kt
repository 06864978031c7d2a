package com.quararen.base.been

/** One good of the pay screen: `price` identifies it to the back end, `pay_money` is what it costs. */
data class GoodsBean(
    val price: String,
    val pay_money: String,
    val trade_name: String,
    var selected: Boolean = false
)
