/*
 * Checks that paths with no screen in this build are recorded in ARouterHelper.lostRoutes with
 * their path and extras. This holds whether they go through ARouterHelper.navigate or straight
 * through ARouter, and no activity is started for them.
 */
package com.quararen.prouter

import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ARouterHelperTest {

    @Test
    fun aPathWithNoScreenIsAskedForAndReportedLost() {
        val app = RuntimeEnvironment.getApplication()
        // Cleared first so that only this test's two paths are listed.
        ARouterHelper.lostRoutes.clear()
        ARouterHelper.navigate(app, ARouter.getInstance().build("/rank/rank").withInt("roomType", 0))
        ARouter.getInstance().build("/search/search").withInt("searchType", 2).navigation()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("/rank/rank", "/search/search"), ARouterHelper.lostRoutes.map { it.path })
        // The -1 default shows that the extra 0 was really stored.
        assertEquals(0, ARouterHelper.lostRoutes[0].extras.getInt("roomType", -1))
        assertEquals(2, ARouterHelper.lostRoutes[1].extras.getInt("searchType"))
        // Lost paths start nothing on the application either.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
