/*
 * Shows a dialog that touching outside cannot close; tapping the unlock image opens the /app/pay
 * route and then dismisses the dialog, while the close button only dismisses it.
 */
package com.quararen.audioliving.dialog

import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.quararen.audioliving.R
import com.quararen.base.BaseDialogFragment

class UnlockDiamondsDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int = com.tongzhuo.voice.R.layout.dialog_unlock_diamonds


    override fun initViews() {
        setCancelableOnTouchOutside(false)
        requireView().findViewById<ImageView>(R.id.unlock_iv).setOnClickListener {
            ARouter.getInstance().build("/app/pay").navigation()
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            dismiss()
        }
    }
}
