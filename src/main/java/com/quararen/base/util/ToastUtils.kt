package com.quararen.base.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast

object ToastUtils {
    /** Shows [msg] as a short toast (on the main thread); nothing for no context or an empty text. */
    @JvmStatic
    fun showToast(context: Context?, msg: String?) {
        if (context == null || TextUtils.isEmpty(msg)) return
        val app = context.applicationContext ?: context
        Handler(Looper.getMainLooper()).post { Toast.makeText(app, msg, Toast.LENGTH_SHORT).show() }
    }
}
