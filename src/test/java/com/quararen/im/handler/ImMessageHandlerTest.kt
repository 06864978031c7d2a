/*
 * Checks how ImMessageHandler routes group texts. After init, a handler is added for each action
 * value, typed with the bean it expects. A group text reaches a handler only if it comes from the
 * current groupId and parses to a registered action. Changing groupId switches the group that is
 * heard, and release stops delivery.
 */
package com.quararen.im.handler

import com.quararen.base.been.im.MsgBean
import com.quararen.base.been.im.MsgGiftMsg
import com.quararen.base.been.im.MsgType
import com.quararen.stubchat.ChatHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ImMessageHandlerTest {

    @Test
    fun groupTextsReachTheHandlerOfTheirActionAsItsBeanUntilRelease() {
        ChatHost.reset()
        val got = ArrayList<Any>()
        val im = ImMessageHandler()
        im.init()
        im.groupId = "big"
        im.addHandler(MsgType.FULL_SERVICE_MSG.value) { msg: MsgBean -> got.add(msg) }
        im.addHandler(MsgType.FULL_SERVICE_GIFT.value) { msg: MsgGiftMsg -> got.add(msg) }

        // Action 3 is parsed into a MsgBean that carries its type and its nested user.
        ChatHost.sendToGroup("server", "big", """{"action":3,"type":1,"toUserInfo":{"user_id":"5"}}""")
        ChatHost.sendToGroup("server", "big", """{"action":4}""")
        // Dropped, because the handler listens only to group big.
        ChatHost.sendToGroup("server", "other", """{"action":3,"type":2}""")
        // Action 5 has no handler, so nothing is added.
        ChatHost.sendToGroup("server", "big", """{"action":5}""")
        // Text that isn't JSON, an empty text and a toUserInfo given as a string all reach no
        // handler.
        ChatHost.sendToGroup("server", "big", "not json")
        ChatHost.sendToGroup("server", "big", "")
        ChatHost.sendToGroup("server", "big", """{"action":3,"toUserInfo":"10001"}""")
        // A text to a user rather than a group isn't delivered either.
        ChatHost.sendToUser("server", "7", """{"action":3,"type":3}""")
        ShadowLooper.idleMainLooper()
        assertEquals(2, got.size)
        assertEquals(1, (got[0] as MsgBean).type)
        assertEquals("5", (got[0] as MsgBean).toUserInfo!!.user_id)
        assertTrue(got[1] is MsgGiftMsg)

        // After the switch, only the text to other arrives, which brings the total to 3.
        im.groupId = "other"
        ChatHost.sendToGroup("server", "big", """{"action":4}""")
        ChatHost.sendToGroup("server", "other", """{"action":4}""")
        ShadowLooper.idleMainLooper()
        assertEquals(3, got.size)

        // After release, a text even to the current group adds nothing.
        im.release()
        ChatHost.sendToGroup("server", "other", """{"action":4}""")
        ShadowLooper.idleMainLooper()
        assertEquals(3, got.size)
    }
}
