/*
 * Checks MiniRoomVm against the stub back end. Loading room 2002's detail adds the signed-in user
 * to the server's member set. Once AudioRoomManager holds that room, roomEventLiveData passes on
 * only some actions from the room's group. exitRoom empties the member set, and after closeRoom a
 * further group text adds no event.
 */
package com.quararen.living

import com.hapi.asbroom.audiolive.AudioRoomManager
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.im.MsgType
import com.quararen.base.been.room.JoinChatBean
import com.quararen.im.model.ChatMessage
import com.quararen.stubchat.ChatHost
import com.quararen.stubserver.roomMembers
import com.quararen.testing.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class MiniRoomVmTest : StubServerTest() {

    @Test
    fun roomEventsComeFromTheRoomGroupAndExitTellsTheBackEnd() {
        ChatHost.reset()
        signIn("10003")
        val vm = MiniRoomVm(RuntimeEnvironment.getApplication(), null)
        val events = ArrayList<Int>()
        // observeForever needs no lifecycle owner and records each action the live data emits.
        vm.roomEventLiveData.observeForever { events.add(it.getAction()) }

        var detail: JoinChatBean? = null
        // The answer arrives on another thread, so waitFor idles the main looper until the
        // callback has stored the detail.
        vm.loadRoomDetail("2002", LifeCircleCallBack(lifecycle) { detail = it })
        waitFor { detail != null }
        assertEquals("小鹿", detail!!.host_info!!.name)
        assertEquals(888, detail!!.host_info!!.room_good_number)
        assertEquals(setOf("10003"), roomMembers["2002"])
        // Puts room 2002 in AudioRoomManager with the loaded detail before any group text is sent.
        AudioRoomManager.joinRoom(ChatRoomInfo().apply { room_id = "2002"; setJoinChatBean(detail) }, false)

        // Of these three, only DELETE_GROUP and INVITE_TO_MIC come out as events. FULL_SERVICE_MSG
        // is left out, and the text to group 2001 belongs to another room.
        for (action in listOf(MsgType.DELETE_GROUP, MsgType.FULL_SERVICE_MSG, MsgType.INVITE_TO_MIC)) {
            ChatHost.sendToGroup("server", "2002", """{"action":${action.value}}""")
        }
        ChatHost.sendToGroup("server", "2001", """{"action":${MsgType.DELETE_GROUP.value}}""")
        waitFor { events.size == 2 }
        assertEquals(listOf(MsgType.DELETE_GROUP.value, MsgType.INVITE_TO_MIC.value), events)

        vm.exitRoom()
        waitFor { roomMembers["2002"]!!.isEmpty() }
        AudioRoomManager.closeRoom()
        ChatHost.sendToGroup("server", "2002", """{"action":${MsgType.DELETE_GROUP.value}}""")
        waitFor { true }
        // The third event is the action-0 value the live data holds at the end, and the later
        // DELETE_GROUP text added none.
        assertEquals(0, vm.roomEventLiveData.value!!.getAction())
        assertEquals(3, events.size)
    }
}
