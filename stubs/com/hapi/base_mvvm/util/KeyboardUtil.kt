/* Stand-in for `com.hapi.base_mvvm.util.KeyboardUtil` of the MVVM library. */
package com.hapi.base_mvvm.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    /** Hides the soft keyboard of the activity's window. */
    @JvmStatic
    fun hideSoftInput(activity: Activity) {
        val token = (activity.currentFocus ?: activity.window.decorView).windowToken
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }
}
