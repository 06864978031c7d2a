/*
 * Runs HomepageFragment's feed against the stub server inside PartyHost, an activity that
 * implements the fragment's PartyClickListener. The test pages the list by scrolling to its end
 * until the server gives no more, and then refreshes it with a synthesized pull-down gesture.
 * Finally it taps the header buttons: party clicks are read from the host, and the other
 * navigations from ARouterHelper.lostRoutes.
 */
package com.quararen.audioliving.fragment

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.quararen.base.weigdt.xrecyclerview.XRecyclerView
import com.quararen.prouter.ARouterHelper
import com.quararen.testing.StubServerTest
import com.tongzhuo.voice.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class HomepageFragmentTest : StubServerTest() {

    /** Stands in for MainActivity (the host whose onPartyClick the party button reaches). */
    class PartyHost : FragmentActivity(), HomepageFragment.PartyClickListener {
        /**
         * Each onPartyClick appends its type, so both the order and the count of clicks can be
         * checked.
         */
        val partyClicks = mutableListOf<Int>()
        override fun onPartyClick(type: Int) {
            partyClicks.add(type)
        }
    }

    /**
     * Builds a single-pointer MotionEvent at x 100 and the given y, with the current uptime as
     * both down and event time, and sends it straight to the view.
     */
    private fun touch(view: View, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100f, y, 0))
    }

    @Test
    fun feedPagesRefreshesAndLoadsMoreUntilTheServerSaysNoMore() {
        val host = Robolectric.buildActivity(PartyHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, HomepageFragment.newInstance()).commitNow()
        val list = host.findViewById<XRecyclerView>(R.id.rv_list)
        val count = { list.adapter!!.itemCount }
        // The first page holds 10 items. Waiting for the view holder at position 0 as well ensures
        // the rows are laid out before the name is read.
        waitFor { count() == 10 && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("用户01", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.name_tv).text)

        // Scrolling far past the end triggers load more. The counts 10, then 20, then 25 show two
        // further pages, the last one short.
        list.scrollBy(0, 100000)
        waitFor { count() == 20 }
        list.scrollBy(0, 100000)
        waitFor { count() == 25 }
        // The server answered offset 0: no more requests.
        list.scrollBy(0, -1000)
        list.scrollBy(0, 100000)
        Thread.sleep(300)
        waitFor { true }
        assertEquals(25, count())

        // A pull down at the top refreshes: the first page again.
        list.scrollToPosition(0)
        // The drag must start with the list at its top; otherwise it would scroll instead of
        // pulling.
        waitFor { !list.canScrollVertically(-1) }
        // Down at y 10, a move to 300 and up at 400 make a downward drag from the top. The count
        // falling back to 10 shows the first page replaced the 25 loaded items.
        touch(list, MotionEvent.ACTION_DOWN, 10f)
        touch(list, MotionEvent.ACTION_MOVE, 300f)
        touch(list, MotionEvent.ACTION_UP, 400f)
        waitFor { count() == 10 }

        // The party button reaches the host listener with type 1. The homepage's search uses
        // searchType 1, while HomeFragment's uses 2.
        host.findViewById<View>(R.id.ll_party_btn).performClick()
        assertEquals(listOf(1), host.partyClicks)
        host.findViewById<View>(R.id.iv_radio_btn).performClick()
        assertEquals("/roomlist/radio", ARouterHelper.lostRoutes.last().path)
        host.findViewById<View>(R.id.ll_friend_btn).performClick()
        assertEquals("/broadcast/makingFriends", ARouterHelper.lostRoutes.last().path)
        host.findViewById<View>(R.id.search_btn).performClick()
        with(ARouterHelper.lostRoutes.last()) {
            assertEquals("/search/search", path)
            assertEquals(1, extras.getInt("searchType"))
        }
    }
}
