/*
 * Binds a row of tab views to a ViewPager. A click on child i sets the pager's current item. A
 * page-selected event marks child i selected. Scroll events store the page and its fraction, which
 * dispatchDraw uses to place a triangle on the bottom edge between neighbouring tab centres.
 * setViewPager only wires the children present when it is called, so the tabs must be added first.
 */
package com.quararen.base.weigdt

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.tongzhuo.voice.R

/**
 * The tabs of a ViewPager: child i of this layout stands for page i. A tap on a tab turns to its
 * page; the tab of the current page is selected and a small delta under it follows the paging.
 */
class DeltaIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.home_indicator_delta) }
    private val delta = Path()
    private var position = 0
    private var offset = 0f

    init {
        setWillNotDraw(false)
    }

    fun setViewPager(viewPager: ViewPager) {
        for (i in 0 until childCount) {
            getChildAt(i).setOnClickListener { viewPager.currentItem = i }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                this@DeltaIndicator.position = position
                offset = positionOffset
                invalidate()
            }

            override fun onPageSelected(position: Int) = select(position)
        })
        select(viewPager.currentItem)
    }

    private fun select(page: Int) {
        position = page
        offset = 0f
        for (i in 0 until childCount) getChildAt(i).isSelected = i == page
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val tab = getChildAt(position) ?: return
        val next = getChildAt(position + 1)
        val from = (tab.left + tab.right) / 2f
        // At offset 0.5 between a tab centred at 100 and one centred at 300, the delta sits at x =
        // 200; on the last tab there is no next child, so it stays on that tab's centre.
        val x = if (next == null) from else from + ((next.left + next.right) / 2f - from) * offset
        val size = resources.displayMetrics.density * 5
        delta.reset()
        delta.moveTo(x - size, height.toFloat())
        delta.lineTo(x + size, height.toFloat())
        // The tip sits size pixels, that is 5 dp, above the bottom edge, so the triangle is 10 dp
        // wide and 5 dp tall.
        delta.lineTo(x, height - size)
        delta.close()
        canvas.drawPath(delta, paint)
    }
}
