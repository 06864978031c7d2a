package com.quararen.audioliving.network.interceptor

import java.security.MessageDigest

object EncryptUtil {
    /** MD5 of the UTF-8 bytes, as lower-case hex. */
    fun MD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
