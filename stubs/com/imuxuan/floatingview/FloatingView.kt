/*
 * Stand-in for com.imuxuan.floatingview.FloatingView (a small floating-view library): one floating
 * view, inflated from a layout, shown over the activity in front (it follows the resumed activity), with its
 * layout params and tap listener.
 */
package com.imuxuan.floatingview

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import java.lang.ref.WeakReference

class FloatingView private constructor(private val application: Application) {
    private var layoutId = 0
    private var magnetView: FloatingMagnetView? = null
    private var params: ViewGroup.LayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START
    )
    private var listener: MagnetViewListener? = null
    private var front: WeakReference<Activity>? = null

    init {
        front = frontActivity()?.let { WeakReference(it) }
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                front = WeakReference(activity)
                attach(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                val view = magnetView ?: return
                if (view.context === activity || view.rootView === activity.window?.decorView) {
                    (view.parent as? ViewGroup)?.removeView(view)
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** The floating view (made by add()). */
    val view: FloatingMagnetView
        get() = magnetView!!

    /** The layout of the floating view's content. */
    fun customView(layoutId: Int): FloatingView {
        this.layoutId = layoutId
        return this
    }

    /** Makes the floating view, if none, and shows it over the activity in front. */
    fun add(): FloatingView {
        if (magnetView == null) {
            magnetView = FloatingMagnetView(application).also {
                if (layoutId != 0) LayoutInflater.from(application).inflate(layoutId, it, true)
                it.listener = listener
                it.layoutParams = params
            }
        }
        front?.get()?.let { attach(it) }
        return this
    }

    fun layoutParams(params: ViewGroup.LayoutParams): FloatingView {
        this.params = params
        magnetView?.layoutParams = params
        return this
    }

    fun listener(listener: MagnetViewListener): FloatingView {
        this.listener = listener
        magnetView?.listener = listener
        return this
    }

    /** Removes the floating view. */
    fun remove(): FloatingView {
        magnetView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        magnetView = null
        return this
    }

    /** The activity in front when tracking starts: of the app's live activities, the one whose window came last. */
    private fun frontActivity(): Activity? = try {
        val threadClass = Class.forName("android.app.ActivityThread")
        val thread = threadClass.getMethod("currentActivityThread").invoke(null)
        val records = (threadClass.getDeclaredField("mActivities").apply { isAccessible = true }.get(thread) as Map<*, *>).values
        val activities = records.mapNotNull { r ->
            r?.javaClass?.getDeclaredField("activity")?.apply { isAccessible = true }?.get(r) as? Activity
        }.filter { !it.isFinishing && !it.isDestroyed }
        val globalClass = Class.forName("android.view.WindowManagerGlobal")
        val global = globalClass.getMethod("getInstance").invoke(null)
        val windows = globalClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        activities.maxByOrNull { windows.lastIndexOf(it.window?.decorView) }
    } catch (e: ReflectiveOperationException) {
        null
    }

    /**
     * Unlike the library, where the app itself calls the public
     * FloatingView.get().attach(activity) and detach(activity), this stub keeps attach private and
     * calls it from its own lifecycle callbacks on each resumed activity.
     */
    private fun attach(activity: Activity) {
        val view = magnetView ?: return
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        if (view.parent === content) return
        (view.parent as? ViewGroup)?.removeView(view)
        content.addView(view, params)
    }

    companion object {
        private var instance: FloatingView? = null

        /** The one floating view of the running application. */
        @JvmStatic
        @Synchronized
        fun get(): FloatingView {
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
            return instance?.takeIf { it.application === app } ?: FloatingView(app).also { instance = it }
        }
    }
}
