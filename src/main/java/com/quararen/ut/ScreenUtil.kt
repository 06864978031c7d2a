package com.quararen.ut

import android.content.res.Resources

object ScreenUtil {

    /** The width of the screen in pixels. */
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
