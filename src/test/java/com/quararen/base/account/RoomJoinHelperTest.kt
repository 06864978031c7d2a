/*
 * Tests the checks RoomJoinHelper makes before a room screen opens, with AudioRoomManager used to
 * put the user in a room beforehand. setUp gives each test a fresh activity, an empty route list,
 * the record-audio permission and a signed-in user with a phone; tearDown closes any room that was
 * joined. openedRoom reads the room id whichever way the room screen was asked for, and consumes
 * it, so a later call returns null unless a new open happened. The cases are a plain join, the
 * refusals, phone binding, and a host switching rooms, who must confirm a dialog before the old
 * room closes.
 */
package com.quararen.base.account

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.hapi.asbroom.RoomStatus
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.LoginModel
import com.quararen.base.been.UserInfo
import com.quararen.base.util.VerifyUtils
import com.quararen.prouter.ARouterHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RoomJoinHelperTest {
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // lostRoutes belongs to ARouterHelper, not to the test instance, so it is cleared to keep
        // earlier tests' routes out of openedRoom and last().
        ARouterHelper.lostRoutes.clear()
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        UserSession.setLoginModel(LoginModel().apply { uid = "7"; loginToken = "t7" })
        UserSession.setUserInfo(UserInfo().apply { user_id = "7"; mobile = "13800000000" })
    }

    @After
    fun tearDown() {
        // Closing the room keeps a room joined by enter() from leaking into the next test's
        // already-in-room checks.
        AudioRoomManager.closeRoom()
    }

    /**
     * Joins through AudioRoomManager directly, without going through RoomJoinHelper, to set up the
     * state a later join must react to. host selects whether the user joins as the room's host.
     */
    private fun enter(roomId: String, roomType: Int = 0, host: Boolean = false) =
        AudioRoomManager.joinRoom(ChatRoomInfo().apply { room_id = roomId; room_type = roomType }, host)

    private fun toast(): String? {
        // Toasts are posted through the main looper, so it is idled before the latest toast is
        // read.
        ShadowLooper.idleMainLooper()
        return ShadowToast.getTextOfLatestToast()
    }

    /** The room id the room screen was asked to open with, null when it was not asked for. */
    private fun openedRoom(): String? {
        shadowOf(activity).nextStartedActivity?.let { return it.getStringExtra("curRoomInfo") }
        // Only the last matching route is removed, so the other recorded routes remain for
        // assertions that use last().
        val i = ARouterHelper.lostRoutes.indexOfLast { it.path == "/liveroom/LiverLiveRoomActivity" }
        return if (i < 0) null else ARouterHelper.lostRoutes.removeAt(i).extras.getString("curRoomInfo")
    }

    private fun confirmLatestDialog(): AlertDialog {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Confirm is the positive button. Idling afterwards runs the work the click posts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        return dialog
    }

    @Test
    fun joinOpensTheRoomScreenWithTheRoomId() {
        RoomJoinHelper.joinRoom(activity, "1002")
        assertEquals("1002", openedRoom())
    }

    @Test
    fun refusalsAndTheAlreadyInRoomTip() {
        // With the permission denied, nothing opens and no toast shows, so this refusal is silent.
        shadowOf(activity.application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        RoomJoinHelper.joinRoom(activity, "1002")
        assertNull(openedRoom())
        assertNull(toast())
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)

        // Without a session the join is refused with a toast asking the user to log in again, and
        // nothing opens.
        UserSession.clearSession()
        RoomJoinHelper.joinRoom(activity, "1002")
        assertEquals("个人信息异常，请重新登录", toast())
        assertNull(openedRoom())

        UserSession.setUserInfo(UserInfo().apply { user_id = "7"; mobile = "13800000000" })
        // Already being in room 1002 makes a second join of 1002 show a tip and open nothing.
        enter("1002")
        RoomJoinHelper.joinRoom(activity, "1002")
        assertEquals("您已在该房间", toast())
        assertNull(openedRoom())

        // Once the room is minimized, joinRoomIntercepted with true neither opens the screen nor
        // changes the minimized status.
        AudioRoomManager.minimize()
        RoomJoinHelper.joinRoomIntercepted(activity, "1002", true)
        assertEquals(RoomStatus.status_min_window, AudioRoomManager.getRoomStatus())
        assertNull(openedRoom())
        // Without the intercept flag the minimized room's screen opens again.
        RoomJoinHelper.joinRoom(activity, "1002")
        assertEquals("1002", openedRoom())
    }

    @Test
    fun phoneVerificationAsksToBindAPhone() {
        // The need-phone-verify flag together with an empty mobile makes the join ask to bind a
        // phone. Confirming routes to the bind screen, and the room is never opened.
        activity.getSharedPreferences(VerifyUtils.PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(VerifyUtils.KEY_NEED_PHONE_VERIFY, true).commit()
        UserSession.setUserInfo(UserInfo().apply { user_id = "7"; mobile = "" })
        RoomJoinHelper.joinRoom(activity, "1002")
        confirmLatestDialog()
        assertEquals("/userCenter/bindPhone", ARouterHelper.lostRoutes.last().path)
        assertNull(openedRoom())
    }

    @Test
    fun aHostSwitchingRoomsConfirmsAndTheOldRoomCloses() {
        // As host of a room with room_type 1, the switch goes through without a dialog. As host of
        // a room_type 0 room, the join waits for confirmation, then clears the old session and
        // only then opens the new room.
        enter("1001", roomType = 1, host = true)
        RoomJoinHelper.joinRoom(activity, "1002")
        assertEquals("1002", openedRoom())

        enter("1001", roomType = 0, host = true)
        RoomJoinHelper.joinRoom(activity, "1002")
        assertNull(openedRoom())
        confirmLatestDialog()
        assertNull(AudioRoomManager.getRoomSession())
        assertEquals("1002", openedRoom())
    }
}
