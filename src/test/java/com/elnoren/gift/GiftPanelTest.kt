/*
 * Drives the gift panel under Robolectric against a stub HTTP server. Before each test, user 7
 * signs in and GiftDataManager's receivers are reset to A (1) and B (2). The panel is then
 * attached to a fresh activity, with a listener that turns each callback into a string in events.
 * Tests act through view clicks and onRoomChanged and assert on the views, the toasts and events.
 * Because network answers arrive off the main thread, the tests run the paused main looper in
 * small steps until the expected state appears.
 */
package com.elnoren.gift

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elnoren.gift.bean.GiftBean
import com.elnoren.gift.bean.GiftInfoBean
import com.elnoren.gift.listener.GiftSendListener
import com.quararen.base.account.UserSession
import com.quararen.base.been.LoginModel
import com.quararen.base.config.AppConfig
import com.quararen.stubserver.ApiError
import com.quararen.stubserver.StubServer
import com.quararen.stubserver.giftApi
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GiftPanelTest {

    companion object {
        @BeforeClass @JvmStatic
        fun server() {
            // The stub's base URL is put in the voice.api.host system property before any panel is
            // built.
            StubServer.start(0)
            System.setProperty("voice.api.host", StubServer.baseUrl)
        }

        @AfterClass @JvmStatic
        fun stop() = StubServer.stop()
    }

    private lateinit var panel: NewGiftFragment
    private val events = ArrayList<String>()

    @Before
    fun host() {
        login("7")
        // GiftDataManager is a singleton that outlives each test, so the receivers are cleared
        // before they are added back.
        GiftDataManager.getInstance().receivers.clear()
        GiftDataManager.getInstance().receivers.addAll(listOf(user(1, "A"), user(2, "B")))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        panel = NewGiftFragment.newInstance()
        panel.setSendListener(object : GiftSendListener {
            override fun onPay() { events.add("pay") }
            override fun onInsufficientBalance() { events.add("short") }
            override fun onSendError(msg: String) { events.add("error $msg") }
            override fun onSend(gift: GiftBean.DataBean, nickname: String, userId: Int, face: String?, number: Int) {
                events.add("send ${gift.id} $nickname $userId $number")
            }
        })
        // commitNow attaches the panel synchronously, so its views exist as soon as the setup
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
    }

    private fun login(uid: String) = UserSession.setLoginModel(LoginModel().apply { this.uid = uid })
    private fun user(id: Int, name: String) = GiftInfoBean.ListBean().apply { user_id = id; nickname = name }

    /**
     * Runs main-looper work posted within the next 50 ms. Clicks and callbacks posted to the main
     * thread take effect only after this.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    /**
     * Polls every 10 ms for up to 10 seconds, running the looper each time, and fails with "timed
     * out" if the condition never holds.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            settle()
        }
    }

    private fun <T : View> view(id: Int): T = panel.requireView().findViewById(id)
    private fun click(id: Int) { view<View>(id).performClick(); settle() }
    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** The grid pages of a tab (0 gifts, 1 backpack) in page order. */
    private fun pages(type: Int) = panel.childFragmentManager.fragments.filterIsInstance<GiftChildFragment>()
        .filter { it.requireArguments().getInt("GIFT_TYPE") == type }
        .sortedBy { it.requireArguments().getInt("GIFT_PAGE") }

    /**
     * Settles first so the grid has laid out. The !! fails the test when that position has no
     * bound holder.
     */
    private fun item(type: Int, page: Int, position: Int): View {
        settle()
        val grid = pages(type)[page].requireView() as RecyclerView
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * One view per adapter position of the receiver row, in order.
     */
    private fun receivers(): List<View> {
        settle()
        val row = view<RecyclerView>(R.id.rv_user)
        return (0 until row.adapter!!.itemCount).map { row.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Each receiver as its name plus "+" when selected or "-" when not, e.g. ["A-", "B+"].
     */
    private fun receiverState() = receivers().map {
        it.findViewById<TextView>(R.id.tv_user_name).text.toString() + if (it.isSelected) "+" else "-"
    }

    /**
     * Opens the number popup and clicks the entry whose text equals number. This is the most
     * recent popup window the application shows.
     */
    private fun pickNumber(number: String) {
        click(R.id.ll_num)
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as android.view.ViewGroup
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == number }.performClick()
        settle()
    }

    /**
     * Tells the panel that the room "r1" changed, with the given target id and name and an empty
     * fourth argument.
     */
    private fun roomChanged(target: Int, name: String) {
        panel.onRoomChanged("r1", target, name, "")
        settle()
    }

    @Test
    fun roomChangeShowsBalanceTargetAndGiftPages() {
        GiftDataManager.getInstance().balance = 1000
        roomChanged(2, "B")

        // The balance set directly on GiftDataManager is expected to appear, and target 2 is
        // expected to preselect B.
        assertEquals("1000", text(R.id.tv_money))
        assertEquals(listOf("A-", "B+"), receiverState())
        // The gift tab is expected to have two grid pages, with its page indicator shown and the
        // backpack's hidden.
        assertEquals(2, view<ViewPager>(R.id.vp_gift).adapter!!.count)
        assertEquals(View.VISIBLE, view<View>(R.id.vpi_gift).visibility)
        assertEquals(View.GONE, view<View>(R.id.vpi_pack).visibility)
        assertEquals("棒棒糖", item(0, 0, 0).findViewById<TextView>(R.id.tv_gift_name).text.toString())
        // The second gift page is expected to hold two items.
        assertEquals(2, (pages(0)[1].requireView() as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun receiverRules() {
        // Target 0 is expected to select the first receiver.
        roomChanged(0, "")
        assertEquals(listOf("A+", "B-"), receiverState())

        // A target that is not in the list is expected to replace it with that one receiver,
        // selected.
        roomChanged(9, "Z")
        assertEquals(listOf("Z+"), receiverState())

        GiftDataManager.getInstance().receivers.clear()
        // With no receivers, target 0 is expected to show the given name alone, selected.
        roomChanged(0, "nobody")
        assertEquals(listOf("nobody+"), receiverState())
    }

    @Test
    fun selectAllRowsAndNumberPopup() {
        roomChanged(0, "")

        click(R.id.ll_send_all)
        assertEquals(listOf("A+", "B+"), receiverState())
        assertTrue(view<View>(R.id.iv_all_selected).isSelected)
        assertEquals(View.VISIBLE, view<View>(R.id.iv_selected).visibility)

        // With everything selected, the all-selected toggle is expected to clear every receiver.
        click(R.id.iv_all_selected)
        assertEquals(listOf("A-", "B-"), receiverState())
        assertFalse(view<View>(R.id.iv_all_selected).isSelected)

        receivers()[0].performClick()
        assertEquals(listOf("A+", "B-"), receiverState())
        assertFalse(view<View>(R.id.iv_all_selected).isSelected)
        receivers()[1].performClick()
        // performClick on a row does not settle, so the looper runs here before the toggle is
        // read.
        settle()
        assertTrue(view<View>(R.id.iv_all_selected).isSelected)

        // The count is expected to start at 1.
        assertEquals("1", text(R.id.tv_sum))
        pickNumber("1314")
        assertEquals("1314", text(R.id.tv_sum))
    }

    @Test
    fun sendOnGiftTabPaysAndTellsEachReceiver() {
        roomChanged(0, "")
        click(R.id.ll_send_all)
        item(0, 0, 3).performClick()   // id 4, 10 diamonds
        // The send costs 10 diamonds × 10 × 2 receivers = 200. Both the panel and GiftDataManager
        // are expected to show 800 afterwards.
        pickNumber("10")

        click(R.id.tv_send)
        // onSend is expected once per selected receiver, in row order.
        waitUntil { events.size == 2 }

        assertEquals(listOf("send 4 A 1 10", "send 4 B 2 10"), events)
        assertEquals("800", text(R.id.tv_money))
        assertEquals(800, GiftDataManager.getInstance().balance)
    }

    @Test
    fun sendRules() {
        roomChanged(0, "")
        item(0, 1, 1).performClick()   // id 10, 1314 diamonds

        // Clicking the toggle twice is expected to leave no receiver selected, so sending is
        // expected to raise the receiver toast.
        click(R.id.iv_all_selected)
        click(R.id.iv_all_selected)
        click(R.id.tv_send)
        assertEquals("请选择收礼人", ShadowToast.getTextOfLatestToast())

        click(R.id.ll_send_all)
        // Youth mode 1 is expected to block the send with a toast. The setting is reset to 0 at
        // once so it does not block the steps below.
        AppConfig.setYoungModelSetting(1)
        click(R.id.tv_send)
        assertEquals("您当前处于青少年模式，无法进行该操作", ShadowToast.getTextOfLatestToast())
        AppConfig.setYoungModelSetting(0)

        // With user 8 signed in, the send is expected to report an insufficient balance.
        login("8")
        click(R.id.tv_send)
        waitUntil { events.isNotEmpty() }
        assertEquals(listOf("short"), events)

        var asked = 0
        try {
            // Error 1006 is expected to add no event. The counter shows the stub was reached.
            StubServer.handle("gift/give") { asked++; throw ApiError(1006, "ignored") }
            click(R.id.tv_send)
            waitUntil { asked == 1 }
            // Runs the looper for another 200 ms so that a late callback would show up before the
            // assertion.
            repeat(20) { Thread.sleep(10); settle() }
            assertEquals(listOf("short"), events)

            // Error 1001 is expected to reach onSendError with the server's message.
            StubServer.handle("gift/give") { throw ApiError(1001, "room closed") }
            click(R.id.tv_send)
            waitUntil { events.size == 2 }
            assertEquals("error room closed", events[1])
        } finally {
            // Runs whether or not the assertions pass, after the gift/give handlers were replaced.
            giftApi()
        }
    }

    @Test
    fun backpackLoadsAndSendDeductsOnTheGiftsPage() {
        // With user 8, the backpack is expected to load empty.
        login("8")
        roomChanged(0, "")
        click(R.id.rl_type_pack)
        waitUntil { view<View>(R.id.iv_pack_empty).visibility == View.VISIBLE }

        login("7")
        // Switching tabs and back is expected to load user 7's backpack, which fills two pages.
        click(R.id.rl_type_gift)
        click(R.id.rl_type_pack)
        waitUntil { view<ViewPager>(R.id.vp_pack).adapter?.count == 2 }
        assertEquals(View.GONE, view<View>(R.id.iv_pack_empty).visibility)
        assertEquals("x50", item(1, 0, 0).findViewById<TextView>(R.id.tv_gift_number).text.toString())

        // The gift is chosen on page 1, but page 0 is showing when the send runs.
        view<ViewPager>(R.id.vp_pack).currentItem = 1
        click(R.id.ll_send_all)
        item(1, 1, 0).performClick()   // id 9, 30 in stock
        pickNumber("10")
        view<ViewPager>(R.id.vp_pack).currentItem = 0
        click(R.id.tv_send)
        waitUntil { events.size == 2 }

        // Stock 30 − 10 × 2 receivers leaves x10 on page 1. Page 0's x50 is expected to stay
        // unchanged.
        assertEquals(listOf("send 9 A 1 10", "send 9 B 2 10"), events)
        assertEquals("x10", item(1, 1, 0).findViewById<TextView>(R.id.tv_gift_number).text.toString())
        assertEquals("x50", item(1, 0, 0).findViewById<TextView>(R.id.tv_gift_number).text.toString())
    }

    @Test
    fun choosingAGiftHighlightsItOnEveryPageAndPayAsksTheHost() {
        roomChanged(0, "")
        // Only one gift is expected to stay selected across all pages of a tab.
        item(0, 0, 2).performClick()
        assertTrue(item(0, 0, 2).isSelected)

        item(0, 1, 0).performClick()
        assertTrue(item(0, 1, 0).isSelected)
        assertFalse(item(0, 0, 2).isSelected)

        // The pay button is expected only to call the host's onPay.
        click(R.id.tv_pay)
        assertEquals(listOf("pay"), events)
    }
}
