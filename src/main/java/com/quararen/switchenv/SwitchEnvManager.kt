package com.quararen.switchenv

import android.app.Application
import android.os.Handler
import android.os.Looper

/** The environment switch (dev/beta/release) of debug builds; listeners hear each switch. */
class SwitchEnvManager private constructor() {

    fun interface EnvChangeListener {
        fun onEnvChange(type: EnvType)
    }

    private var debug = false

    fun init(application: Application, debug: Boolean) {
        this.debug = debug
    }

    /** Tells the listeners of a switch to [type] (SwitchEnvDialog); does nothing outside debug builds. */
    fun switchEnv(type: EnvType) {
        if (!debug) return
        for ((listener, onMain) in listeners) {
            if (onMain) Handler(Looper.getMainLooper()).post { listener.onEnvChange(type) } else listener.onEnvChange(type)
        }
    }

    companion object {
        private val instance = SwitchEnvManager()
        private val listeners = mutableListOf<Pair<EnvChangeListener, Boolean>>()

        @JvmStatic
        fun getInstance(): SwitchEnvManager = instance

        /** [listener] hears each switch, on the main thread when [onMainThread]. */
        @JvmStatic
        fun registerEnvChangeListener(listener: EnvChangeListener, onMainThread: Boolean) {
            listeners.add(listener to onMainThread)
        }
    }
}
