/*
 * Limits a Fresco animation to loopCount plays, then hides the view and reports that it finished.
 * When Fresco sets the final image and it is an AnimatedDrawable2, its backend is wrapped in
 * ImageLoader.LoopCountAnimationBackend. A listener is added whose stop event sets target to GONE
 * and then calls the optional callback. Any other Animatable, or none, is left untouched, so a
 * still image stays visible and callback is never called.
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
 * 动画按指定次数播放，结束后隐藏目标并回调
 */
class AnimationLoopListener internal constructor(
    private val loopCount: Int,
    private val target: SimpleDraweeView,
    private val callback: GifHelper.Callback?
) : BaseControllerListener<ImageInfo>() {

    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        if (animatable is AnimatedDrawable2) {
            animatable.setAnimationBackend(ImageLoader.LoopCountAnimationBackend(animatable.animationBackend!!, loopCount))
            animatable.setAnimationListener(object : AnimationListener {
                override fun onAnimationStart(drawable: AnimatedDrawable2?) {}

                override fun onAnimationFrame(drawable: AnimatedDrawable2?, frameNumber: Int) {}

                override fun onAnimationStop(drawable: AnimatedDrawable2?) {
                    target.visibility = View.GONE
                    callback?.onFinish()
                }

                override fun onAnimationRepeat(drawable: AnimatedDrawable2?) {}

                override fun onAnimationReset(drawable: AnimatedDrawable2?) {}
            })
        }
    }
}
