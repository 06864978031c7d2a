/*
 * Binds the @vm fields in onCreate, before any view exists, then runs initView, initData and
 * observeUserInfo in that fixed order once onViewCreated has the inflated view.
 */
package com.quararen.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.hipi.vm.VmBinder

/** Base of the app's fragments: fills the `@vm` fields, inflates getLayoutId(), then runs the hooks. */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initData() {}

    open fun observeUserInfo() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because binding happens here, initView can already use view models, as the room list
        // fragments do with roomListVm.
        VmBinder.bind(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        observeUserInfo()
    }
}
