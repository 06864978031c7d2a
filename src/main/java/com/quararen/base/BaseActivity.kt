package com.quararen.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.hipi.vm.VmBinder

/** Base of the app's screens: fills the `@vm` fields, shows getLayoutId(), then runs the hooks. */
abstract class BaseActivity : FragmentActivity() {

    abstract fun getLayoutId(): Int

    open fun initViewData() {}

    open fun observeLiveData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VmBinder.bind(this)
        setContentView(getLayoutId())
        initViewData()
        observeLiveData()
    }
}
