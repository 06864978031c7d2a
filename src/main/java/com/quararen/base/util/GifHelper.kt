/*
 * Loads a GIF with Glide into the ImageView and, once the drawable is ready, sets its loop count
 * and registers the end callback.
 */
package com.quararen.base.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Gif 播放指定次数，播放结束后回调
 */
object GifHelper {

    interface Callback {
        fun onFinish()
    }

    fun load(context: Context, img: Any, target: ImageView, loopCount: Int, callback: Callback) {
        Glide.with(context).asGif().load(img).listener(object : RequestListener<GifDrawable> {
            // Returning false lets Glide handle the failure on the target as usual; the callback
            // is never called when loading fails.
            override fun onLoadFailed(e: GlideException?, model: Any?, t: Target<GifDrawable>?, isFirstResource: Boolean) = false

            override fun onResourceReady(
                resource: GifDrawable, model: Any?, t: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                // Set here, before the target starts the animation, so the first run already
                // counts toward the loops.
                resource.setLoopCount(loopCount)
                // onAnimationEnd fires only when the loops run out, so an endlessly looping
                // drawable never reaches callback.onFinish.
                resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        callback.onFinish()
                    }
                })
                // Returning false hands the drawable on to the target, which displays and starts
                // it.
                return false
            }
        }).into(target)
    }
}
