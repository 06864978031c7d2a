package com.quararen.user

import android.app.AlertDialog
import android.content.Context

/** Tells the user that the claimed gift pack is in the account. */
class RewardDialog(context: Context) : AlertDialog(context) {
    init {
        setMessage(context.getString(R.string.gift_pack_reward))
        setButton(BUTTON_POSITIVE, context.getString(R.string.gift_pack_ok)) { _, _ -> dismiss() }
    }
}
