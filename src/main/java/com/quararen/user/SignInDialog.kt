package com.quararen.user

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.quararen.base.BaseDialogFragment
import com.quararen.base.been.SignatureBean

/**
 * The daily sign-in card: one cell per day of the cycle, today's (sign_offset) marked. The bean is kept
 * in the arguments, so the fragment manager can create the dialog again.
 */
class SignInDialog() : BaseDialogFragment() {

    constructor(bean: SignatureBean) : this() {
        arguments = Bundle().apply { putSerializable("bean", bean) }
    }

    private val bean: SignatureBean get() = requireArguments().getSerializable("bean") as SignatureBean

    override fun getLayoutId(): Int = R.layout.user_dialog_sign_in

    override fun initViews() {
        val days = requireView().findViewById<LinearLayout>(R.id.ll_days)
        bean.signature_data.indices.forEach { i ->
            days.addView(TextView(requireContext()).apply {
                text = getString(R.string.user_sign_day, i + 1)
                gravity = Gravity.CENTER
                setPadding(0, 16, 0, 16)
                setBackgroundResource(if (i == bean.sign_offset) R.drawable.user_sign_today else R.drawable.user_sign_other)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(4, 0, 4, 0) })
        }
        requireView().findViewById<View>(R.id.tv_known).setOnClickListener { dismiss() }
    }
}
