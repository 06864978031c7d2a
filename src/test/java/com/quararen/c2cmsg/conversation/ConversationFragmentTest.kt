/*
 * Checks that the conversation tab follows one-to-one texts sent through ChatHost. The test signs
 * in as user 7 and records each count UnreadMsgManager reports to its listener. It hosts
 * ConversationFragment in a bare FragmentActivity, then idles the main looper after sending so the
 * texts reach the fragment. Because every report is kept, the asserts read the last one.
 */
package com.quararen.c2cmsg.conversation

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.quararen.base.account.UserSession
import com.quararen.base.account.unread.UnreadMsgManager
import com.quararen.base.been.LoginModel
import com.quararen.stubchat.ChatHost
import com.tongzhuo.voice.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConversationFragmentTest {

    @Test
    fun aTextToTheUserShowsInTheTabAndRaisesTheUnreadCount() {
        ChatHost.reset()
        UserSession.setLoginModel(LoginModel().apply { uid = "7"; loginToken = "t7" })
        val counts = ArrayList<Int>()
        UnreadMsgManager.addListener(object : UnreadMsgManager.UnreadMsgListener {
            override fun setUnreadMsgCount(num: Int) {
                counts.add(num)
            }
        })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ConversationFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
        // Once the tab has loaded, with no texts yet, the last count reported is 0.
        assertEquals(0, counts.last())

        // User 7 sends this text, so only the next one, from 8 to 7, is incoming. The count rises
        // to 1, yet both texts make a conversation.
        ChatHost.sendToUser("7", "9", "你好")
        ChatHost.sendToUser("8", "7", "在吗")
        ShadowLooper.idleMainLooper()
        assertEquals(1, counts.last())

        val list = fragment.requireView().findViewById<RecyclerView>(R.id.conversation_rv)
        // RecyclerView creates child rows only on layout, so the list is measured and laid out by
        // hand before its children are searched.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        // Picks the single row whose peer is 8, the sender of the incoming text.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.conversation_peer).text.toString() == "8" }
        assertEquals("在吗", row.findViewById<TextView>(R.id.conversation_text).text.toString())
        assertEquals("1", row.findViewById<TextView>(R.id.conversation_unread).text.toString())
    }
}
