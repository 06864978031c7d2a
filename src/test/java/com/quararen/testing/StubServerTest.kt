package com.quararen.testing

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.quararen.base.account.UserSession
import com.quararen.base.been.LoginModel
import com.quararen.stubserver.StubServer
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests against the stub back end: starts it (fresh state, any free port) before the class and
 * points the app's one host setting, `voice.api.host`, at it before the Application starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StubServerTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStubServer() {
            StubServer.start(0)
            System.setProperty("voice.api.host", StubServer.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopStubServer() {
            StubServer.stop()
        }
    }

    /**
     * ARouter keeps the context of the first Application it was started with (once a process), while
     * Robolectric makes a new Application for each test: point it at this test's.
     */
    @Before
    fun routeFromThisApplication() {
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    /** A lifecycle in the RESUMED state, for the callbacks of view-model calls made by a test. */
    val lifecycle: Lifecycle by lazy {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        owner.registry.currentState = Lifecycle.State.RESUMED
        owner.registry
    }

    /** Signs in as [uid] with [token], as a login would. */
    fun signIn(uid: String, token: String = "token-$uid") {
        UserSession.setLoginModel(LoginModel().apply { this.uid = uid; loginToken = token })
    }

    /** Runs the main looper until [done] holds (answers arrive on OkHttp's threads); fails after [millis]. */
    fun waitFor(millis: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(10)
        }
    }
}
