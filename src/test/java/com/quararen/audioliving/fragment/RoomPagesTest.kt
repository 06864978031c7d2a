/*
 * Checks two room list pages against the stub server: HomeChildFragment for its default type, and
 * PersonRoomFragment. showAndTapFirst hosts a page, waits for its first rooms, taps the first row
 * and returns the room id the join carried, whether the room screen was started directly or
 * recorded as a lost route. The second test scrolls each list to its end and expects exactly one
 * more page of two rooms, after which XRecyclerView's private loadingMoreEnabled flag must be off.
 */
package com.quararen.audioliving.fragment

import android.Manifest
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.quararen.base.account.UserSession
import com.quararen.base.been.UserInfo
import com.quararen.base.weigdt.xrecyclerview.XRecyclerView
import com.quararen.prouter.ARouterHelper
import com.quararen.testing.StubServerTest
import com.tongzhuo.voice.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class RoomPagesTest : StubServerTest() {

    /** Hosts [page], waits for its rooms, checks the count and first name, taps it and returns the room joined. */
    private fun showAndTapFirst(page: Fragment, rooms: Int, firstName: String): String? {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.room_list_rv)
        // Waiting for the view holder as well as the count ensures row 0 is bound before its name
        // is read and it is clicked.
        waitFor { list.adapter!!.itemCount == rooms && list.findViewHolderForAdapterPosition(0) != null }
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(firstName, first.findViewById<TextView>(R.id.room_name_tv).text)
        first.performClick()
        // The join opens the room screen (route /liveroom/LiverLiveRoomActivity); where that screen is not
        // in the build, the route is reported lost with the same extras.
        val intent = shadowOf(activity).nextStartedActivity
            ?: return ARouterHelper.lostRoutes.last().also { assertEquals("/liveroom/LiverLiveRoomActivity", it.path) }.extras.getString("curRoomInfo")
        // On this path the room screen was started directly, so the intent must name the room
        // activity and carry the room id.
        assertEquals("com.quararen.living.RoomActivity", intent.component!!.className)
        return intent.getStringExtra("curRoomInfo")
    }

    @Test
    fun partyAndPersonRoomsShowTheServersRoomsAndATapJoins() {
        // In RoomJoinHelperTest a join needs the record-audio permission and a user in
        // UserSession, so both are set up before either page is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        UserSession.setUserInfo(UserInfo())
        // The expected ids and names are the first rooms the stub server lists for each page:
        // party rooms start at 2001 and person rooms at 4001.
        assertEquals("2001", showAndTapFirst(HomeChildFragment.newInstance(HomeChildFragment.defaultType()), 10, "深夜食堂"))
        assertEquals("4001", showAndTapFirst(PersonRoomFragment.newInstance(), 10, "晴天的小屋"))
    }

    @Test
    fun bothListsLoadTheNextPageAtTheEndAndStopAfterTheLast() {
        // The flag is private to XRecyclerView, so it is read by reflection. A value of false
        // means the list stops asking for further pages.
        val moreEnabled = XRecyclerView::class.java.getDeclaredField("loadingMoreEnabled").apply { isAccessible = true }
        for (page in listOf(HomeChildFragment.newInstance(HomeChildFragment.defaultType()), PersonRoomFragment.newInstance())) {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
            val list = activity.findViewById<XRecyclerView>(R.id.room_list_rv)
            waitFor { list.adapter!!.itemCount == 10 && list.findViewHolderForAdapterPosition(0) != null }
            // A single long scroll reaches the end. A count of 12 means a second page of 2 came
            // back, and the flag turning off shows that this short page ended paging.
            list.scrollBy(0, 100000)
            waitFor { list.adapter!!.itemCount == 12 }
            assertEquals(false, moreEnabled.get(list))
        }
    }
}
