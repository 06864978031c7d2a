/*
 * A ConfirmCallback whose onConfirm navigates, through ARouterHelper with the given context, to
 * the /userCenter/bindPhone route.
 */
package com.quararen.base.account

import android.content.Context
import com.quararen.base.dialog.ConfirmCallback
import com.quararen.prouter.ARouterHelper

/**
 * Confirming asks for the phone-binding screen.
 */
class PhoneBindListener(private val context: Context) : ConfirmCallback {
    override fun onConfirm() {
        ARouterHelper.navigate(context, "/userCenter/bindPhone")
    }
}
