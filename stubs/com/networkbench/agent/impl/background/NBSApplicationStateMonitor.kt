/* Stand-in for the Tingyun (NBS) APM agent's activity-state monitor: records nothing. */
package com.networkbench.agent.impl.background

class NBSApplicationStateMonitor private constructor() {
    fun activityStarted(name: String?) {}
    fun activityStopped(name: String?) {}

    companion object {
        private val instance = NBSApplicationStateMonitor()
        @JvmStatic fun getInstance(): NBSApplicationStateMonitor = instance
    }
}
