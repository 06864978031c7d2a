/*
 * Shows a password field with cancel and confirm views and passes each tap to the listener, which
 * is given the typed text on confirm.
 */
package com.elnoren.voice.ui.mine.adolescent

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.quararen.base.BaseDialogFragment
import com.tongzhuo.voice.R

/** Asks for the teen-mode password; the listener decides what cancel and confirm do. */
class AdolescentModelInputDialog : BaseDialogFragment() {

    interface Listener {
        fun onCancel()
        fun onConfirm(password: String)
    }

    /**
     * While this is unset, both buttons do nothing.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps don't close the dialog, and neither button dismisses it,
        // so the listener must close it.
        isCancelable = false
    }

    override fun getLayoutId(): Int = R.layout.user_dialog_adolescent_input

    override fun initViews() {
        val password = requireView().findViewById<EditText>(R.id.et_password)
        requireView().findViewById<View>(R.id.tv_cancel).setOnClickListener { listener?.onCancel() }
        requireView().findViewById<View>(R.id.tv_confirm).setOnClickListener { listener?.onConfirm(password.text.toString()) }
    }
}
