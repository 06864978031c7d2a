package com.elnoren.voice.ui.mine.adolescent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tongzhuo.voice.R

/** The daily teen-mode reminder. */
class AdolescentModelDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.user_dialog_adolescent, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.tv_known).setOnClickListener { dismiss() }
    }

    fun show(manager: FragmentManager) = show(manager, "AdolescentModelDialog")
}
