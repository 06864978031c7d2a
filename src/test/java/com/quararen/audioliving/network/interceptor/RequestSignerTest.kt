/*
 * Checks that RequestSigner.sign sorts the pairs by key, trims and form-encodes each value, joins
 * them with & and hashes them with the secret appended; EncryptUtil.MD5 gives lowercase hex.
 */
package com.quararen.audioliving.network.interceptor

import org.junit.Assert.assertEquals
import org.junit.Test

class RequestSignerTest {

    @Test
    fun signsSortedTrimmedEncodedPairsWithTheSecret() {
        val expected = EncryptUtil.MD5("a=1&b=x+y%26z" + "YOUR_APP_SECRET")
        assertEquals(expected, RequestSigner.sign(linkedMapOf("b" to " x y&z ", "a" to "1")))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.MD5("abc"))
    }
}
