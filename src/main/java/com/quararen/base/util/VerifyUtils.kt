package com.quararen.base.util

import android.content.Context

/**
 * Whether an action must first be verified by a bound phone: the app's phone-verify setting, off unless
 * turned on in its preferences.
 */
object VerifyUtils {
    const val PREFS = "verify"
    const val KEY_NEED_PHONE_VERIFY = "need_phone_verify"

    fun needPhoneVerify(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_NEED_PHONE_VERIFY, false)
}
