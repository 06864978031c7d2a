/*
 * Shows a three-column grid of recharge goods, lets the user pick WeChat or Alipay, and starts
 * payment for the chosen item. Setup loads the goods list through balanceVm and the locked and
 * available diamond counts through userVm, and preselects the item at selectedPosition. The pay
 * button checks the agreement box and the youth-mode setting before it pays. Alipay creates an
 * order and runs PayTask on a worker thread, and its result comes back through handler. WeChat
 * first asks the server whether to use in-app payment or a mini program; its outcome arrives as a
 * broadcast to the inner receiver, which is registered in initViewData and unregistered in
 * onDestroy.
 */
package com.quararen.audioliving

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alipay.sdk.app.PayTask
import com.hapi.vmannotation.vm
import com.hipi.vm.LifeCircleCallBack
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.quararen.base.BaseActivity
import com.quararen.base.been.FrozenDiamondsBean
import com.quararen.base.been.GoodsBean
import com.quararen.base.been.PayResult
import com.quararen.base.been.WxPayWayBean
import com.quararen.base.been.balance.AliPayBean
import com.quararen.base.been.balance.WechatPayBean
import com.quararen.base.been.balance.WxMiniPayBean
import com.quararen.base.commonbz.UserVm
import com.quararen.base.config.AppConfig
import com.quararen.base.dialog.ConfirmCallback
import com.quararen.base.dialog.ConfirmDialog
import com.quararen.base.web.AgreementActivity
import com.quararen.income.BalanceVm
import com.quararen.income.pay.GoodsAdapter
import com.quararen.income.pay.GoodsAdapter.GoodsSelectListener
import com.quararen.prouter.ARouterHelper
import com.quararen.ut.AppUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tongzhuo.voice.R
import kotlin.jvm.JvmField

/**
 * Serves as the click listener for every button and as the grid's selection listener, so all
 * choice state lives in selectedGoods and payType.
 */
@Route(path = "/app/pay")
@NBSInstrumented
class PayActivity : BaseActivity(), View.OnClickListener, GoodsSelectListener {
    /**
     * Stays null until registerWeChatPayStatusBroadcast runs from initViewData; onDestroy passes
     * this same instance to unregisterReceiver.
     */
    private var wechatPayReceiver: WeChatPayBroadcastReceiver? = null
    private var goodsAdapter: GoodsAdapter? = null
    /**
     * The item the pay button charges for. It is set by loadGoods and onGoodsSelected, and while
     * it is null the pay button starts nothing.
     */
    private var selectedGoods: GoodsBean? = null
    /**
     * Assigned only inside payByWechat and payByMiniProgram, before the callbacks that call
     * sendReq on it can run.
     */
    private lateinit var msgApi: IWXAPI

    /**
     * Injected by ARouter and then overwritten in initViewData from the intent extra, defaulting
     * to 0. It chooses the preselected item, and finishIfSelected also reads it after a WeChat
     * success.
     */
    @Autowired
    @JvmField
    var selectedPosition: Int = 0

    /**
     * Dereferenced with !! by every order and list call, so it must be populated before
     * initViewData calls loadGoods.
     */
    @vm
    var balanceVm: BalanceVm? = null
    @vm
    lateinit var userVm: UserVm

