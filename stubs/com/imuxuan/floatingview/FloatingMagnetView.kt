/*
 * Stand-in for com.imuxuan.floatingview.FloatingMagnetView (a small floating-view library): the
 * floating view itself. It can be dragged; let go, it moves to the nearer side edge; a tap tells its listener.
 */
package com.imuxuan.floatingview

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

open class FloatingMagnetView(context: Context) : FrameLayout(context) {
    internal var listener: MagnetViewListener? = null
    private var downX = 0f
    private var downY = 0f
    private var startX = 0f
    private var startY = 0f
    private var dragged = false

    init {
        isClickable = true
        setOnClickListener { listener?.onClick(this) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX; downY = event.rawY
                startX = translationX; startY = translationY
                dragged = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                if (dragged || Math.hypot(dx.toDouble(), dy.toDouble()) > ViewConfiguration.get(context).scaledTouchSlop) {
                    dragged = true
                    translationX = startX + dx
                    translationY = startY + dy
                }
            }
            MotionEvent.ACTION_UP -> if (dragged) {
                moveToEdge()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun moveToEdge() {
        val parent = parent as? View ?: return
        val leftSide = left + translationX + width / 2f < parent.width / 2f
        animate().translationX(if (leftSide) -left.toFloat() else (parent.width - right).toFloat()).start()
    }
}
