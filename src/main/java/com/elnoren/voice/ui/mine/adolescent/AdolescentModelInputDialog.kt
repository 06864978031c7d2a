package com.elnoren.voice.ui.mine.adolescent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tongzhuo.voice.R

/** Asks for the teen-mode password; the listener decides what cancel and confirm do. */
class AdolescentModelInputDialog : DialogFragment() {

    interface Listener {
        fun onCancel()
        fun onConfirm(password: String)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.user_dialog_adolescent_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val password = view.findViewById<EditText>(R.id.et_password)
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener { listener?.onCancel() }
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener { listener?.onConfirm(password.text.toString()) }
    }

    fun show(manager: FragmentManager) = show(manager, "AdolescentModelInputDialog")
}
