/*
 * Checks UserVm's user calls end to end against the stub server. The cases are loading the profile
 * into userLiveData and UserSession, toggling a follow with its toast and greeting message, and
 * the love, frozen-diamond, base and block calls. result() turns a callback call into its
 * delivered value by waiting for a non-null result.
 */
package com.quararen.base.commonbz

import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.account.UserSession
import com.quararen.base.been.BaseBean
import com.quararen.base.been.FollowBean
import com.quararen.base.been.FrozenDiamondsBean
import com.quararen.base.been.LoveBean
import com.quararen.base.been.UserInfo
import com.quararen.stubchat.ChatHost
import com.quararen.stubserver.UserState
import com.quararen.testing.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class UserVmTest : StubServerTest() {
    private val vm by lazy { UserVm(RuntimeEnvironment.getApplication(), null) }

    /**
     * A callback that never receives a non-null value keeps the wait from finishing, so only
     * success paths go through this helper.
     */
    private fun <T> result(call: (LifeCircleCallBack<T>) -> Unit): T {
        var value: T? = null
        call(LifeCircleCallBack(lifecycle) { value = it })
        waitFor { value != null }
        return value!!
    }

    @Test
    fun userInfoIsStoredAndPostedAndNullOnFailure() {
        signIn("10002")
        var posted = false
        // The observer counts any post, including a null one, so the signed-out case below is
        // awaited the same way.
        vm.userLiveData.observeForever { posted = true }
        vm.loadUserInfo()
        waitFor { posted }
        assertEquals("10002", vm.userLiveData.value!!.user_id)
        assertTrue(UserSession.getUserInfo()!!.is_frozen_diamonds)

        val info: UserInfo = result { vm.loadUserInfoWithCallback(it) }
        assertEquals(0, info.is_first())

        // When signed out, loadUserInfo still posts, but the posted value is null.
        UserSession.clearSession()
        posted = false
        vm.loadUserInfo()
        waitFor { posted }
        assertNull(vm.userLiveData.value)
    }

    @Test
    fun followTogglesAndSendsTheGreeting() {
        signIn("10003")
        // The same call made twice toggles: the first follows and the second unfollows. A follow
        // also sends the returned content as a chat message, read back from the conversation
        // between 10001 and 10003.
        val followed: FollowBean = result { vm.toggleFollow(true, "10001", it) }
        assertEquals(1, followed.is_follow)
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast())
        val chat = ChatHost.conversations("10001").single { it.peer == "10003" }
        assertEquals(followed.content, chat.lastText)

        val unfollowed: FollowBean = result { vm.toggleFollow(true, "10001", it) }
        assertEquals(0, unfollowed.is_follow)
        assertEquals("取消关注", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loveInfoBlocksAndFrozenDiamonds() {
        signIn("10002")
        assertNotNull(result<LoveBean> { vm.loadLoveInfo("10001", it) })
        val frozen: FrozenDiamondsBean = result { vm.loadFrozenDiamonds(it) }
        assertEquals(50, frozen.frozen_diamonds)
        val base: BaseBean = result { vm.loadBaseBean(it) }
        assertEquals(0, base.code)

        vm.blockUser("2001", "10001")
        // blockUser has no callback, so the test polls the server's block record, locking on
        // UserState while reading it.
        waitFor { synchronized(UserState) { UserState.blocks["2001"] == setOf("10001") } }
        val blocked: BaseBean = result { vm.blockUserWithCallback("2002", "10003", it) }
        assertEquals("拉黑成功", blocked.msg)
        assertEquals(setOf("10003"), UserState.blocks["2002"])
    }
}
