package com.quararen.base.coroutine

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.hipi.vm.BaseViewModel
import com.quararen.renovace2.RenovaceInit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as scopeLaunch

/**
 * Runs a request block in the view model's scope (ended with the view model). A failure goes to
 * [onError]; without one it is logged and dropped.
 */
fun BaseViewModel.launch(
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable) -> Unit = { Log.w("launch", "request failed", it) }
): Job = viewModelScope.scopeLaunch {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        onError(e)
    }
}

fun BaseViewModel.launchWith(block: suspend CoroutineScope.() -> Unit, onError: (Throwable) -> Unit): Job =
    launch(block, onError)

/** A request whose failure is dropped. */
fun BaseViewModel.launchQuiet(block: suspend CoroutineScope.() -> Unit): Job = launch(block)

/** The Retrofit service of the API the app was set up with (HostConfig/HttpInit). */
fun <T> getService(clazz: Class<T>): T = RenovaceInit.getService(clazz)
