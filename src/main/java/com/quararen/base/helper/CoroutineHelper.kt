/*
 * Exposes the coroutine package's launch and getService on an object, so a failing block is logged
 * and dropped exactly as there.
 */
package com.quararen.base.helper

import com.hipi.vm.BaseViewModel
import com.quararen.base.coroutine.launch as launchRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** The request helpers called on an object: see com.quararen.base.coroutine. */
object CoroutineHelper {
    /**
     * The block runs in vm's viewModelScope with the default error handler.
     */
    fun launch(vm: BaseViewModel, block: suspend CoroutineScope.() -> Unit): Job = vm.launchRequest(block)

    fun <T> getService(vm: BaseViewModel, clazz: Class<T>): T = com.quararen.base.coroutine.getService(clazz)
}
