/*
 * Base for the app's dialogs. It binds the @vm fields in onCreate, inflates getLayoutId() as the
 * dialog's view and calls initViews once that view exists. The outside-touch cancel flag is kept
 * in a field, so a value set before the dialog is created is still applied in onStart.
 */
package com.quararen.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.hipi.vm.VmBinder

/** Base of the app's dialogs: fills the `@vm` fields, inflates getLayoutId(), then runs initViews(). */
abstract class BaseDialogFragment : DialogFragment() {

    private var cancelableOnTouchOutside = true

    abstract fun getLayoutId(): Int

    open fun initViews() {}

    fun show(manager: FragmentManager) {
        // The class's simple name serves as the fragment tag.
        show(manager, javaClass.simpleName)
    }

    fun setCancelableOnTouchOutside(cancelable: Boolean) {
        cancelableOnTouchOutside = cancelable
        // dialog is null before creation; the field carries the value until onStart applies it.
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VmBinder.bind(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(cancelableOnTouchOutside)
    }
}
