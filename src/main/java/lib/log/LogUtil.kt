/*
 * Writes a message to logcat at debug level under the caller's tag.
 */
package lib.log

import android.util.Log

object LogUtil {
    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
