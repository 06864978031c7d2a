/*
 * Shows the given text as a short toast in the given context.
 */
package com.elnoren.common.util

import android.content.Context
import android.widget.Toast

object ToastUtil {

    fun showToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
