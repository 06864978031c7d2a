/*
 * Puts Glide, Fresco and Lottie loading behind one object. Each Glide request is dropped when
 * isContextAlive rejects the context; otherwise it gets the transforms, fixed decode size and
 * placeholder its method calls for. A placeholder of -1 skips the placeholder and error drawables;
 * shaped loads pass other values through createPlaceholder so the placeholder matches the circle
 * or rounded result. Animations go to GifHelper for .gif paths, or to a Fresco controller whose
 * listener wraps the backend in LoopCountAnimationBackend, so playback stops after loopCount loops
 * and the view is hidden. The object keeps no state between calls.
 */
package com.quararen.base.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.quararen.base.GlideApp
import com.quararen.base.R
import com.facebook.fresco.animation.backend.AnimationBackend
import com.facebook.fresco.animation.backend.AnimationBackendDelegate
import com.quararen.ut.DensityUtil

/**
 * 图片加载，使用Glide
 *
 * - 加载图片不带占位图片
 * - 加载图片带占位图片
 * - 圆形图
 * - 圆角图
 * - 头像
 * - 带缩略图的
 * - 缩略图
 * - 裁切图片到正方形
 */
@NBSInstrumented
object ImageLoader {

    /**
     * 加载图片
     *
     * 参数类型不确定性，所有支持Glide的数据源都支持
     *
     * @param context 当前上下文
     * @param img 图片源
     * @param target 目标ImageView
     */
    fun loadImage(context: Context, img: Any, target: ImageView) {

        // Glide.with throws for a destroyed Activity, so the load is skipped and the target keeps
        // its current content.
        if (!isContextAlive(context)) {
            return
        }
        GlideApp.with(context).load(img).into(target)

    }

    /**
     * 加载图片
     *
     * 参数类型不确定性，所有支持Glide的数据源都支持
     *
     * @param activity 当前Activity
     * @param img 图片源
     * @param target 目标ImageView
     */
    fun loadActivityImage(activity: Activity, img: Any, target: ImageView) {

        if (!isContextAlive(activity)) {
            return
        }
        // Passing the Activity ties the request to that screen's lifecycle, so Glide pauses and
        // clears it along with the Activity.
        GlideApp.with(activity).load(img).into(target)

    }

    /**
     * 加载裁切图
     *
     * @param context 当前上下文
     * @param img 图片源
     * @param target 目标 imageView
     * @param placeholder 占位图，如果值为-1则不显示占位图
     */
    fun loadCroppedImage(context: Context, img: Any?, target: ImageView, placeholder: Int) {

        if (!isContextAlive(context)) {
            return
        }
        // A null source returns before any request, so the view keeps what it showed; this is the
        // only method here whose img may be null.
        if (img == null) {
            return
        }

        // -1 is the no-placeholder value: that branch sets neither placeholder nor error, while
        // any other value is used as a drawable resource for both states.
        if (placeholder == -1) {
            GlideApp.with(context).load(img)
                .transform(CenterCrop())
                .into(target)
        } else {
            GlideApp.with(context).load(img)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(CenterCrop())
                .into(target)
        }
    }

    /**
     * 加载正方形图片
     *
     * @param context 当前上下文
     * @param img 图片源
     * @param target 目标 imageView
     * @param placeholder 占位图，如果值为-1则不显示占位图
     */
    fun loadSquareImage(context: Context, img: Any, target: ImageView, placeholder: Int) {

        if (!isContextAlive(context)) {
            return
        }

        // override(100, 100) makes Glide decode at 100×100 px whatever the view size, and
        // CenterCrop fills that square by scaling the short side to 100 and trimming the long one;
        // a 400×200 source scales to 200×100 and loses 50 px on each side.
        if (placeholder == -1) {
            GlideApp.with(context).load(img)
                .transform(CenterCrop())
                .override(100, 100)
                .into(target)
        } else {
            GlideApp.with(context).load(img)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(CenterCrop())
                .override(100, 100)
                .into(target)
        }

    }

    /**
     * 加载带有缩略图的图片
     *
     * @param context 当前上下文
     * @param img 图片源
     * @param target 目标ImageView
     * @param placeholder 占位图，如果值为-1则不显示占位图
     */
    fun loadThumbnailImage(context: Context, img: Any, target: ImageView, placeholder: Int = R.drawable.base_default) {

        if (!isContextAlive(context)) {
            return
        }
        // thumbnail(0.2f) runs a second load at a fifth of the target size that shows until the
        // full image arrives; for a 500×300 view it decodes about 100×60.
        if (placeholder == -1) {
            GlideApp.with(context).load(img).thumbnail(0.2f)
                .transform(CenterCrop())
                .into(target)
        } else {
            GlideApp.with(context).load(img).thumbnail(0.2f)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(CenterCrop())
                .into(target)
        }

    }

