/*
 * Converts dp to pixels by the system display density, rounding: 10 dp at density 2.75 gives 27.5
 * + 0.5, truncated to 28.
 */
package com.quararen.ut

import android.content.res.Resources

object DensityUtil {

    /** dp 转 px（按屏幕密度，四舍五入） */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
