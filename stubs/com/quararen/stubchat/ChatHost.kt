/*
 * Stand-in for the chat (IM) service: a host that carries text messages (the app sends JSON
 * texts) between the clients of this process, to a group (every client that joined it) or to one user
 * (every client connected under that user id). It keeps each user's one-to-one conversations (peer, last
 * text, unread count) as the service does. A run or a test delivers a message as the server would with
 * sendToGroup / sendToUser from any sender id. Receivers are called on the main thread.
 */
package com.quararen.stubchat

import android.os.Handler
import android.os.Looper

object ChatHost {
    /** One message: to a group (`to` is the group id) or to one user (`to` is the user id). */
    class Message(val from: String, val to: String, val group: Boolean, val text: String, val time: Long)

    /** One user's conversation with one peer. */
    class Conversation(val peer: String) {
        var lastText = ""
        var lastTime = 0L
        var unread = 0
    }

    fun interface Receiver {
        fun onReceive(message: Message)
    }

    private val users = HashMap<String, MutableList<Receiver>>()
    private val groups = HashMap<String, MutableList<Receiver>>()
    private val conversations = HashMap<String, LinkedHashMap<String, Conversation>>()

    /** A client of user `uid` receives that user's one-to-one messages. */
    @Synchronized
    fun connect(uid: String, receiver: Receiver) {
        users.getOrPut(uid) { ArrayList() }.let { if (receiver !in it) it.add(receiver) }
    }

    @Synchronized
    fun disconnect(uid: String, receiver: Receiver) {
        users[uid]?.remove(receiver)
    }

    @Synchronized
    fun joinGroup(groupId: String, receiver: Receiver) {
        groups.getOrPut(groupId) { ArrayList() }.let { if (receiver !in it) it.add(receiver) }
    }

    @Synchronized
    fun quitGroup(groupId: String, receiver: Receiver) {
        groups[groupId]?.remove(receiver)
    }

    /** A one-to-one text: kept in both users' conversations (unread for the receiver), then delivered. */
    fun sendToUser(from: String, to: String, text: String) {
        val message = Message(from, to, false, text, System.currentTimeMillis())
        val receivers = synchronized(this) {
            record(from, to, message, false)
            record(to, from, message, true)
            users[to].orEmpty().toList()
        }
        deliver(receivers, message)
    }

    /** A text to a group, delivered to every client that joined it. */
    fun sendToGroup(from: String, groupId: String, text: String) {
        val message = Message(from, groupId, true, text, System.currentTimeMillis())
        deliver(synchronized(this) { groups[groupId].orEmpty().toList() }, message)
    }

    /** The user's one-to-one conversations, the latest first. */
    @Synchronized
    fun conversations(uid: String): List<Conversation> =
        conversations[uid].orEmpty().values.sortedByDescending { it.lastTime }

    /** Forgets every client, group and conversation (a fresh service). */
    @Synchronized
    fun reset() {
        users.clear()
        groups.clear()
        conversations.clear()
    }

    private fun record(owner: String, peer: String, message: Message, unread: Boolean) {
        val conversation = conversations.getOrPut(owner) { LinkedHashMap() }.getOrPut(peer) { Conversation(peer) }
        conversation.lastText = message.text
        conversation.lastTime = message.time
        if (unread) conversation.unread++
    }

    private fun deliver(receivers: List<Receiver>, message: Message) {
        if (receivers.isEmpty()) return
        Handler(Looper.getMainLooper()).post { receivers.forEach { it.onReceive(message) } }
    }
}