    /**
     * 加载圆角图片(带占位图)
     *
     * @param target 目标ImageView
     *
     * @param context 当前上下文
     * @param round 圆角大小，单位：dp
     * @param placeholder 占位图，如果值为-1则不显示占位图
     */
    fun loadRoundedImage(
        context: Context, img: Any, target: ImageView,
        round: Float = 8f, placeholder: Int = R.drawable.base_default
    ) {

        if (!isContextAlive(context)) {
            return
        }
        // Without a placeholder only RoundedTransform runs; with one, createPlaceholder shape 2
        // builds separate rounded drawables for the placeholder and error states, each decoding
        // the resource again.
        if (placeholder == -1) {
            GlideApp.with(context).load(img)
                .transforms(RoundedTransform(context, DensityUtil.dp2px(round)))
                .into(target)
        } else {
            // The placeholder and the transform below both get round after conversion to pixels.
            GlideApp.with(context).load(img)
                .placeholder(createPlaceholder(context, placeholder, 2, round))
                .error(createPlaceholder(context, placeholder, 2, round))
                .transforms(RoundedTransform(context, DensityUtil.dp2px(round)))
                .into(target)
        }
    }

    /**
     * 加载圆角图片(带占位图)
     *
     * @param target 目标ImageView
     *
     * @param context 当前上下文
     * @param round 圆角大小，单位：dp
     * @param placeholder 占位图，如果值为-1则不显示占位图
     */
    fun loadRoundedCornersImage(
        context: Context, img: Any, target: ImageView,
        round: Float = 8f, placeholder: Int = R.drawable.base_default
    ) {

        if (!isContextAlive(context)) {
            return
        }
        // Transforms apply in order, so CenterCrop first fills the 400×400 decode and
        // RoundedCorners then cuts the corners on that cropped bitmap; with the default round of 8
        // the radius is dp2px(8) pixels.
        if (placeholder == -1) {
            GlideApp.with(context).load(img)
                .transforms(CenterCrop(), RoundedCorners(DensityUtil.dp2px(round)))
                .override(400, 400)
                .into(target)
        } else {
            GlideApp.with(context).load(img)
                .placeholder(createPlaceholder(context, placeholder, 2, round))
                .error(createPlaceholder(context, placeholder, 2, round))
                .transforms(CenterCrop(), RoundedCorners(DensityUtil.dp2px(round)))
                .override(400, 400)
                .into(target)
        }
    }

