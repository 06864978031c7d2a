/*
 * Tests MineFragment hosted in a bare FragmentActivity and signed in as one of the stub users
 * 10001, 10002 or 10003. Tests change the stub back end's UserState under its lock so that the
 * server's answers differ. openTab normally waits for the user name, so server data has arrived
 * before any assert. Dialogs are found by tag in the fragment's child manager, and routes with no
 * screen are read from ARouterHelper.lostRoutes. The default time zone is restored after each test
 * because one test changes it.
 */
package com.quararen.user

import android.Manifest
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quararen.base.config.AppConfig
import com.quararen.base.web.WebActivity
import com.quararen.prouter.ARouterHelper
import com.quararen.stubserver.UserState
import com.quararen.testing.StubServerTest
import com.quararen.user.home.UserHomepageActivity
import com.tongzhuo.voice.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class MineFragmentTest : StubServerTest() {
    /**
     * JUnit builds a new instance for each test, so this holds the zone from before that test.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** Hosts the tab as the main screen does, signed in as [uid], and waits for the user to load. */
    private fun openTab(uid: String, newUser: Boolean = true, wait: Boolean = true): MineFragment {
        signIn(uid)
        // Defaults to true, and tests that expect the teen-mode or sign-in dialogs pass false.
        AppConfig.setNewUser(newUser)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MineFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // With wait false it returns at once, so entries can be checked before the user has
        // loaded.
        if (wait) waitFor { fragment.text(R.id.tv_user_name).isNotEmpty() }
        return fragment
    }

    private fun MineFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun MineFragment.visible(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE
    private fun MineFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()
    /**
     * Null when the child fragment manager holds no fragment with that tag.
     */
    private fun MineFragment.dialog(name: String) = childFragmentManager.findFragmentByTag(name) as DialogFragment?
    private fun lastRoute() = ARouterHelper.lostRoutes.last()

    @Test
    fun theTabShowsTheUserAndPullToRefreshReloadsIt() {
        val tab = openTab("10001")
        assertEquals("晴天", tab.text(R.id.tv_user_name))
        assertEquals("ID:8888", tab.text(R.id.tv_user_id))
        assertEquals("1", tab.text(R.id.tv_fans_nub))
        assertEquals("0", tab.text(R.id.tv_follow_nub))
        // User 10001 shows these three entries, while user 10002 shows none of them, as checked at
        // the end.
        assertTrue(tab.visible(R.id.iv_liang) && tab.visible(R.id.anchor_center_tv) && tab.visible(R.id.tv_my_profit))
        assertNull(tab.dialog("AdolescentModelDialog"))

        // User 10003 now follows 10001 on the server, so a reload should raise the fan count from
        // 1 to 2.
        synchronized(UserState) { UserState.follows.getOrPut("10003") { HashSet() }.add("10001") }
        val swipe = tab.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_content)
        swipe.isRefreshing = true
        // SwipeRefreshLayout keeps its listener private, so it is read by reflection and called as
        // a pull would. The wait ends once the tab stops the spinner.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { !swipe.isRefreshing }
        assertEquals("2", tab.text(R.id.tv_fans_nub))

        val other = openTab("10002")
        assertFalse(other.visible(R.id.iv_liang) || other.visible(R.id.anchor_center_tv) || other.visible(R.id.tv_my_profit))
    }

    @Test
    fun teenModeRemindsOnceADayAndItsPasswordGuardsTheRestrictedHours() {
        // With the day's mark reset to 0, the first open shows the teen-mode dialog and marks
        // today, so a second open on the same day shows none.
        AppConfig.setYoungModelShowToday(0)
        assertTrue(openTab("10003", newUser = false).dialog("AdolescentModelDialog")!!.isAdded)
        assertNull(openTab("10003", newUser = false).dialog("AdolescentModelDialog"))

        // A time zone where it is now 23:00, inside the restricted hours.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // Sets local time to 23:00. For example, with a UTC hour of 5, (23 - 5 + 36) % 24 - 12 = 6
        // - 12 = -6, and GMT-6 gives 23:00. The +36 keeps the remainder positive, and the -12
        // keeps the offset between GMT-12 and GMT+11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", (23 - utc + 36) % 24 - 12)))
        val tab = openTab("10002", newUser = false)
        // User 10002 has a teen-mode password on the server, so inside the restricted hours the
        // tab asks for it at once.
        val input = tab.dialog("AdolescentModelInputDialog")!!
        val password = input.requireView().findViewById<EditText>(R.id.et_password)
        // A wrong password keeps the dialog up and shows an error toast. The 1234 below is the one
        // the stub accepts.
        password.setText("0000")
        input.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertTrue(input.isAdded)
        password.setText("1234")
        input.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { !input.isAdded }
        // The mode ends at 0 both in the local setting and in the server's young_pwd.
        assertEquals(0, AppConfig.getYoungModelSetting())
        assertEquals(0, UserState.user("10002")["young_pwd"].asInt)

        // With young_pwd set to 1 again, the next open asks once more, and cancel finishes the
        // hosting activity.
        synchronized(UserState) { UserState.user("10002").addProperty("young_pwd", 1) }
        val again = openTab("10002", newUser = false)
        again.dialog("AdolescentModelInputDialog")!!.requireView().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(again.requireActivity().isFinishing)
    }

    @Test
    fun signInCardShowsForTodaysOpenEntryOnceADay() {
        // Reset to 0 so today's card is due. Showing it stores a day mark above 0, and the next
        // open shows no card.
        AppConfig.setSignInDialogShowToday(0)
        val tab = openTab("10001", newUser = false)
        waitFor { tab.dialog("SignInDialog") != null }
        assertTrue(AppConfig.getSignInDialogShowToday() > 0)
        val next = openTab("10001", newUser = false)
        // A single idle lets any pending card appear before checking that none does.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(next.dialog("SignInDialog"))
    }

    /** The device's geocoder: every place is in Chengdu. */
    @Implements(Geocoder::class)
    class ChengduGeocoder {
        @Implementation
        protected fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
            listOf(Address(Locale.CHINA).apply { locality = "成都" })
    }

    @Test
    @Config(shadows = [ChengduGeocoder::class])
    fun aUserWithoutCitySavesTheDevicesCity() {
        val app = RuntimeEnvironment.getApplication()
        // The permission, an enabled network provider and a last known fix let the tab get a
        // place. The shadow turns it into the city, and the wait ends once the stub stores it for
        // 10003.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 30.66; longitude = 104.06; time = 1 })
        openTab("10003")
        waitFor { synchronized(UserState) { UserState.user("10003")["city"].asString } == "成都" }
    }

    @Test
    fun entriesOpenTheirRoutesAndPagesOnceTheUserIsLoaded() {
        // Before the user loads, copying shows no toast, while settings still opens its route with
        // an empty family-entry extra.
        val early = openTab("10001", wait = false)
        early.click(R.id.id_copy_tv)
        early.click(R.id.setting_tv)
        assertEquals("/userCenter/setting", lastRoute().path)
        assertEquals("", lastRoute().extras.getString("familyEntryQq"))
        assertNull(ShadowToast.getTextOfLatestToast())

        val tab = openTab("10001")
        // Each entry is clicked in turn and must ask for its own path. None of these has a screen,
        // so each lands in lostRoutes.
        val routes = mapOf(R.id.tv_my_profit to "/income/balance", R.id.rl_level to "/userCenter/level",
            R.id.rl_family_level to "/userCenter/dress", R.id.rl_gift_history to "/userCenter/giftHistory")
        routes.forEach { (id, path) -> tab.click(id); assertEquals(path, lastRoute().path) }
        tab.click(R.id.iv_noble_center)
        // The noble entry passes rankId 3.
        assertEquals(3, lastRoute().extras.getInt("rankId"))
        tab.click(R.id.rl_follow)
        assertEquals("/userCenter/friend", lastRoute().path)
        // The default true shows that isSelectFans really was set to false.
        assertFalse(lastRoute().extras.getBoolean("isSelectFans", true))

        val shadow = shadowOf(tab.requireActivity())
        tab.click(R.id.sign_in_tv)
        // The welfare page opens in WebActivity with the session token appended, which is signIn's
        // default token-10001.
        assertEquals("https://example.com/welfare?token=token-10001", shadow.nextStartedActivity.getStringExtra(WebActivity.EXTRA_URL))
        tab.click(R.id.rl_user_information)
        assertEquals(UserHomepageActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        // Copying puts the ID on the clipboard without the prefix the view shows.
        tab.click(R.id.id_copy_tv)
        val clip = tab.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("8888", clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("ID复制成功", ShadowToast.getTextOfLatestToast())
        // Customer service only shows a toast naming the user and the uid.
        tab.click(R.id.customer_service_tv)
        assertEquals("在线客服未接入：晴天(10001)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun openingARoomFollowsTheIdentityStatus() {
        // For 10002 the entry first shows a dialog, and confirming asks for the identity
        // authentication route.
        openTab("10002").click(R.id.open_broadcasting_station_tv)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("/userCenter/identityAuthentication", lastRoute().path)

        // For 10003 the server's answer is that the identity check is still pending, shown as the
        // toast the wait matches.
        openTab("10003").click(R.id.open_broadcasting_station_tv)
        waitFor { ShadowToast.getTextOfLatestToast() == "您的身份证信息还在审核中..." }

        // With room_id "0" on the server, 10001's click goes straight to the create-room route
        // with type 0, with no wait needed.
        synchronized(UserState) { UserState.user("10001").addProperty("room_id", "0") }
        openTab("10001").click(R.id.open_broadcasting_station_tv)
        assertEquals("/liveroom/createRoom", lastRoute().path)
        assertEquals(0, lastRoute().extras.getInt("type", -1))
    }
}
