/*
 * Checks that UserSession persists its values and that logout clears them. Values that were set
 * come back after loadFromStorage, and clearSession both empties the session and notifies
 * LoginManager listeners. An empty uid and an empty token are the signed-out defaults.
 */
package com.quararen.base.account

import com.quararen.base.been.LoginModel
import com.quararen.base.been.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserSessionTest {

    private fun login(uid: String) = LoginModel().apply { this.uid = uid; loginToken = "token-$uid" }

    @Test
    fun sessionSurvivesAFreshStartAndLogoutClearsIt() {
        assertEquals("", UserSession.getUid())
        assertEquals("", UserSession.getLoginToken())

        UserSession.setLoginModel(login("7"))
        UserSession.setUserInfo(UserInfo().apply { mobile = "13800000000" })
        // Reloading from storage checks that the values were persisted, not only kept in memory.
        UserSession.loadFromStorage()
        assertEquals("7", UserSession.getUid())
        assertEquals("token-7", UserSession.getLoginToken())
        assertEquals("13800000000", UserSession.getUserInfo()!!.mobile)

        val events = ArrayList<String>()
        LoginManager.addListener(object : LoginManager.LoginListener {
            override fun onLoginSucceeded(user: LoginModel) {}
            override fun onLoginChanged(user: LoginModel) { events.add("changed " + user.uid) }
            override fun onPageReset() { events.add("reset " + UserSession.getUid()) }
        })
        // Setting login 8 reports a change. clearSession then reports a reset while the uid still
        // reads 8, so listeners are called before the uid is cleared.
        UserSession.setLoginModel(login("8"))
        UserSession.clearSession()
        assertEquals(listOf("changed 8", "reset 8"), events)
        assertEquals("", UserSession.getUid())
        assertNull(UserSession.getUserInfo())

        // After logout, reloading finds nothing, so clearSession also removed the stored copies.
        UserSession.loadFromStorage()
        assertNull(UserSession.getLoginModel())
        assertNull(UserSession.getUserInfo())
    }
}
