package com.quararen.ut

import android.os.Handler
import android.os.Looper

object ThreadUtil {
    private val main = Handler(Looper.getMainLooper())

    /** Runs [task] on the main thread after [delayMillis]. */
    @JvmStatic
    fun postDelayed(task: Runnable, delayMillis: Long) {
        main.postDelayed(task, delayMillis)
    }
}
