/*
 * Drives RoomActivity against the stub back end, with a RoomMonitor that logs each
 * AudioRoomManager callback as a string. Setup signs in user 10003, grants the microphone
 * permission and adds the monitor. Teardown closes any room and removes the monitor, so each test
 * starts with no session. Tests open the screen with a room id in the curRoomInfo extra. They then
 * wait on the server's member sets and on AudioRoomManager's status to see joins, minimizing,
 * resumes and exits.
 */
package com.quararen.living

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.hapi.asbroom.RoomMonitor
import com.hapi.asbroom.RoomSession
import com.hapi.asbroom.RoomStatus
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.quararen.base.account.UserSession
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.MsgType
import com.quararen.living.dialog.RoomClosedDialog
import com.quararen.prouter.ARouterHelper
import com.quararen.stubchat.ChatHost
import com.quararen.stubserver.roomMembers
import com.quararen.testing.StubServerTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RoomActivityTest : StubServerTest() {
    /**
     * Callback names in arrival order, compared as whole lists.
     */
    private val events = ArrayList<String>()
    private val monitor = object : RoomMonitor {
        override fun onMinimizeWindow() { events.add("min") }
        override fun onCloseRoom() { events.add("close") }
        override fun onResumeFromMin(roomSession: RoomSession) { events.add("resume " + roomSession.roomId) }
        // Entering logs "enter" with the room id, while a return from the minimized state logs
        // "resume" instead.
        override fun onRoomSessionChange(roomSession: RoomSession) { events.add("enter " + roomSession.roomId) }
    }

    @Before
    fun setUp() {
        ChatHost.reset()
        signIn("10003")
        UserSession.setUserInfo(UserInfo().apply { user_id = "10003"; mobile = "13800000000" })
        // Granted up front, so the room screens open with the microphone already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AudioRoomManager.addMonitor(monitor)
    }

    @After
    fun tearDown() {
        // Closed here so that no room session carries into the next test.
        AudioRoomManager.closeRoom()
        AudioRoomManager.removeMonitor(monitor)
    }

    /**
     * setup runs the activity to resumed, but the join finishes later, so tests wait for a
     * session.
     */
    private fun open(roomId: String) = Robolectric.buildActivity(RoomActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), RoomActivity::class.java).putExtra("curRoomInfo", roomId)).setup()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theRoomShowsItsHostAndBackMinimizesIt() {
        val controller = open("2002")
        val activity = controller.get()
        waitFor { AudioRoomManager.getRoomSession() != null }
        val room = activity.window.decorView
        assertEquals("小鹿", room.text(R.id.room_host_name))
        // The number text is a fixed prefix followed by the host's room number 888, and it has an
        // icon on its left.
        assertEquals("房间号 888", room.text(R.id.room_number))
        assertNotNull(room.findViewById<TextView>(R.id.room_number).compoundDrawables[0])
        assertEquals(setOf("10003"), roomMembers["2002"])

        // Back finishes the screen but only minimizes the room, as the status after destroy shows.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        assertEquals(RoomStatus.status_min_window, AudioRoomManager.getRoomStatus())

        // Opened again (the floating window's tap), the minimized room is shown in full without a new join.
        val again = open("2002")
        assertEquals(RoomStatus.status_in_Room, AudioRoomManager.getRoomStatus())
        assertEquals("小鹿", again.get().window.decorView.text(R.id.room_host_name))
        // No second enter happened: one enter, then min, then resume for the same room.
        assertEquals(listOf("enter 2002", "min", "resume 2002"), events)

        // Left any other way than back, the room closes.
        again.get().finish()
        again.pause().stop().destroy()
        assertEquals(listOf("enter 2002", "min", "resume 2002", "close"), events)
    }

    @Test
    fun aDeletedGroupShowsTheClosedDialogWhoseRoomsCanBeJoined() {
        val controller = open("2002")
        val activity = controller.get()
        waitFor { AudioRoomManager.getRoomSession() != null }
        // A DELETE_GROUP text to the room's group makes the screen show RoomClosedDialog.
        ChatHost.sendToGroup("server", "2002", """{"action":${MsgType.DELETE_GROUP.value}}""")
        var dialog: RoomClosedDialog? = null
        // The dialog's view exists only once its fragment is created, and the list fills only once
        // its rooms load. Waiting for 10 items covers both.
        waitFor {
            dialog = activity.supportFragmentManager.fragments.filterIsInstance<RoomClosedDialog>().firstOrNull()
            dialog?.view?.findViewById<RecyclerView>(R.id.room_rv)?.adapter?.itemCount == 10
        }
        val list = dialog!!.requireView().findViewById<RecyclerView>(R.id.room_rv)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // Tapping the first row switches to room 2001: this screen finishes and starts a new
        // RoomActivity with that id.
        list.getChildAt(0).performClick()
        waitFor { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RoomActivity::class.java.name, next.component!!.className)
        assertEquals("2001", next.getStringExtra("curRoomInfo"))
        // Left, the dialog closes the closed room's session: the server is told.
        assertNull(AudioRoomManager.getRoomSession())
        waitFor { roomMembers["2002"]!!.isEmpty() }
    }

    @Test
    fun theClosedDialogIsMadeAgainWhenItsScreenIs() {
        // A bare FragmentActivity hosts the dialog, given an empty room id. recreate destroys and
        // rebuilds the activity. The wait passes only if the fragment manager then holds exactly
        // one RoomClosedDialog that has a view.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        RoomClosedDialog("").show(controller.get().supportFragmentManager)
        waitFor { controller.get().supportFragmentManager.fragments.isNotEmpty() }
        controller.recreate()
        waitFor { controller.get().supportFragmentManager.fragments.filterIsInstance<RoomClosedDialog>().single().view != null }
    }

    @Test
    fun aRefusedJoinShowsTheServersMessageAndClosesTheScreen() {
        // Room 2999's join is refused by the stub. The server's message shows as a toast, the
        // screen finishes, and a route to the closing page is asked for with no screen to show it.
        val activity = open("2999").get()
        waitFor { activity.isFinishing }
        assertEquals("房间已关闭", ShadowToast.getTextOfLatestToast())
        assertEquals("/liveroom/roomClosing", ARouterHelper.lostRoutes.last().path)
        assertNull(AudioRoomManager.getRoomSession())
    }

    @Test
    fun switchingRoomsAndFinishingTheScreenTellTheServer() {
        MiniRoomVm(RuntimeEnvironment.getApplication(), null) // the main screen's, under the room screens
        open("2002")
        waitFor { roomMembers["2002"] == setOf("10003") }
        // Opening a second room moves the user. 2001 gains the member and 2002 is emptied, and
        // both are checked in one wait.
        val second = open("2001")
        waitFor { roomMembers["2001"] == setOf("10003") && roomMembers["2002"]!!.isEmpty() }
        // Finishing the screen, rather than pressing back, then empties 2001 as well.
        second.get().finish()
        second.pause().stop().destroy()
        waitFor { roomMembers["2001"]!!.isEmpty() }
    }
}
