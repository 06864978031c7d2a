package com.quararen.ut

import android.content.Context

/** The application context for the helpers that have none of their own; set by the Application. */
object AppContext {
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun getContext(): Context = context
}
