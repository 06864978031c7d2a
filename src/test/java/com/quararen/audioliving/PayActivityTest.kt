/*
 * Exercises PayActivity against the stub pay API: the goods and balance it loads, the
 * frozen-diamond row, the agreement and teen-mode checks before paying, the mutually exclusive
 * channel boxes, and how Alipay and WeChat results come back. Each test installs the pay API and
 * signs in as 10002. open starts the screen at a chosen good and waits until the balance and all
 * six goods are shown. PayState.orders records every order the stub server receives, so tests read
 * it to tell whether a payment got as far as the server. Alipay answers are set through
 * PayTask.answerForTest, and WeChat ones arrive through WXPayEntryActivity.
 */
package com.quararen.audioliving

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.quararen.base.config.AppConfig
import com.quararen.base.web.AgreementActivity
import com.quararen.prouter.ARouterHelper
import com.quararen.stubserver.PayState
import com.quararen.stubserver.payApi
import com.quararen.testing.StubServerTest
import com.quararen.user.MineFragment
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tongzhuo.voice.R
import com.tongzhuo.voice.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class PayActivityTest : StubServerTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        payApi()
        signIn("10002")
    }

    /**
     * selectedPosition picks the good shown as selected; a caller may pass its own intent instead,
     * as the mine-tab test does with the intent the tab started.
     */
    private fun open(position: Int = 0, intent: Intent = Intent(app, PayActivity::class.java)
        .putExtra("selectedPosition", position)): PayActivity {
        val activity = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
        // Ready once the balance text is set and the list has laid out all six goods.
        waitUntil { activity.text(R.id.tv_diamond).isNotEmpty() && activity.goods().childCount == 6 }
        return activity
    }

    /**
     * Polls for up to 8 seconds, each round advancing the main looper by 20 ms and sleeping 10 ms
     * so responses from other threads can land; a timeout fails with the latest toast in the
     * message.
     */
    private fun waitUntil(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!what()) {
            assertTrue("timed out; toast: " + toast(), System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private fun PayActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PayActivity.goods() = findViewById<RecyclerView>(R.id.rv_pay)
    private fun PayActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Click handlers post work to the main looper; idling runs it before the test looks.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun PayActivity.checked(id: Int) = findViewById<android.widget.CheckBox>(id).isChecked
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    private fun installAlipay() {
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.wallet"; name = "PayEntry" } }
        // Makes the package manager resolve the alipays: scheme, which is how the pay screen
        // decides Alipay is installed.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), info)
    }

    private fun payWithAlipay(activity: PayActivity) {
        installAlipay()
        activity.click(R.id.agreement_check)
        activity.click(R.id.select_ali)
        // Cleared so the wait below ends on the toast this payment produces, not an earlier one.
        ShadowToast.reset()
        activity.click(R.id.tv_pay)
        waitUntil { toast() != null }
    }

    @Test
    fun opensWithTheGoodsTheBalanceAndTheSelectedGood() {
        // Position 1 is the 30-yuan good, and 10002 holds 8 diamonds plus 50 frozen.
        val activity = open(1)
        assertEquals("支付30元", activity.text(R.id.tv_pay))
        assertEquals("8", activity.text(R.id.tv_diamond))
        assertEquals("50", activity.text(R.id.tv_dj_diamond))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_dj_diamond).visibility)
        assertTrue(activity.goods().getChildAt(1).isSelected)

        // Selecting another good moves the selection off the previous one and reprices the pay
        // button at 98 yuan.
        activity.goods().getChildAt(2).performClick()
        waitUntil { activity.goods().getChildAt(2).isSelected }
        assertEquals("支付98元", activity.text(R.id.tv_pay))
        assertFalse(activity.goods().getChildAt(1).isSelected)
    }

    @Test
    fun theMineTabsDiamondEntryOpensThePayScreen() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = MineFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        waitUntil { tab.requireView().findViewById<TextView>(R.id.tv_user_name).text.isNotEmpty() }
        tab.requireView().findViewById<View>(R.id.tv_my_diamond).performClick()
        // The intent the tab started opens the screen on the 6-yuan good, the same as position 0.
        val activity = open(intent = shadowOf(host).nextStartedActivity)
        assertEquals("支付6元", activity.text(R.id.tv_pay))
    }

    @Test
    fun theFrozenRowShowsOnlyForFrozenDiamonds() {
        // 10001 has 120 diamonds and none frozen, so the frozen row is hidden.
        signIn("10001")
        val activity = open()
        assertEquals("120", activity.text(R.id.tv_diamond))
        assertEquals("支付6元", activity.text(R.id.tv_pay))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_dj_diamond).visibility)
    }

    @Test
    fun payIsRefusedWithoutTheAgreementAndInTeenMode() {
        val activity = open()
        activity.click(R.id.tv_pay)
        // With the agreement unchecked, paying does nothing at all, not even a toast.
        assertNull(toast())

        activity.click(R.id.agreement_check)
        // Teen mode refuses payment with a toast, and no order reaches the server.
        AppConfig.setYoungModelSetting(1)
        activity.click(R.id.tv_pay)
        assertEquals("您当前处于青少年模式，无法进行该操作", toast())
        assertTrue(PayState.orders.isEmpty())
    }

    @Test
    fun theChannelBoxesAreExclusiveAndAMissingAppCreatesNoOrder() {
        val activity = open()
        activity.click(R.id.agreement_check)
        // WeChat is the channel checked by default.
        assertTrue(activity.checked(R.id.select_wechat))
        activity.click(R.id.tv_pay)
        assertEquals("您没有安装微信客户端", toast())

        // Checking one channel box unchecks the other, in both directions.
        activity.click(R.id.select_ali)
        assertFalse(activity.checked(R.id.select_wechat))
        assertTrue(activity.checked(R.id.select_ali))
        activity.click(R.id.tv_pay)
        assertEquals("您没有安装支付宝客户端", toast())
        activity.click(R.id.select_wechat)
        assertTrue(activity.checked(R.id.select_wechat))
        assertFalse(activity.checked(R.id.select_ali))
        // Another 200 ms lets any late request land before the check that no order was made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(PayState.orders.isEmpty())
    }

    @Test
    fun anAlipayOrderGoesToThePayTaskWhoseUnpaidAnswerKeepsThePage() {
        val activity = open(1)
        payWithAlipay(activity)
        assertEquals("支付取消", toast())
        assertFalse(activity.isFinishing)
        // The 30-yuan good buys 300 diamonds, and the order stays unpaid because the task did not
        // report success.
        val order = PayState.orders.single()
        assertEquals(listOf("alipay", "300", "30", "300钻石", "unpaid"),
            listOf(order.channel, order.price, order.payMoney, order.tradeName, order.state))
    }

    @Test
    fun alipayResultsAreShownAndOnlySuccessClosesThePage() {
        val activity = open()
        // Alipay result codes: 8000 shows the confirming toast, 4000 failure and 9000 success;
        // only 9000 finishes the page.
        PayTask.answerForTest("8000")
        payWithAlipay(activity)
        assertEquals("支付结果确认中", toast())
        PayTask.answerForTest("4000")
        ShadowToast.reset()
        activity.click(R.id.tv_pay)
        waitUntil { toast() != null }
        assertEquals("支付失败", toast())
        assertFalse(activity.isFinishing)

        PayTask.answerForTest("9000")
        ShadowToast.reset()
        activity.click(R.id.tv_pay)
        waitUntil { toast() != null }
        assertEquals("支付成功", toast())
        assertTrue(activity.isFinishing)
    }

    /**
     * A package under the WeChat client's name, so the SDK treats the client as installed.
     */
    private fun installWechat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        signatures = arrayOf(Signature("00"))
    })

    @Test
    fun aWechatOrderGoesToTheSdkOrTheMiniProgramAsTheServerSays() {
        installWechat()
        val activity = open()
        activity.click(R.id.agreement_check)
        activity.click(R.id.tv_pay)
        waitUntil { PayState.orders.size == 1 }
        // The first order went the SDK way; with the stub's wxPayWay at 0, the second comes back
        // as a mini-program order, and neither closes the page.
        PayState.wxPayWay = 0
        activity.click(R.id.tv_pay)
        waitUntil { PayState.orders.size == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("wechat", "wxmini"), PayState.orders.map { it.channel })
        assertFalse(activity.isFinishing)
    }

    @Test
    fun wechatPayResponsesReachThePayScreenThroughTheCallbackScreen() {
        installWechat()
        val activity = open(1)
        activity.click(R.id.agreement_check)
        activity.click(R.id.tv_pay)
        waitUntil { PayState.orders.size == 1 }
        // Delivers a PayResp with the given errCode through MMessageActV2, aimed at
        // WXPayEntryActivity; the callback screen it starts must finish at once after passing the
        // result on to the pay screen.
        fun respond(code: Int) {
            val extras = Bundle().apply {
                PayResp().apply { errCode = code }.toBundle(this)
                putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
            MMessageActV2.send(app, MMessageActV2.Args().apply {
                targetPkgName = app.packageName; targetClassName = WXPayEntryActivity::class.java.name; bundle = extras
            })
            val callback = Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            assertTrue(callback.get().isFinishing)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // -2 cancels and -1 fails, both leaving the page open; 0 succeeds and closes it.
        respond(-2)
        assertEquals("支付取消", toast())
        respond(-1)
        assertEquals("支付失败", toast())
        assertFalse(activity.isFinishing)
        respond(0)
        assertEquals("支付成功", toast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theFrozenNoticeTheHistoryTheAgreementAndBack() {
        val activity = open()
        activity.click(R.id.ll_dj_diamond)
        val notice = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(notice.isShowing)
        // The frozen row explains that frozen diamonds unlock after 10 yuan of total top-ups.
        assertEquals("锁定钻石需要累计充值10元后解锁使用", shadowOf(notice).message.toString())

        activity.click(R.id.tv_pay_history)
        // The router has no payHistory screen here, so the request shows up as a lost route.
        assertEquals("/income/payHistory", ARouterHelper.lostRoutes.last().path)

        activity.click(R.id.agreement_content)
        val agreement = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(app, AgreementActivity::class.java), agreement.component)
        // type 1 selects which agreement AgreementActivity shows.
        assertEquals(1, agreement.getIntExtra("type", 0))

        activity.click(R.id.iv_back)
        assertTrue(activity.isFinishing)
    }
}
