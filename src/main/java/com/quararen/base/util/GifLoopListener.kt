/*
 * Caps a Fresco animation at loopCount plays and hides the view when it ends, without any
 * callback. When the final image is an AnimatedDrawable2, its backend is wrapped in
 * ImageLoader.LoopCountAnimationBackend so it stops after that many loops, and its stop listener
 * sets target to GONE. Non-animated results leave the view as it is. ImageLoader.loadFrescoImage
 * attaches one to each controller it builds.
 */
package com.quararen.base.util

import android.graphics.drawable.Animatable
import android.view.View

import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.facebook.fresco.animation.drawable.AnimationListener
import com.facebook.imagepipeline.image.ImageInfo

/**
 * 动画按指定次数播放，结束后隐藏目标
 */
class GifLoopListener internal constructor(private val loopCount: Int, private val target: SimpleDraweeView) :
    BaseControllerListener<ImageInfo>() {
    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        if (animatable is AnimatedDrawable2) {
            animatable.setAnimationBackend(ImageLoader.LoopCountAnimationBackend(animatable.animationBackend!!, loopCount))
            animatable.setAnimationListener(object : AnimationListener {
                override fun onAnimationStart(drawable: AnimatedDrawable2?) {}

                override fun onAnimationFrame(drawable: AnimatedDrawable2?, frameNumber: Int) {}

                override fun onAnimationStop(drawable: AnimatedDrawable2?) {
                    target.visibility = View.GONE
                }

                override fun onAnimationRepeat(drawable: AnimatedDrawable2?) {}

                override fun onAnimationReset(drawable: AnimatedDrawable2?) {}
            })
        }
    }
}
