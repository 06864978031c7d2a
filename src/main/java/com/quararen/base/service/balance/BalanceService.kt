/*
 * Retrofit declarations for the pay back end; every function suspends, so callers run it in a
 * coroutine. The goods list and the WeChat pay way are GET queries with the token in the URL. The
 * three order calls POST form fields and differ in their response bean.
 */
package com.quararen.base.service.balance

import com.quararen.base.been.GoodsBean
import com.quararen.base.been.WxPayWayBean
import com.quararen.base.been.balance.AliPayBean
import com.quararen.base.been.balance.WechatPayBean
import com.quararen.base.been.balance.WxMiniPayBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The pay endpoints: goods, order creation per channel, the WeChat pay way. */
interface BalanceService {

    @GET("income/goods")
    suspend fun getGoodsList(@Query("token") token: String): List<GoodsBean>

    @FormUrlEncoded
    @POST("income/order/alipay")
    suspend fun createAliPayOrder(
        @Field("token") token: String,
        @Field("app_id") appId: String,
        @Field("price") price: String,
        @Field("pay_money") payMoney: String,
        @Field("trade_name") tradeName: String
    ): AliPayBean

    @FormUrlEncoded
    @POST("income/order/wechat")
    suspend fun createWechatPayOrder(
        @Field("token") token: String,
        @Field("app_id") appId: String,
        @Field("price") price: String,
        @Field("pay_money") payMoney: String,
        @Field("trade_name") tradeName: String
    ): WechatPayBean

    /**
     * Unlike the other two order calls, this one sends no app_id or price: only the token, the
     * amount to pay and the trade name.
     */
    @FormUrlEncoded
    @POST("income/order/wxmini")
    suspend fun createWxMiniPayOrder(
        @Field("token") token: String,
        @Field("pay_money") payMoney: String,
        @Field("trade_name") tradeName: String
    ): WxMiniPayBean

    @GET("income/wxPayWay")
    suspend fun getWxPayWay(@Query("token") token: String): WxPayWayBean
}
