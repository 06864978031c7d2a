/* Stand-in for `com.hapi.base_mvvm.mvvm.SmartRefreshCall` of the MVVM library: the callback of a
 * list request. */
package com.hapi.base_mvvm.mvvm

fun interface SmartRefreshCall<T> {
    fun onSuccess(data: List<T>)
}
