/*
 * Each method starts a coroutine with launch, obtains BalanceService through getService and calls
 * one endpoint with the login token and the caller's arguments. The result goes to
 * callBack.onSuccess, and the second lambda hands a failure to callBack.onError. No state is kept
 * between calls. The token is read inside the coroutine, so each request carries whatever
 * UserSession holds when that request runs.
 */
package com.quararen.income

import android.app.Application
import android.os.Bundle
import com.hipi.vm.BaseViewModel
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.account.UserSession
import com.quararen.base.been.GoodsBean
import com.quararen.base.been.WxPayWayBean
import com.quararen.base.been.balance.AliPayBean
import com.quararen.base.been.balance.WechatPayBean
import com.quararen.base.been.balance.WxMiniPayBean
import com.quararen.base.coroutine.getService
import com.quararen.base.coroutine.launch
import com.quararen.base.service.balance.BalanceService

/** The pay screen's requests: the goods, an order for each pay channel, the WeChat pay way. */
class BalanceVm(app: Application, bundle: Bundle?) : BaseViewModel(app, bundle) {

    fun fetchGoodsList(callBack: LifeCircleCallBack<List<GoodsBean>>) {
        launch({
            callBack.onSuccess(getService(BalanceService::class.java).getGoodsList(UserSession.getLoginToken()))
        }, { callBack.onError(it) })
    }

    /**
     * appId, price, payMoney and tradeName go to the service as given, as strings, after the
     * token.
     */
    fun createAliPayOrder(
        appId: String, price: String, payMoney: String, tradeName: String,
        callBack: LifeCircleCallBack<AliPayBean>
    ) {
        launch({
            callBack.onSuccess(
                getService(BalanceService::class.java)
                    .createAliPayOrder(UserSession.getLoginToken(), appId, price, payMoney, tradeName)
            )
        }, { callBack.onError(it) })
    }

    /**
     * The same five values go to the WeChat order; only the endpoint and the returned bean differ.
     */
    fun createWechatPayOrder(
        appId: String, price: String, payMoney: String, tradeName: String,
        callBack: LifeCircleCallBack<WechatPayBean>
    ) {
        launch({
            callBack.onSuccess(
                getService(BalanceService::class.java)
                    .createWechatPayOrder(UserSession.getLoginToken(), appId, price, payMoney, tradeName)
            )
        }, { callBack.onError(it) })
    }

    /**
     * The mini-program order takes no appId or price, only the amount and the trade name.
     */
    fun createWxMiniPayOrder(payMoney: String, tradeName: String, callBack: LifeCircleCallBack<WxMiniPayBean>) {
        launch({
            callBack.onSuccess(
                getService(BalanceService::class.java)
                    .createWxMiniPayOrder(UserSession.getLoginToken(), payMoney, tradeName)
            )
        }, { callBack.onError(it) })
    }

    fun fetchWxPayWay(callBack: LifeCircleCallBack<WxPayWayBean>) {
        launch({
            callBack.onSuccess(getService(BalanceService::class.java).getWxPayWay(UserSession.getLoginToken()))
        }, { callBack.onError(it) })
    }
}
