/*
 * Checks RoomListVm's room list calls against the stub server, along with the copies they leave in
 * RoomCache.roomUserRegistry. party() wraps a SmartRefreshCall and waits for its list, so each
 * request is a single expression. Party pages and label lists are then compared with the
 * registry's lists, which hold room entries with room_id, name and online_int.
 */
package com.quararen.base.commonbz

import com.hapi.base_mvvm.mvvm.SmartRefreshCall
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.RoomCache
import com.quararen.base.been.HttpPageDataBean
import com.quararen.base.been.PartyRoomItemBean
import com.quararen.base.been.RadioRoomItemBean
import com.quararen.base.been.room.PersonRoomItemBean
import com.quararen.testing.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class RoomListVmTest : StubServerTest() {
    private val vm by lazy { RoomListVm(RuntimeEnvironment.getApplication(), null) }
    private val registry = RoomCache.roomUserRegistry

    private fun party(load: (SmartRefreshCall<PartyRoomItemBean>) -> Unit): List<PartyRoomItemBean> {
        var rooms: List<PartyRoomItemBean>? = null
        load(SmartRefreshCall { rooms = it })
        waitFor { rooms != null }
        return rooms!!
    }

    @Test
    fun partyRoomsPageAndTheCacheHoldsTheLatestPage() {
        assertEquals(10, party { vm.loadPartyRooms(1, it) }.size)
        // After page 1, the default list holds that page. Page 2 replaces it rather than
        // appending, so afterwards only 2011 and 2012 remain.
        assertEquals(10, registry.defaultRooms().size)
        val page2 = party { vm.loadPartyRooms(2, it) }
        // Party items name their id chat_room_id, while registry entries use room_id. Matching ids
        // on both sides show the conversion keeps the order.
        assertEquals(listOf("2011", "2012"), page2.map { it.chat_room_id })
        assertEquals(listOf("2011", "2012"), registry.defaultRooms().map { it.room_id })
        assertEquals("周末派对", registry.defaultRooms()[1].name)
        // The registry keeps the online count as the number online_int.
        assertEquals(44, registry.defaultRooms()[1].online_int)
    }

    @Test
    fun roomsByLabelFillTheirLabelListOrTheDefaultOne() {
        // Labels 7, 8 and 9 each fill their own registry list. Any other label, here 6, fills the
        // default list instead.
        party { vm.loadRoomsByLabel("7", it) }
        party { vm.loadRoomsByLabel("8", it) }
        party { vm.loadRoomsByLabel("9", it) }
        val other = party { vm.loadRoomsByLabel("6", it) }
        assertEquals(listOf("2001", "2004", "2008", "2012"), registry.label7Rooms().map { it.room_id })
        assertEquals(listOf("2002", "2005", "2010"), registry.label8Rooms().map { it.room_id })
        assertEquals(listOf("2003", "2007", "2011"), registry.label9Rooms().map { it.room_id })
        assertEquals(listOf("2006", "2009"), other.map { it.chat_room_id })
        assertEquals(listOf("2006", "2009"), registry.defaultRooms().map { it.room_id })
    }

    @Test
    fun theOtherListsAreDelivered() {
        var page: List<PartyRoomItemBean>? = null
        var radio: List<RadioRoomItemBean>? = null
        var person: HttpPageDataBean<PersonRoomItemBean>? = null
        vm.loadPartyRoomPage(1, LifeCircleCallBack(lifecycle) { page = it })
        vm.loadRadioRooms(SmartRefreshCall { radio = it })
        vm.loadPersonRooms(1, LifeCircleCallBack(lifecycle) { person = it })
        // Four calls run at once. The default list is awaited inside party(), and the other three
        // are awaited together below.
        val default = party { vm.loadDefaultRooms(it) }
        waitFor { page != null && radio != null && person != null }
        assertEquals(10, page!!.size)
        assertEquals(2, radio!!.size)
        assertEquals(10, person!!.list.size)
        assertEquals("2003", default[0].chat_room_id)
    }
}
