package com.quararen.im.listener

import com.quararen.im.message.ImMessage

/**
 * Receives the messages of the chat service; returns whether it handled the message.
 */
interface ImMessageListener {
    fun onMessage(imMessage: ImMessage): Boolean
}
