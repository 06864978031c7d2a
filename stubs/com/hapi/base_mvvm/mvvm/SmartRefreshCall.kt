/* Stand-in for `com.hapi.base_mvvm.mvvm.SmartRefreshCall` of the MVVM library (DESIGN 4): the callback of a
 * list request. */
package com.hapi.base_mvvm.mvvm

fun interface SmartRefreshCall<T> {
    fun onSuccess(data: List<T>)
}
