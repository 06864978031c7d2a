/*
 * Starts SplashActivity from the launcher intent against the stub login server and checks what it
 * does before handing over: asking permissions one at a time, logging in by device or using a
 * stored login, showing and counting down an advert, and routing to main or login. collectRoutes
 * merges screens that really started, mapped to router paths through screens, with paths the
 * router reported lost. routedTo can therefore wait for a path however it was reached. setUp
 * installs the login API and empties the lost-route list, while routes itself is cleared only by
 * the tests that launch more than once.
 */
package com.quararen.audioliving

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.quararen.base.account.UserSession
import com.quararen.base.config.AppConfig
import com.quararen.base.util.DeviceInfo
import com.quararen.prouter.ARouterHelper
import com.quararen.stubserver.LoginState
import com.quararen.stubserver.ApiError
import com.quararen.stubserver.StubServer
import com.quararen.stubserver.loginApi
import com.quararen.testing.StubServerTest
import com.quararen.switchenv.SwitchEnvDialog
import com.quararen.ut.debug.DebugFlags
import kotlinx.android.synthetic.main.activity_splash.iv_content
import kotlinx.android.synthetic.main.activity_splash.rootView
import kotlinx.android.synthetic.main.activity_splash.tv_count_down
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class SplashActivityTest : StubServerTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every permission the splash may ask for; launch grants all of them unless told not to, which
     * lets the splash skip asking.
     */
    private val perms = arrayOf(
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO
    )

    /**
     * Extra keys under which the system's permission request carries the names asked for and the
     * results returned.
     */
    private val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    private val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"

    @Before
    fun setUp() {
        loginApi()
        ARouterHelper.lostRoutes.clear()
    }

    /** The routes the splash asked for, in order: a screen of this build that opened, or a path reported lost. */
    private val routes = mutableListOf<Pair<String, Bundle?>>()
    /**
     * Maps a started screen's class to the path the router would use for it, so opened screens and
     * lost routes compare as paths.
     */
    private val screens = mapOf("com.quararen.audioliving.MainActivity" to "/app/main")

    private fun collectRoutes(): List<Pair<String, Bundle?>> {
        while (true) {
            // Drains the queue of started activities; a screen missing from the map is recorded as
            // the text of its intent.
            val opened = shadowOf(app).nextStartedActivity ?: break
            routes += (screens[opened.component?.className] ?: "$opened") to opened.extras
        }
        ARouterHelper.lostRoutes.forEach { routes += it.path to it.extras }
        // Lost routes are moved over and cleared, so repeated calls count each one only once.
        ARouterHelper.lostRoutes.clear()
        // routes only grows, so this is every route since the last clear, not just the new ones.
        return routes
    }

    /** Waits until the router is asked for [path]; gives that route's extras. */
    private fun routedTo(path: String): Bundle? {
        waitFor { collectRoutes().lastOrNull()?.first == path }
        return routes.last().second
    }

    private fun launch(grant: Boolean = true): SplashActivity {
        if (grant) shadowOf(app).grantPermissions(*perms)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** Answers the system's permission request as the user does; gives the permissions it asked for. */
    private fun answer(splash: SplashActivity, allow: Boolean): List<String> {
        // The splash's permission request appears as a started activity that carries the names
        // asked for.
        val request = shadowOf(splash).nextStartedActivity
        val names = request.getStringArrayExtra(NAMES)!!
        val results = IntArray(names.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // Returns the same answer for every name, as the system's result intent would.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(NAMES, names).putExtra(RESULTS, results))
        return names.toList()
    }

    /**
     * A room_id of 0 makes a web advert, and any other id makes a room advert.
     */
    private fun advert(roomId: Int) = mapOf<String, Any>("room_id" to roomId, "title" to "guide", "url" to "https://example.com/g", "img" to "img/test.png")

    @Test
    fun firstStartAsksEachPermissionInTurnThenLogsInByDevice() {
        LoginState.adverts.clear()
        val splash = launch(grant = false)
        // Each request asks for one permission, and answering it brings on the next.
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), answer(splash, allow = true))
        // A denial ends the asking too, and the splash goes on.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), answer(splash, allow = false))

        routedTo("/app/main")
        // The uid comes from the stub's device login for this device's id, and the account is
        // marked new.
        assertEquals(LoginState.byDevice[DeviceInfo.getDeviceId(app)]!!["uid"], UserSession.getUid())
        assertTrue(AppConfig.isNewUser())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aFailedLoginAsksForTheLoginScreen() {
        LoginState.adverts.clear()
        // Every login call fails with a 500.
        StubServer.handle("user/login") { throw ApiError(500, "login failed") }
        launch()
        routedTo("/login/login")
        assertNull(UserSession.getLoginModel())
    }

    @Test
    fun theAdvertShowsAndCountsDownThenTheSplashRoutes() {
        val splash = launch()
        waitFor { splash.tv_count_down.visibility == View.VISIBLE }
        val shown = mutableListOf(splash.tv_count_down.text.toString())
        repeat(2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            shown += splash.tv_count_down.text.toString()
        }
        // The countdown reads 2, 1, 0 one second apart and routes nowhere before the next second
        // passes.
        assertEquals(listOf("2", "1", "0"), shown)
        assertTrue(collectRoutes().isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        routedTo("/app/main")
        waitFor { splash.iv_content.drawable != null }
    }

    @Test
    fun tappingTheCountdownRoutesAtOnce() {
        val splash = launch()
        waitFor { splash.tv_count_down.visibility == View.VISIBLE }
        splash.tv_count_down.performClick()
        routedTo("/app/main")
    }

    @Test
    fun tappingTheAdvertOpensTheRoomOrTheWebPageAndStopsTheCountdown() {
        signIn("5")
        // Room 12 tests the room advert and 0 the web advert; each round clears the adverts and
        // routes first.
        for (roomId in listOf(12, 0)) {
            LoginState.adverts.clear()
            LoginState.adverts += advert(roomId)
            routes.clear()
            val splash = launch()
            waitFor { splash.tv_count_down.visibility == View.VISIBLE }
            splash.iv_content.performClick()
            val extras = routedTo("/app/main")!!
            if (roomId != 0) {
                assertEquals(1, extras.getInt("jumpType"))
                assertEquals("12", extras.getString("roomId"))
            } else {
                assertEquals(2, extras.getInt("jumpType"))
                assertEquals("guide", extras.getString("webTitle"))
                assertEquals("https://example.com/g", extras.getString("webUrl"))
            }
            // Four more seconds bring no second route, so the tap stopped the countdown's own
            // routing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            assertEquals(1, collectRoutes().size)
        }
    }

    @Test
    fun aStoredLoginGoesToMainOnlineWithoutLoggingInAndOfflineDecidesAlone() {
        LoginState.adverts.clear()
        signIn("5")
        launch()
        // With a stored login the splash goes to main; the empty byDevice map at the end shows no
        // device login happened.
        routedTo("/app/main")

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the stored login alone decides; this stays in force for the last
        // launch.
        shadowOf(cm).setActiveNetworkInfo(null)
        routes.clear()
        launch()
        routedTo("/app/main")

        UserSession.clearSession()
        launch()
        routedTo("/login/login")
        assertTrue(LoginState.byDevice.isEmpty())
    }

    @Test
    fun theEnvironmentSwitchOpensOnALongPressOnlyInDebugBuilds() {
        val splash = launch()
        // The long press is consumed even outside debug builds, but only opens a dialog in debug.
        assertTrue(splash.rootView.performLongClick())
        assertNull(ShadowDialog.getLatestDialog())
        DebugFlags.isDebug = true
        try {
            assertTrue(splash.rootView.performLongClick())
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog is SwitchEnvDialog && dialog.isShowing)
        } finally {
            // Restored so later tests see the non-debug behaviour.
            DebugFlags.isDebug = false
        }
    }

    @Test
    fun aSecondLauncherStartOfAnExistingTaskClosesTheDuplicate() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val controller = Robolectric.buildActivity(SplashActivity::class.java, intent)
        // Not the task root while started from the launcher: the splash finishes in onCreate
        // without asking any permission.
        shadowOf(controller.get()).setIsTaskRoot(false)
        val splash = controller.create().get()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).lastRequestedPermission)
    }
}
