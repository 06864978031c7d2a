/*
 * Shows the first-charge layout as a dialog fragment whose close button dismisses it; showDialog
 * only calls show with the given manager.
 */
package com.quararen.living.dialog

import android.view.View
import androidx.fragment.app.FragmentManager
import com.quararen.base.BaseDialogFragment
import com.tongzhuo.voice.R

/** The first-recharge offer, opened from the party tab's entry. */
class FirstChargeDialog : BaseDialogFragment() {

    override fun getLayoutId() = R.layout.dialog_first_charge

    override fun initViews() {
        requireView().findViewById<View>(R.id.first_charge_close_btn).setOnClickListener { dismiss() }
    }

    fun showDialog(manager: FragmentManager) = show(manager)
}
