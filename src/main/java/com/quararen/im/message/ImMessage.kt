package com.quararen.im.message

/**
 * One message as the chat service delivers it: from a user, to a group or to one user, with its text.
 */
class ImMessage(val sender: String, val target: String, val isGroup: Boolean, val text: String)
