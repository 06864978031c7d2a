/*
 * Copies plain text to the system clipboard under the label "text", replacing the clip that was
 * there.
 */
package com.quararen.base.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtils {

    /** Puts the text on the system clipboard. */
    @JvmStatic
    fun copyToClipboard(text: String, context: Context) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
