/*
 * Keeps a list of live activities as lifecycle callbacks. Each created activity is appended and is
 * removed when destroyed, so the list's order is creation order.
 */
package com.quararen.base.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/** The app's open activities (registered by the Application), to close them all on exit. */
class AppManager private constructor() : Application.ActivityLifecycleCallbacks {
    private val activities = ArrayList<Activity>()

    /**
     * Returns the most recently created activity still alive, which is not necessarily the one in
     * front; null when none is alive.
     */
    fun currentActivity(): Activity? = activities.lastOrNull()

    /** Finishes every open activity. */
    fun exitApp(context: Context) {
        // Finishes each activity while iterating a copy, so changes to activities during the loop
        // can't throw ConcurrentModificationException.
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
