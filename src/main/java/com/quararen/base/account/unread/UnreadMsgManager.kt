package com.quararen.base.account.unread

import android.os.Handler
import android.os.Looper
import com.quararen.base.account.UserSession
import com.quararen.stubchat.ChatHost

/**
 * The total unread count of the signed-in user's one-to-one conversations, told to the listeners when it
 * changes.
 */
object UnreadMsgManager {
    private val listeners = ArrayList<UnreadMsgListener>()
    private var uid: String? = null
    private var count = 0
    private val receiver = ChatHost.Receiver { refresh() }

    fun addListener(listener: UnreadMsgListener) {
        if (listener !in listeners) listeners.add(listener)
        val current = UserSession.getUid()
        if (current != uid) {
            uid?.let { ChatHost.disconnect(it, receiver) }
            uid = current
        }
        ChatHost.connect(current, receiver)
        // Told after the caller's current step, so a listener may finish setting itself up first.
        Handler(Looper.getMainLooper()).post {
            refresh()
            listener.setUnreadMsgCount(count)
        }
    }

    fun removeListener(listener: UnreadMsgListener) {
        listeners.remove(listener)
    }

    /** Counts again, after a message came. */
    private fun refresh() {
        val total = ChatHost.conversations(uid ?: return).sumOf { it.unread }
        if (total != count) {
            count = total
            listeners.toList().forEach { it.setUnreadMsgCount(total) }
        }
    }

    interface UnreadMsgListener {
        fun setUnreadMsgCount(num: Int)
    }
}
