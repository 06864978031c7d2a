/*
 * Shows the teen-mode reminder layout as a dialog whose only action, a tap on tv_known, closes it.
 */
package com.elnoren.voice.ui.mine.adolescent

import android.view.View
import com.quararen.base.BaseDialogFragment
import com.tongzhuo.voice.R

/** The daily teen-mode reminder. */
class AdolescentModelDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.user_dialog_adolescent

    override fun initViews() {
        requireView().findViewById<View>(R.id.tv_known).setOnClickListener { dismiss() }
    }
}
