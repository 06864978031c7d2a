/*
 * Holds one ImageView and a copied list of banners. start shows index 0 and, when there is more
 * than one banner, posts a runnable that advances the index modulo the list size and reposts
 * itself every INTERVAL ms. A click reads the banner at current, and detaching from the window
 * removes the pending runnable.
 */
package com.quararen.base.weigdt.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.quararen.base.been.BannerBean
import com.quararen.base.util.ImageLoader

/** Shows the images of its banners in turn; a tap hands the banner shown to the listener. */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private var banners: List<BannerBean> = emptyList()
    private var current = 0
    private var listener: OnBannerClickListener? = null
    private val turn = object : Runnable {
        override fun run() {
            show(current + 1)
            postDelayed(this, INTERVAL)
        }
    }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener { banners.getOrNull(current)?.let { listener?.onBannerClick(it) } }
    }

    fun setOnBannerClickListener(listener: OnBannerClickListener) {
        this.listener = listener
    }

    fun setBannerList(banners: ArrayList<BannerBean>) {
        // The list is copied, so later changes to the caller's list can't shift the indices under
        // current.
        this.banners = ArrayList(banners)
        current = 0
    }

    /** Shows the first banner and turns to the next one every few seconds. */
    fun start() {
        // Clearing any pending turn first keeps repeated start calls from running two cycles at
        // once.
        removeCallbacks(turn)
        if (banners.isEmpty()) return
        show(0)
        if (banners.size > 1) postDelayed(turn, INTERVAL)
    }

    private fun show(index: Int) {
        // With 3 banners, show(3) wraps to index 0.
        current = index % banners.size
        ImageLoader.loadImage(context, banners[current].img, imageView)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val INTERVAL = 3000L
    }
}
