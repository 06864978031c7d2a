package com.quararen.im.model

/**
 * A chat message's JSON text as the IM layer reads it first: its action (a MsgType value) picks the
 * handler that reads the rest.
 */
class ChatMessage(private val action: Int) {
    fun getAction(): Int = action
}