    /**
     * 加载圆形图片
     *
     * @param context 当前上下文
     * @param img 图片源
     * @param target 目标 imageView
     * @param placeholder 占位图，如果值为-1则不显示占位图
     */
    fun loadCircleImage(context: Context, img: Any, target: ImageView, placeholder: Int = R.drawable.base_default) {

        if (!isContextAlive(context)) {
            return
        }
        // CircleCrop follows CenterCrop at a fixed 100×100 decode. The placeholder branch uses
        // shape 1, so createPlaceholder makes the placeholder and error drawables circular like
        // the result.
        if (placeholder == -1) {
            GlideApp.with(context).load(img)
                .transforms(CenterCrop(), com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .override(100, 100)
                .into(target)
        } else {
            GlideApp.with(context).load(img)
                .placeholder(createPlaceholder(context, placeholder, 1))
                .error(createPlaceholder(context, placeholder, 1))
                .transforms(CenterCrop(), com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .override(100, 100)
                .into(target)
        }

    }

    /**
     * 加载圆形头像
     *
     * @param context 当前上下文
     * @param img 图片源
     * @param target 目标 imageView
     */
    fun loadAvatar(context: Context, img: Any, target: ImageView) {
        // loadAvatar only fixes the placeholder resource; the lifecycle check, circle crop and
        // decode size come from loadCircleAvatar.
        loadCircleAvatar(context, img, target, R.drawable.base_avter_placeholder)
    }

    /**
     * 加载圆形头像
     *
     * @param context 当前上下文
     * @param img 图片源
     * @param target 目标 imageView
     * @param placeholder 占位图
     */
    fun loadCircleAvatar(context: Context, img: Any, target: ImageView, placeholder: Int) {
        if (!isContextAlive(context)) {
            return
        }
        // PREFER_RGB_565 asks Glide for 2 bytes per pixel instead of 4 where the image has no
        // alpha, so a 100×100 avatar takes about 20 KB rather than 40 KB. Only a placeholder is
        // set here, with no separate error drawable.
        GlideApp.with(context).load(img).transforms(com.bumptech.glide.load.resource.bitmap.CircleCrop())
            .format(DecodeFormat.PREFER_RGB_565)
            .placeholder(placeholder)
            .override(100, 100)
            .into(target)
    }

    /**
     * 加载带有回调的资源图片到Fresco的SimpleDraweeView中，可以设置循环次数
     */
    fun loadAnimatedResource(
        context: Context,
        @DrawableRes resId: Int,
        target: SimpleDraweeView,
        loopCount: Int = 1,
        callback: GifHelper.Callback? = null
    ) {
        val controller = Fresco.newDraweeControllerBuilder().apply {
            setAutoPlayAnimations(true)
        }.setUri(
            Uri.parse(
                "android.resource://${context.resources.getResourcePackageName(resId)}" +
                        "/${context.resources.getResourceTypeName(resId)}/${context.resources.getResourceEntryName(resId)}"
            )
        ).setOldController(target.controller).setControllerListener(
            AnimationLoopListener(loopCount, target, callback)
        ).build()

        // With autoplay on, the animation starts as soon as the new controller delivers the final
        // image.
        target.controller = controller
    }

    /**
     * Gif加载并播放指定次数后回调
     */
    fun loadGifImage(context: Context, img: Any, target: ImageView, loopCount: Int) {

        // No lifecycle check is made here; the context goes straight to GifHelper, and the
        // callback's only effect is to hide target once GifHelper calls onFinish.
        GifHelper.load(context, img, target, loopCount, object : GifHelper.Callback {
            override fun onFinish() {
                target.visibility = View.GONE
            }
        })

    }

    /**
     * gif交给GifHelper播放，其他格式用Fresco播放
     */
    fun loadAnimatedImage(context: Context, img: String, target: SimpleDraweeView, loopCount: Int) {
        // The suffix test is case-sensitive and sees the whole string, so x.GIF or x.gif?w=1 takes
        // the Fresco branch. Int.MAX_VALUE becomes 9999 for GifHelper, and any other count such as
        // 3 passes unchanged; the Fresco branch receives loopCount as given.
        if (img.endsWith(".gif")) {
            val times = if (loopCount == Int.MAX_VALUE) {
                9999
            } else {
                loopCount
            }
            loadGifImage(context, img, target, times)
        } else {
            loadFrescoImage(context, img, target, loopCount)
        }
    }

    /**
     * 使用Fresco加载动画并设置循环次数
     */
    fun loadFrescoImage(context: Context, img: String, target: SimpleDraweeView, loopCount: Int) {
        // Each call builds a fresh controller and GifLoopListener, and the listener hides target
        // once the loopCount-limited animation stops.
        val controller = Fresco.newDraweeControllerBuilder().apply {
            setAutoPlayAnimations(true)
        }.setUri(Uri.parse(img))
            .setControllerListener(GifLoopListener(loopCount, target))
            .build()

        target.controller = controller
    }

    /**
     * 加载Lottie 动画
     */
    fun loadLottie(target: LottieAnimationView, lottieJson: String, imageAssetsFolder: String) {
        // setAnimation takes the JSON asset name, and imageAssetsFolder names the asset folder
        // Lottie reads that animation's images from; both are set before playAnimation.
        target.setAnimation(lottieJson)
        target.imageAssetsFolder = imageAssetsFolder
        target.playAnimation()
    }
    /**
     * 创建占位符
     * @param shape 1 圆形 2 圆角
     */
    private fun createPlaceholder(
        context: Context,
        placeholderRes: Int,
        shape: Int,
        round: Float = 8f
    ): androidx.core.graphics.drawable.RoundedBitmapDrawable {
        // Placeholder and error drawables need the same shape as the transformed image. Shape 1
        // gives a circle, 2 gives corners of dp2px(round) pixels, and any other value gives an
        // unmodified RoundedBitmapDrawable; round is read only for shape 2.
        when (shape) {
            1 -> {
                val cirPH = NBSBitmapFactoryInstrumentation.decodeResource(context.resources, placeholderRes)
                val cirIcon = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(
                    context.resources,
                    cirPH
                )
                // setCircular clips to a circle whose diameter is the bitmap's shorter side, in
                // place of any corner radius.
                cirIcon.setCircular(true)
                return cirIcon
            }
            2 -> {
                val roundPH = NBSBitmapFactoryInstrumentation.decodeResource(context.resources, placeholderRes)
                val roundIcon = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(
                    context.resources,
                    roundPH
                )
                // cornerRadius is in pixels, so round (dp) is converted as for the loaded image.
                roundIcon.cornerRadius = DensityUtil.dp2px(round).toFloat()
                return roundIcon
            }
            else -> {
                return androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.resources, NBSBitmapFactoryInstrumentation.decodeResource(context.resources, placeholderRes))
            }
        }

    }

    /**
     * Returns false only for null, or for an Activity (FragmentActivity included) that isDestroyed
     * reports as destroyed. Application contexts, any other Context such as a Service or a
     * wrapper, and every context below API 17, where Activity.isDestroyed is not available, count
     * as alive.
     */
    private fun isContextAlive(context: Context?): Boolean {
        if (context == null) {
            return false
        } else if (context is Application) {
            return true
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true
        } else {
            if (context is FragmentActivity) {
                return !context.isDestroyed
            } else if (context is Activity) {
                return !context.isDestroyed
            }
        }
        return true
    }

    /**
     * 固定循环次数的动画后端
     */
    internal class LoopCountAnimationBackend(animationBackend: AnimationBackend, private val loopCount: Int) :
        AnimationBackendDelegate<AnimationBackend>(animationBackend) {
        /**
         * AnimationBackendDelegate forwards frame drawing and everything else to the wrapped
         * backend; only the loop count is replaced, which AnimatedDrawable2 uses to stop after
         * that many loops and fire onAnimationStop.
         */
        override fun getLoopCount(): Int {
            return loopCount
        }
    }
}
