/*
 * Requests banners by resource type 6 and by position 3 at the same time, then waits until both
 * callbacks have delivered. Type 6 yields three banners in the server's order, and position 3
 * yields one, which is checked by url.
 */
package com.quararen.base.commonbz

import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.been.BannerBean
import com.quararen.testing.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class BannerVmTest : StubServerTest() {

    @Test
    fun bannersOfTheResourceTypeAndPositionReachTheCallback() {
        val vm = BannerVm(RuntimeEnvironment.getApplication(), null)
        var byType: List<BannerBean>? = null
        var byPosition: List<BannerBean>? = null
        vm.loadBannersByType(6, LifeCircleCallBack(lifecycle) { byType = it })
        vm.loadBannersByPosition(3, LifeCircleCallBack(lifecycle) { byPosition = it })
        waitFor { byType != null && byPosition != null }
        assertEquals(listOf("新人福利", "周末派对", "电台之夜"), byType!!.map { it.title })
        assertEquals(listOf("https://example.com/radio"), byPosition!!.map { it.url })
    }
}
