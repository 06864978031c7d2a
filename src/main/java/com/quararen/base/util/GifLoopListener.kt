package com.quararen.base.util

import android.graphics.drawable.Animatable
import android.view.View

import com.facebook.drawee.b.c
import com.facebook.drawee.view.SimpleDraweeView
import i.f.g.a.b.a
import i.f.g.a.b.b
import i.f.i.g.h_2

/**
 * 动画按指定次数播放，结束后隐藏目标
 */
class GifLoopListener internal constructor(private val loopCount: Int, private val target: SimpleDraweeView) :
    c<h_2>() {
    /**
     * Same as AnimationLoopListener but without a callback. Non-animated results are left
     * untouched.
     */
    override fun onFinalImageSet(id: String?, imageInfo: h_2?, animatable: Animatable?) {
        if (animatable is a) {
            // Wrapping the existing backend keeps its frames and replaces only the loop count. The
            // !! throws when no backend is attached.
            animatable.a(ImageLoader.LoopCountAnimationBackend(animatable.b()!!, loopCount))
            animatable.a(object : b {
                override fun onAnimationStart(drawable: a?) {}

                override fun onAnimationFrame(drawable: a?, frameNumber: Int) {}

                override fun onAnimationStop(drawable: a?) {
                    // Hiding the target on stop means the last frame is never left on screen.
                    target.visibility = View.GONE
                }

                override fun onAnimationRepeat(drawable: a?) {}
            })
        }
    }
}