    /**
     * 1 means WeChat and 2 means Alipay, as set by the two checkboxes; the pay branch acts only on
     * these two values.
     */
    private var payType = 1
    /**
     * Passed to GoodsAdapter by reference, so loadGoods refills it in place and then notifies the
     * adapter instead of creating a new list.
     */
    private val goodsList: ArrayList<GoodsBean> = arrayListOf()

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * results posted from the Alipay thread are handled where the UI can be touched.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // payByAlipay posts its result with what set to 1, and no other message is handled.
            if (msg.what == 1) {
                val resultObj = msg.obj
                // msg.obj holds the result map from payV2, which PayResult wraps to expose
                // resultStatus.
                resultObj as Map<String, String>
                val payResult = PayResult(resultObj)
                payResult.resultStatus.let {
                    when (it) {
                        "9000" -> {
                            loadFrozenDiamonds()
                            Toast.makeText(this@PayActivity, "支付成功", Toast.LENGTH_SHORT)
                                .show()
                            finish()
                        }
                        "6001" -> {
                            //用户取消支付
                            Toast.makeText(this@PayActivity, "支付取消", Toast.LENGTH_SHORT)
                                .show()
                        }
                        "8000" -> {
                            //订单支付结果确认中
                            Toast.makeText(this@PayActivity, "支付结果确认中", Toast.LENGTH_SHORT)
                                .show()
                        }
                        else -> {
                            //其他状态
                            Toast.makeText(this@PayActivity, "支付失败", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }

            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    private fun loadGoods() {
        // On success the list is replaced wholesale, so a reload discards any earlier selection
        // flags held on the old beans.
        val lifeCircleCallBack = LifeCircleCallBack(lifecycle, { goodsBeans: List<GoodsBean> ->
            goodsList.clear()
            goodsList.addAll(goodsBeans)
            // A list shorter than `selectedPosition` + 1, an empty one included, preselects nothing.
            selectedGoods = goodsList.getOrNull(selectedPosition)
            selectedGoods?.let {
                // Sets the flag on the bean itself before notifyDataSetChanged redraws the grid.
                it.selected = true
                // For example, a pay_money of "6" makes the button read 支付6元.
                findViewById<TextView>(R.id.tv_pay).text = "支付%s元".format(it.pay_money)
            }
            // Safe to force here because initViewData creates the adapter before it calls
            // loadGoods.
            goodsAdapter!!.notifyDataSetChanged()
        })
        balanceVm!!.fetchGoodsList(lifeCircleCallBack)
    }

    @Autowired
    @JvmField
    var showMsg: String = ""

    /**
     * Handles a new intent delivered to an existing instance. It only shows the showMsg extra if
     * it is non-empty, and it does not reload goods or diamonds.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showMsg = intent.getStringExtra("showMsg") ?: ""
        if (showMsg.isNotEmpty()) {
            Toast.makeText(this, showMsg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun initViewData() {
        // Read before loadGoods, which indexes goodsList with this value once the list arrives.
        selectedPosition = intent.getIntExtra("selectedPosition", 0)
        super.initViewData()
        findViewById<TextView>(R.id.agreement_content).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pay).setOnClickListener(this)
        findViewById<CheckBox>(R.id.select_wechat).setOnClickListener(this)
        findViewById<CheckBox>(R.id.select_ali).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pay_history).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_dj_diamond).setOnClickListener(this)
        // Three items per row.
        findViewById<RecyclerView>(R.id.rv_pay).layoutManager = GridLayoutManager(this, 3)
        goodsAdapter = GoodsAdapter(goodsList, this).apply {
            setGoodsSelectListener(this@PayActivity)
        }
        findViewById<RecyclerView>(R.id.rv_pay).adapter = goodsAdapter
        // Registered before any payment can start, so a WeChat result broadcast is never sent
        // before the receiver exists.
        registerWeChatPayStatusBroadcast()
        // WeChat is the default method each time the screen is set up, and the checkboxes are
        // synced to match.
        payType = 1
        findViewById<CheckBox>(R.id.select_wechat).isChecked = true
        findViewById<CheckBox>(R.id.select_ali).isChecked = false
        // Both loads run asynchronously and do not depend on each other's order.
        loadGoods()
        loadFrozenDiamonds()
    }

    /**
     * Every early return must call onClickEventExit to balance the onClickEventEnter above. Each
     * when block tests the same id, so one view triggers at most one branch.
     */
    override fun onClick(v: View) {
        NBSActionInstrumentation.onClickEventEnter(v, this)
        when (v.id) {
            R.id.tv_pay_history -> ARouterHelper.navigate(this, "/income/payHistory")
        }
        when (v.id) {
            R.id.select_wechat -> {
                payType = 1
                findViewById<CheckBox>(R.id.select_wechat).isChecked = true
                findViewById<CheckBox>(R.id.select_ali).isChecked = false
            }
        }
        when (v.id) {
            R.id.select_ali -> {
                payType = 2
                findViewById<CheckBox>(R.id.select_wechat).isChecked = false
                findViewById<CheckBox>(R.id.select_ali).isChecked = true
            }
        }
        when (v.id) {
            R.id.tv_pay -> {
                // With the agreement unchecked the tap is ignored without any message.
                if (!findViewById<CheckBox>(R.id.agreement_check).isChecked) {
                    NBSActionInstrumentation.onClickEventExit()
                    return
                }
                // A youth-mode setting of 1 blocks payment and shows a toast.
                if (AppConfig.getYoungModelSetting() == 1) {
                    Toast.makeText(
                        this, "您当前处于青少年模式，无法进行该操作",
                        Toast.LENGTH_SHORT
                    ).show()
                    NBSActionInstrumentation.onClickEventExit()
                    return
                }
                // The payType checks are exclusive, so at most one channel starts, and only when
                // an item is selected.
                if (payType == 2) {
                    selectedGoods?.let {
                        payByAlipay(it)
                    }
                }
                if (payType == 1) {
                    selectedGoods?.let {
                        payByWechatChannel(it)
                    }
                }
            }
        }
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
        }
        when (v.id) {
            R.id.agreement_content -> {
                AgreementActivity.start(this, 1)
            }
        }
        when (v.id) {
            R.id.ll_dj_diamond -> {
                // Explains that locked diamonds become usable after 10 yuan of cumulative
                // recharge.
                val confirmDialog = ConfirmDialog().apply {
                    setTitle("提示")
                    setMessage("锁定钻石需要累计充值10元后解锁使用")
                    attach(this@PayActivity)
                    setCancelText("取消")
                    setConfirmText("我知道了")
                    setListener(PayDiamondListener())
                }
                confirmDialog.build().show()
            }
        }
        NBSActionInstrumentation.onClickEventExit()
    }

    /**
     * Fills in the locked and available diamond counts and shows the locked row only when the
     * locked count is above zero. It is called at setup and after each successful payment.
     */
    private fun loadFrozenDiamonds() {
        val lifeCircleCallBack = LifeCircleCallBack(lifecycle, { bean: FrozenDiamondsBean ->
            findViewById<TextView>(R.id.tv_dj_diamond).text = bean.frozen_diamonds.toString()
            findViewById<TextView>(R.id.tv_diamond).text = bean.balance.toString()
            if (bean.frozen_diamonds > 0) {
                findViewById<LinearLayout>(R.id.ll_dj_diamond).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_dj_diamond).visibility = View.GONE
            }
        })
        userVm.loadFrozenDiamonds(lifeCircleCallBack)
    }

    private fun payByAlipay(goodsBean: GoodsBean) {
        // Checks only that an app answers the alipays scheme; the order is never created without
        // one.
        if (!isAlipayInstalled(this)) {
            Toast.makeText(this, "您没有安装支付宝客户端", Toast.LENGTH_SHORT).show()
            return
        }
        // Maps the goods fields onto the order arguments: price as product ID, pay_money as
        // product name, and trade_name as subject.
        val productID = goodsBean.price
        val productName = goodsBean.pay_money
        val subjectName = goodsBean.trade_name
        val lifeCircleCallBack = LifeCircleCallBack(lifecycle, { aliPayBean: AliPayBean ->
            val payRunnable = Runnable {
                // 构造PayTask 对象
                val alipay = PayTask(this)
                // 调用支付接口，获取支付结果
                val result = alipay.payV2(aliPayBean.order_info, true)

                // payV2 blocks until the user finishes in Alipay, so it runs on its own thread and
                // hands the map to handler rather than touching views.
                val msg = Message()
                msg.what = 1
                msg.obj = result
                handler.sendMessage(msg)
            }
            // 新建一个线程调起支付
            val payThread = Thread(payRunnable)
            // Each tap on pay starts a fresh thread.
            payThread.start()
        })
        balanceVm!!.createAliPayOrder("", productID, productName, subjectName, lifeCircleCallBack)
    }

    /**
     * Creates and registers the WeChat API, asks the server for an order, and then builds a PayReq
     * from the returned order_info fields.
     */
    private fun payByWechat(goodsBean: GoodsBean) {
        msgApi = WXAPIFactory.createWXAPI(this, null)
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID")

        val productID = goodsBean.price
        val productName = goodsBean.pay_money
        val subjectName = goodsBean.trade_name
        val lifeCircleCallBack = LifeCircleCallBack(lifecycle, { wechatPayBean: WechatPayBean ->
            val request = PayReq()
            //应用APPID
            request.appId = "YOUR_WECHAT_APP_ID"
            //商户号
            request.partnerId = wechatPayBean.order_info.partnerid.toString()
            //预支付交易会话ID
            request.prepayId = wechatPayBean.order_info.prepayid
            //扩展字段
            request.packageValue = "Sign=WXPay"
            //随机字符串
            request.nonceStr = wechatPayBean.order_info.noncestr
            //时间戳
            request.timeStamp = wechatPayBean.order_info.timestamp.toString()
            //签名
            request.sign = wechatPayBean.order_info.sign
            // The outcome is not returned here; it reaches WeChatPayBroadcastReceiver when a
            // broadcast with the registered action arrives.
            msgApi.sendReq(request)
        })
        balanceVm!!.createWechatPayOrder("YOUR_WECHAT_APP_ID", productID, productName, subjectName, lifeCircleCallBack)
    }

    /**
     * The action is the package name followed by .WeChatPay, so it only matches broadcasts that
     * use this app's own package prefix.
     */
    private fun registerWeChatPayStatusBroadcast() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(packageName + ".WeChatPay")
        wechatPayReceiver = WeChatPayBroadcastReceiver()
        // Only this app sends it; from Android 13 the receiver says so (Android 14 refuses one that doesn't).
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(wechatPayReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(wechatPayReceiver, intentFilter)
    }

    override fun observeLiveData() {

    }

    /**
     * Unregisters the receiver created in initViewData before the activity is torn down.
     */
    override fun onDestroy() {
        unregisterReceiver(wechatPayReceiver)
        super.onDestroy()
    }

    /**
     * Replaces the current selection and the button label, for example 支付30元 for a pay_money of
     * "30".
     */
    override fun onGoodsSelected(bean: GoodsBean) {
        selectedGoods = bean
        findViewById<TextView>(R.id.tv_pay).text = "支付%s元".format(bean.pay_money)
    }

    /**
     * Returns true when some installed activity resolves the alipays view intent, and false when
     * resolveActivity finds none.
     */
    fun isAlipayInstalled(context: Context): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null
    }

    /**
     * The alternative WeChat route. The server's reply supplies the mini program id and path, and
     * sendReq opens that mini program through the WeChat app.
     */
    private fun payByMiniProgram(goodsBean: GoodsBean) {
        msgApi = WXAPIFactory.createWXAPI(this, null)
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID")

        val productName = goodsBean.pay_money
        val subjectName = goodsBean.trade_name
        val lifeCircleCallBack = LifeCircleCallBack(lifecycle, { wxMiniPayBean: WxMiniPayBean ->
            val req = WXLaunchMiniProgram.Req()
            req.userName = wxMiniPayBean.original_id // 填小程序原始id
            //拉起小程序页面的可带参路径
            req.path = wxMiniPayBean.path
            req.miniprogramType = 0
            msgApi.sendReq(req)
        })
        balanceVm!!.createWxMiniPayOrder(productName, subjectName, lifeCircleCallBack)
    }

    /**
     * Refuses to continue if the com.tencent.mm package is missing. Otherwise it lets the server
     * choose: a status of 1 means in-app payment, and any other status means the mini program.
     */
    private fun payByWechatChannel(goodsBean: GoodsBean) {
        //先判断微信是否安装
        if (!AppUtils.isAppInstalled(this, "com.tencent.mm")) {
            Toast.makeText(this, "您没有安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }
        val lifeCircleCallBack = LifeCircleCallBack(lifecycle, { payWayBean: WxPayWayBean ->
            if (payWayBean.status == 1) {
                payByWechat(goodsBean)
            } else {
                payByMiniProgram(goodsBean)
            }
        })
        balanceVm!!.fetchWxPayWay(lifeCircleCallBack)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate, so the whole creation, including layout and
        // initViewData, is measured.
        NBSTraceEngine.startTracing(this.javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Reports the key press to the NBS instrumentation, then keeps the default handling.
        NBSActionInstrumentation.onKeyDownAction(
            keyCode,
            this@PayActivity.javaClass.name
        )
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        // Each lifecycle override wraps the super call with NBS begin and end markers.
        NBSAppInstrumentation.activityRestartBeginIns(this@PayActivity.javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this@PayActivity.javaClass.name)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        NBSApplicationStateMonitor.getInstance()
            .activityStarted(this@PayActivity.javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance()
            .activityStopped(this@PayActivity.javaClass.name)
        super.onStop()
    }

    companion object {
    }

    /**
     * A result of 0 means success, -2 cancel, and -1 failure. A missing extra also defaults to -1,
     * and any other value is ignored.
     */
    inner class WeChatPayBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra("result", -1)) {
                -2 -> Toast.makeText(this@PayActivity, "支付取消", Toast.LENGTH_SHORT).show()
                -1 -> Toast.makeText(this@PayActivity, "支付失败", Toast.LENGTH_SHORT).show()
                0 -> {
                    //支付成功
                    loadFrozenDiamonds()
                    Toast.makeText(this@PayActivity, "支付成功", Toast.LENGTH_SHORT).show()
                    // Unlike the Alipay success path, the screen closes here only under the
                    // condition checked in finishIfSelected.
                    finishIfSelected()
                }
            }
        }

    }

    /**
     * Both callbacks are empty, so neither dialog button triggers any further action.
     */
    private class PayDiamondListener : ConfirmCallback {
        override fun onCancel() {
        }

        override fun onConfirm() {
        }
    }

    /**
     * The screen stays open after a WeChat success when it was opened at position 0, the default,
     * and closes otherwise; a selectedPosition of 2, for example, finishes it.
     */
    private fun finishIfSelected() {
        if (selectedPosition > 0) {
            finish()
        }
    }

}
