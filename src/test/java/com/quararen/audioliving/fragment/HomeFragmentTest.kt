/*
 * Drives HomeFragment under Robolectric against the stub server. Each test hosts a fresh fragment
 * in a bare FragmentActivity, works its views with clicks and pager moves, then reads back what
 * was started or routed. The banner test checks that banners fetched once are reused across a
 * detach and attach while the server is stopped. The pager test checks that the DeltaIndicator and
 * the ViewPager stay in step, and that the buttons record routes with their extras. The
 * first-recharge test steers the entry's visibility by posting users to the user LiveData and by
 * setting the show time stored in AppConfig.
 */
package com.quararen.audioliving.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.quararen.base.been.UserInfo
import com.quararen.base.config.AppConfig
import com.quararen.base.util.DateUtil
import com.quararen.base.web.WebActivity
import com.quararen.base.weigdt.DeltaIndicator
import com.quararen.living.dialog.FirstChargeDialog
import com.quararen.prouter.ARouterHelper
import com.quararen.stubserver.StubServer
import com.quararen.testing.StubServerTest
import com.tongzhuo.voice.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Date

class HomeFragmentTest : StubServerTest() {

    /**
     * Builds and resumes a plain FragmentActivity and adds the fragment with commitNow, so its
     * view exists as soon as this returns. Every call makes a new activity, so two hosted
     * fragments share no views.
     */
    private fun <F : Fragment> host(fragment: F): F {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Taps the banner until it opens a page (the banners arrive from the server), and returns that page. */
    private fun openBanner(home: HomeFragment): Pair<String?, String?> {
        val shadow = shadowOf(home.requireActivity())
        // The banners arrive through an asynchronous request, so one click may land before they
        // are bound. Clicking again on every poll until a started activity is recorded removes any
        // dependence on the request's timing.
        waitFor {
            home.requireView().findViewById<View>(R.id.banner).performClick()
            shadow.peekNextStartedActivity() != null
        }
        // Unlike peekNextStartedActivity, nextStartedActivity consumes the recorded intent, so a
        // later openBanner only sees starts made after this one.
        val intent = shadow.nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("url") to intent.getStringExtra("title")
    }

    @Test
    fun bannersOfTheTypeShowOnPageZeroOpenTheirPageAndAreReusedWhenTheViewsAreRebuilt() {
        val home = host(HomeFragment())
        // The first banner of the type carries this url and title, so a tap on page 0 opens it in
        // WebActivity.
        assertEquals("https://example.com/welfare" to "新人福利", openBanner(home))

        val pager = home.requireView().findViewById<ViewPager>(R.id.content_vp)
        // Moving to page 1 hides the banner and returning to page 0 shows it again, so the banner
        // belongs to the first page only.
        pager.currentItem = 1
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.banner).visibility)
        pager.currentItem = 0
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.banner).visibility)

        // Rebuilt views show the banners already loaded: no request (the server is down meanwhile).
        val port = StubServer.port
        StubServer.stop()
        try {
            val fm = home.parentFragmentManager
            // Detach then attach destroys and recreates the fragment's view but keeps the same
            // fragment instance. The banners must therefore come from what the instance already
            // holds, since no request can succeed now.
            fm.beginTransaction().detach(home).commitNow()
            fm.beginTransaction().attach(home).commitNow()
            assertEquals("https://example.com/welfare" to "新人福利", openBanner(home))
        } finally {
            StubServer.start(port)
        }
    }

    @Test
    fun pagesFollowTheIndicatorAndTheButtonsAskTheRouter() {
        val view = host(HomeFragment()).requireView()
        val tabs = view.findViewById<DeltaIndicator>(R.id.tab_layout)
        val pager = view.findViewById<ViewPager>(R.id.content_vp)
        // There are three pages, and the indicator's children use the same indexes, so child 2 is
        // the third tab.
        assertEquals(3, pager.adapter!!.count)

        // Selection must flow both ways: a tab click moves the pager, and a pager move selects the
        // matching tab and clears the previous one.
        tabs.getChildAt(2).performClick()
        assertEquals(2, pager.currentItem)
        assertTrue(tabs.getChildAt(2).isSelected)
        assertFalse(tabs.getChildAt(0).isSelected)
        pager.currentItem = 1
        assertTrue(tabs.getChildAt(1).isSelected)
        assertFalse(tabs.getChildAt(2).isSelected)

        // Each button's navigation is read back as the last entry of ARouterHelper.lostRoutes,
        // with its path and extras. The home page searches with searchType 2.
        view.findViewById<View>(R.id.search_btn).performClick()
        with(ARouterHelper.lostRoutes.last()) {
            assertEquals("/search/search", path)
            assertEquals(2, extras.getInt("searchType"))
        }
        view.findViewById<View>(R.id.create_chat_btn).performClick()
        with(ARouterHelper.lostRoutes.last()) {
            assertEquals("/rank/rank", path)
            // roomType is read with -1 as the fallback, so a missing extra fails here instead of
            // passing as 0.
            assertEquals(0, extras.getInt("roomType", -1))
        }
    }

    @Test
    fun firstRechargeEntryShowsToFirstChargeUsersOnceADayUntilClosed() {
        // is_first = 1 is the case that may show the entry. The same object is posted several
        // times below, so the fragment decides again on each post.
        val firstCharge = UserInfo().apply { is_first = 1 }
        val home = host(HomeFragment())
        val entry = home.requireView().findViewById<View>(R.id.first_recharge_fl)
        // The post triggers the check. Showing the entry also stores the current time, which the
        // next assertion reads back as today.
        home.userVm.loadedUserLiveData.value = firstCharge
        assertEquals(View.VISIBLE, entry.visibility)
        assertTrue(DateUtil.isToday(Date(AppConfig.getFirstRechargeShowMills())))

        // The tap shows FirstChargeDialog in the child fragment manager.
        // executePendingTransactions runs that show before the fragments list is read.
        home.requireView().findViewById<View>(R.id.first_recharge_iv).performClick()
        home.childFragmentManager.executePendingTransactions()
        assertTrue(home.childFragmentManager.fragments.any { it is FirstChargeDialog })

        // Closed: hidden for this fragment, even on another day.
        home.requireView().findViewById<View>(R.id.close_iv).performClick()
        // Clearing the stored time makes the once-a-day rule allow a show, so the GONE that
        // follows can only come from this fragment having been closed.
        AppConfig.setFirstRechargeShowMills(0)
        home.userVm.loadedUserLiveData.value = firstCharge
        assertEquals(View.GONE, entry.visibility)

        // Another party tab: not again the same day, and never for a user who is not a first charge.
        AppConfig.setFirstRechargeShowMills(System.currentTimeMillis())
        // Because the current time was just stored, this fresh fragment finds the entry already
        // shown today and keeps it hidden, even for a first-charge user.
        val other = host(HomeFragment())
        val otherEntry = other.requireView().findViewById<View>(R.id.first_recharge_fl)
        other.userVm.loadedUserLiveData.value = firstCharge
        assertEquals(View.GONE, otherEntry.visibility)
        // With the time cleared, a user without is_first still stays hidden, and only the
        // first-charge user shows the entry. Both the day rule and the user rule must pass.
        AppConfig.setFirstRechargeShowMills(0)
        other.userVm.loadedUserLiveData.value = UserInfo()
        assertEquals(View.GONE, otherEntry.visibility)
        other.userVm.loadedUserLiveData.value = firstCharge
        assertEquals(View.VISIBLE, otherEntry.visibility)
    }
}
