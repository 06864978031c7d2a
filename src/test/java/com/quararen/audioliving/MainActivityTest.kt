/*
 * Drives MainActivity under Robolectric against the stub server and the chat host, checking the
 * three-tab pager and bottom bar, a failed user load, the extras a splash advert passes in, the
 * once-a-day frozen-diamond dialog and the new-user flow, the back key, group broadcasts and
 * unread badges, and the floating window left by a minimized room. Each test signs in and then
 * opens the screen through start, which records every controller. tearDown can then destroy any
 * screen still alive and close the audio room. setUp resets the chat host, clears the new-user
 * flag and grants the microphone before any screen starts, so each test begins from the same
 * state.
 */
package com.quararen.audioliving

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.hapi.asbroom.RoomStatus
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.imuxuan.floatingview.FloatingView
import com.quararen.audioliving.dialog.UnlockDiamondsDialog
import com.quararen.audioliving.fragment.HomeFragment
import com.quararen.base.account.LoginManager
import com.quararen.base.account.UserSession
import com.quararen.base.been.LoginModel
import com.quararen.base.been.UserInfo
import com.quararen.base.config.AppConfig
import com.quararen.base.service.ChatService
import com.quararen.base.web.WebActivity
import com.quararen.c2cmsg.conversation.ConversationFragment
import com.quararen.living.RoomActivity
import com.quararen.prouter.ARouterHelper
import com.quararen.stubchat.ChatHost
import com.quararen.testing.StubServerTest
import com.quararen.user.MineFragment
import com.quararen.user.NewUserGiftPackDialog
import com.quararen.user.PerfectPersonInfoActivity
import com.tongzhuo.voice.R
import kotlinx.android.synthetic.main.activity_main.main_bottom
import kotlinx.android.synthetic.main.activity_main.main_vp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : StubServerTest() {
    /**
     * A getter, so each use reads whatever application Robolectric holds at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ChatHost.reset()
        // New-user stays off unless a test turns it on, as the gift-pack test does.
        AppConfig.setNewUser(false)
        // Granted before any screen starts, so the room screens opened by the tests never meet a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    /**
     * Every controller that start builds, kept so tearDown can reach screens a test never closed
     * itself.
     */
    private val started = ArrayList<ActivityController<MainActivity>>()

    /** Main screens left open would go on following the room and the chat in the tests after this one. */
    @After
    fun tearDown() {
        // Some tests finish or destroy a screen themselves; the isDestroyed filter skips those, so
        // each controller is torn down at most once.
        started.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // Runs after the screens are gone, so no room session carries into the next test.
        AudioRoomManager.closeRoom()
    }

    /**
     * setup() takes the screen through create, start and resume; the controller is returned so
     * callers can pause, resume or destroy it later.
     */
    private fun start(extras: Intent.() -> Unit = {}) =
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).apply(extras)).setup()
            .also { started.add(it) }

    /**
     * Signs in and also stores a user record under the same uid, for tests that need the profile
     * present and not just a login.
     */
    private fun signInWithInfo(uid: String) {
        signIn(uid)
        UserSession.setUserInfo(UserInfo().apply { user_id = uid; mobile = "13800000000" })
    }

    /**
     * Peeking leaves the queue alone while waiting; nextStartedActivity then removes the entry, so
     * each call yields a start not yet seen.
     */
    private fun nextScreen(): Intent? {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun theThreeTabsShowTheirPagesAndTapsAndSwipesAgree() {
        signInWithInfo("10003")
        val activity = start().get()
        // The pager's positions 0, 1 and 2 hold home, conversations and mine, and the bottom bar's
        // children follow the same order.
        val pages = activity.main_vp.adapter as FragmentPagerAdapter
        assertTrue(pages.getItem(0) is HomeFragment)
        assertTrue(pages.getItem(1) is ConversationFragment)
        assertTrue(pages.getItem(2) is MineFragment)
        fun title(i: Int) = activity.main_bottom.getChildAt(i).findViewById<TextView>(R.id.item_title)
        // The titles read Party, Messages and Mine.
        assertEquals(listOf("派对", "消息", "我的"), (0..2).map { title(it).text.toString() })

        // A tap on the third tab must move the pager there and give only that title the checked
        // color.
        activity.main_bottom.getChildAt(2).performClick()
        assertEquals(2, activity.main_vp.currentItem)
        val checked = title(2).currentTextColor
        assertTrue(title(0).currentTextColor != checked)
        // Setting the pager directly, as a swipe would, must move the checked color to tab 1 and
        // off tab 2, so the bar follows the pager in both directions.
        activity.main_vp.currentItem = 1
        assertEquals(checked, title(1).currentTextColor)
        assertTrue(title(2).currentTextColor != checked)
    }

    @Test
    fun aUserLoadTheServerRefusesLeavesTheScreenAndItsTabsRunning() {
        // An empty token, so the user loads the stub server answers here fail.
        signIn("10003", token = "")
        val main = start()
        val activity = main.get()
        var failed = 0
        // A failed load shows up as a null value on the user LiveData; each one is counted.
        activity.userVm.userLiveData.observeForever { if (it == null) failed++ }
        // Opening the mine tab puts its pull-to-refresh into the view tree.
        activity.main_bottom.getChildAt(2).performClick()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_content)
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly instead of faking a pull gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { failed >= 1 }
        // A pause and resume triggers another load, which must fail a second time without harm.
        main.pause().resume()
        Thread.sleep(500)
        waitFor { failed >= 2 }
        // After both failures the pager is still on the mine tab, so a failed load neither closes
        // the screen nor resets the tab.
        assertEquals(2, activity.main_vp.currentItem)
    }

    @Test
    fun theHomepagesPartyButtonShowsThePartyRooms() {
        signInWithInfo("10003")
        val activity = start().get()
        val content = activity.findViewById<ViewPager>(R.id.content_vp)
        // The home page's inner pager is moved off its first page first, so the party button has
        // something to undo.
        content.currentItem = 1
        activity.findViewById<View>(R.id.ll_party_btn).performClick()
        // The party button returns both the main pager and the inner pager to their first pages.
        assertEquals(0, activity.main_vp.currentItem)
        assertEquals(0, content.currentItem)
    }

    @Test
    fun theSplashAdvertExtrasJoinTheRoomOrOpenThePage() {
        signInWithInfo("10003")
        // jumpType 1 with a roomId makes the screen open the room, passing the id to RoomActivity
        // as curRoomInfo.
        start { putExtra("jumpType", 1); putExtra("roomId", "2002") }
        val room = nextScreen()!!
        assertEquals(RoomActivity::class.java.name, room.component!!.className)
        assertEquals("2002", room.getStringExtra("curRoomInfo"))

        // jumpType 2 opens the web page; the check matches only the extra values, not the keys
        // WebActivity reads them under.
        start { putExtra("jumpType", 2); putExtra("webUrl", "http://127.0.0.1/a"); putExtra("webTitle", "活动") }
        val web = nextScreen()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.extras!!.keySet().map { web.extras!!.get(it) }.containsAll(listOf("http://127.0.0.1/a", "活动")))
    }

    @Test
    fun frozenDiamondsOnceADayAndANewUsersGiftPackAndProfile() {
        // 10002 is an account with frozen diamonds in the stub data, which is what brings up the
        // unlock dialog.
        signIn("10002")
        val first = start().get()
        waitFor { first.supportFragmentManager.fragments.any { it is UnlockDiamondsDialog } }
        // A second screen on the same day, with a second passed and the main looper drained, must
        // not show the dialog again.
        val second = start().get()
        Thread.sleep(1000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(second.supportFragmentManager.fragments.none { it is UnlockDiamondsDialog })

        AppConfig.setNewUser(true)
        // The last-shown time is zeroed so the once-a-day rule cannot be what hides the unlock
        // dialog below; its absence comes from the new-user path showing the gift pack.
        AppConfig.setFrozenDiamondsShowMills(0)
        signIn("10003")
        val controller = start()
        waitFor { controller.get().supportFragmentManager.fragments.any { it is NewUserGiftPackDialog } }
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is UnlockDiamondsDialog })
        assertEquals(PerfectPersonInfoActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        // The profile screen is started again on resume, not only on first start.
        controller.pause().resume()
        assertEquals(PerfectPersonInfoActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun backAsksInARoomElseTheSecondPressWithinThreeSecondsExits() {
        signInWithInfo("10003")
        val activity = start().get()
        // Outside a room, the first back press only shows the press-again-to-exit toast and keeps
        // the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // A second press within the time window finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)

        // A fresh main screen, because the first one is finishing.
        val inRoom = start().get()
        // Joining room 2002 through RoomActivity; the wait holds until the room manager reports a
        // session.
        Robolectric.buildActivity(RoomActivity::class.java, Intent(app, RoomActivity::class.java).putExtra("curRoomInfo", "2002")).setup()
        waitFor { AudioRoomManager.getRoomSession() != null }
        // With a session open, back asks whether to leave the chat instead of counting presses,
        // and confirming must end the session.
        inRoom.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("您当前还在聊天，是否退出", shadowOf(ask).message.toString())
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(AudioRoomManager.getRoomSession())
    }

    @Test
    fun broadcastsAreStoredABanSignsOutAndTextsRaiseTheBadge() {
        signInWithInfo("10003")
        val activity = start().get()
        // The group that server broadcasts arrive on; each message is JSON keyed by an action
        // code.
        val group = "@TGS#bTE3MI7FP"
        ChatHost.sendToGroup("server", group, """{"action":3,"type":1}""")
        ChatHost.sendToGroup("server", group, """{"action":4}""")
        // An action 5 that names another user must leave this session signed in.
        ChatHost.sendToGroup("server", group, """{"action":5,"toUserInfo":{"user_id":"10001"}}""")
        waitFor { AppConfig.getFullGifts().isNotEmpty() }
        assertEquals(1, AppConfig.getTopMsg()!!.type)
        assertEquals(1, AppConfig.getBroadcastMsgs().size)
        assertEquals("10003", UserSession.getUid())

        // A direct text from 10001 must raise the messages tab's unread badge to 1.
        ChatHost.sendToUser("10001", "10003", "你好")
        val badge = activity.main_bottom.getChildAt(1).findViewById<TextView>(R.id.item_badge)
        waitFor { badge.text == "1" }

        // An action 5 naming the signed-in user clears the session and asks the router for the
        // login path, which shows up among the lost routes.
        ChatHost.sendToGroup("server", group, """{"action":5,"toUserInfo":{"user_id":"10003"}}""")
        waitFor { UserSession.getUid() == "" }
        assertEquals("/login/login", ARouterHelper.lostRoutes.last().path)
    }

    @Test
    fun theRoomsStateMovesTheFloatingWindowTheServiceAndTheChat() {
        signInWithInfo("10003")
        val main = start()
        // The chat service is created directly so its foreground state can be checked afterwards.
        val service = Robolectric.buildService(ChatService::class.java).create().get()
        val room = Robolectric.buildActivity(RoomActivity::class.java, Intent(app, RoomActivity::class.java).putExtra("curRoomInfo", "2002")).setup()
        waitFor { AudioRoomManager.getRoomSession() != null }
        // Back in the room minimizes it: the session stays open and the resumed main screen shows
        // the floating window.
        room.get().onBackPressed()
        room.pause().stop().destroy()
        main.resume()
        val window = FloatingView.get().view
        assertEquals("888", window.findViewById<TextView>(R.id.chatting_room_id).text.toString())
        // Tapping the window reopens RoomActivity.
        window.performClick()
        assertEquals(RoomActivity::class.java.name, nextScreen()!!.component!!.className)

        // The window's close button ends the room session, while the chat service stays in the
        // foreground.
        window.findViewById<android.view.View>(R.id.close_btn).performClick()
        assertNull(AudioRoomManager.getRoomSession())
        assertTrue(shadowOf(service).lastForegroundNotification != null && !shadowOf(service).isForegroundStopped)

        // A login with a different token counts as a login change, and the room status must be
        // back at default.
        UserSession.setLoginModel(LoginModel().apply { uid = "10003"; loginToken = "other" })
        assertEquals(RoomStatus.status_default, AudioRoomManager.getRoomStatus())
        main.pause().stop().destroy()
        // Sent after the main screen is destroyed; the full-gift list staying empty shows the
        // group message was not handled.
        ChatHost.sendToGroup("server", "@TGS#bTE3MI7FP", """{"action":4}""")
        ChatHost.sendToUser("10001", "10003", "你好")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(AppConfig.getFullGifts().isEmpty())
        // The destroyed screen is no longer told of unread counts or login changes.
        assertEquals(View.GONE, main.get().main_bottom.getChildAt(1).findViewById<View>(R.id.item_badge).visibility)
        assertFalse(main.get() in LoginManager.listeners())
    }
}
