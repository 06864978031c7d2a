package com.quararen.base.util

import android.graphics.drawable.Animatable
import android.view.View

import com.facebook.drawee.b.c
import com.facebook.drawee.view.SimpleDraweeView
import i.f.g.a.b.a
import i.f.g.a.b.b
import i.f.i.g.h_2

/**
 * 动画按指定次数播放，结束后隐藏目标并回调
 */
class AnimationLoopListener internal constructor(
    private val loopCount: Int,
    private val target: SimpleDraweeView,
    private val callback: GifHelper.Callback?
) : c<h_2>() {

    /**
     * This runs once the final image is set. Only animated drawables get the loop limit and the
     * stop listener; static images are left visible.
     */
    override fun onFinalImageSet(id: String?, imageInfo: h_2?, animatable: Animatable?) {
        if (animatable is a) {
            // The !! throws if the drawable has no backend. The backend must be replaced before
            // playback repeats for the new loop count to apply.
            animatable.a(ImageLoader.LoopCountAnimationBackend(animatable.b()!!, loopCount))
            animatable.a(object : b {
                override fun onAnimationStart(drawable: a?) {}

                override fun onAnimationFrame(drawable: a?, frameNumber: Int) {}

                override fun onAnimationStop(drawable: a?) {
                    // The target is hidden before the callback runs, so the callback sees it as
                    // GONE.
                    target.visibility = View.GONE
                    callback?.onFinish()
                }

                override fun onAnimationRepeat(drawable: a?) {}
            })
        }
    }
}
