package com.quararen.base.ext

import com.hipi.vm.BaseViewModel
import com.quararen.base.coroutine.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** The request helpers under this package's names: see com.quararen.base.coroutine. */
fun BaseViewModel.launchLifeCircle(block: suspend CoroutineScope.() -> Unit): Job = launch(block)

fun <T> getService(clazz: Class<T>): T = com.quararen.base.coroutine.getService(clazz)
