package com.quararen.base.account.im

import com.quararen.base.account.UserSession
import com.quararen.stubchat.ChatHost

/**
 * Sends the signed-in user's messages through the chat service.
 */
object ImMessageSender {
    /** A one-to-one text to user `uid`. */
    fun sendMessage(uid: String, content: String) {
        ChatHost.sendToUser(UserSession.getUid(), uid, content)
    }
}
