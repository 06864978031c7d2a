/*
 * Rebuilds a circular clip path from the current size on each draw and lets ImageView draw inside
 * it, so a 200x100 view gets radius 50 centred at (100, 50).
 */
package com.quararen.base.weigdt

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/** An ImageView drawn inside the circle that fits its bounds. */
class CircleImage(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private val clip = Path()

    override fun onDraw(canvas: Canvas) {
        clip.reset()
        clip.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        // Save and restore keep the clip from reaching whatever draws on this canvas afterwards.
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
