/*
 * Exercises UserVm's requests against the stub server to check what every request carries and
 * where failures end up. error() wraps a call in a LifeCircleCallBack whose onError stores the
 * throwable, then waits for it, so each failure case fits on one line. A 401 from the back end
 * surfaces as an ApiException carrying its code and message, and a stopped server surfaces as an
 * IOException.
 */
package com.quararen.audioliving.network

import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.been.BaseBean
import com.quararen.base.been.FollowBean
import com.quararen.base.commonbz.UserVm
import com.quararen.renovace2.ApiException
import com.quararen.stubserver.Call
import com.quararen.stubserver.StubServer
import com.quararen.testing.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.IOException

/** The requests of the app's services: what they carry, and where their failures go. */
class ApiRequestTest : StubServerTest() {
    /**
     * Built lazily, on first use inside a test rather than when the test instance is constructed.
     */
    private val vm by lazy { UserVm(RuntimeEnvironment.getApplication(), null) }

    /**
     * Only for calls that must fail: a call that succeeds never sets error, so the wait below
     * would not finish. The empty success lambda ignores any result.
     */
    private fun <T> error(call: (LifeCircleCallBack<T>) -> Unit): Throwable {
        var error: Throwable? = null
        call(object : LifeCircleCallBack<T>(lifecycle, {}) {
            override fun onError(e: Throwable) {
                error = e
            }
        })
        waitFor { error != null }
        return error!!
    }

    @Test
    fun aRequestCarriesTheHeadersAndTheToken() {
        signIn("10001", "tok-1")
        var seen: Call? = null
        // The handler records the incoming call and answers with code 0, so the request completes;
        // its headers and params are inspected afterwards.
        StubServer.handle("user/check") { call -> seen = call; mapOf("code" to 0) }
        vm.loadBaseBean(LifeCircleCallBack<BaseBean>(lifecycle) {})
        waitFor { seen != null }
        val headers = seen!!.headers
        assertEquals("10001", headers["uid"])
        // The uid travels as a header, but the token travels as a parameter.
        assertEquals("tok-1", seen!!.params["token"])
        assertEquals("6", headers["appid"])
        assertTrue(headers["os"]!!.startsWith("Android "))
        // These headers only need to be present, because their values depend on the device, the
        // build and the clock.
        for (name in listOf("device", "version", "channel", "device_id", "time")) assertTrue(name, name in headers)
    }

    @Test
    fun aServerErrorCodeOrAStoppedServerReachesTheErrorPath() {
        // Signed out: the back end answers 401, which reaches the callback's error path with its message.
        val refused = error<BaseBean> { vm.loadBaseBean(it) } as ApiException
        // The 401 is carried as the exception's code, and the server's text as its message.
        assertEquals(401, refused.code)
        assertEquals("登录信息失效，请重新登录", refused.message)

        // Signing in again means the next failure comes from the stopped server, not from the 401.
        signIn("10001")
        StubServer.stop()
        try {
            assertTrue(error<BaseBean> { vm.loadBaseBean(it) } is IOException)
            // A failed follow also shows a toast. Waiting for the error first ensures the toast
            // has been posted before it is read.
            error<FollowBean> { vm.toggleFollow(false, "10002", it) }
            assertEquals("关注失败", ShadowToast.getTextOfLatestToast())
        } finally {
            // Restarts the server even when an assertion above throws.
            startStubServer()
        }
    }
}
