package com.quararen.base

import android.app.Activity
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The typed entry to Glide that the image loaders call (the form Glide's annotation processor would
 * generate; this build runs no annotation processor, so it hands on to Glide).
 */
object GlideApp {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)

    @JvmStatic
    fun with(activity: Activity): RequestManager = Glide.with(activity)
}
