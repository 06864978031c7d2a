package com.quararen.im.handler

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.quararen.im.listener.ImMessageListener
import com.quararen.im.message.ImMessage
import com.quararen.im.model.ChatMessage
import com.quararen.stubchat.ChatHost

/**
 * Listens to one group of the chat service: each JSON text of the group is read as a ChatMessage, and the
 * handler added for its action gets the text read into that handler's bean.
 */
class ImMessageHandler : ImMessageListener {
    private val gson = Gson()
    private val handlers = HashMap<Int, (String) -> Unit>()
    private var started = false
    private val receiver = ChatHost.Receiver { message ->
        onMessage(ImMessage(message.from, message.to, message.group, message.text))
    }

    /** The group listened to; setting it leaves the one before. */
    var groupId: String = ""
        set(value) {
            if (started && field.isNotEmpty()) ChatHost.quitGroup(field, receiver)
            field = value
            if (started && value.isNotEmpty()) ChatHost.joinGroup(value, receiver)
        }

    fun init() {
        started = true
        if (groupId.isNotEmpty()) ChatHost.joinGroup(groupId, receiver)
    }

    inline fun <reified T> addHandler(type: Int, noinline handler: (T) -> Unit) {
        addHandler(type, T::class.java, handler)
    }

    fun <T> addHandler(type: Int, clazz: Class<T>, handler: (T) -> Unit) {
        handlers[type] = { text -> handler(gson.fromJson(text, clazz)) }
    }

    override fun onMessage(imMessage: ImMessage): Boolean {
        if (!imMessage.isGroup || imMessage.target != groupId) return false
        return try {
            val message = gson.fromJson(imMessage.text, ChatMessage::class.java) ?: return false
            val handler = handlers[message.getAction()] ?: return false
            handler(imMessage.text)
            true
        } catch (e: JsonParseException) {
            false
        }
    }

    /** Stops delivery: the group is left. */
    fun release() {
        if (groupId.isNotEmpty()) ChatHost.quitGroup(groupId, receiver)
        started = false
    }
}
