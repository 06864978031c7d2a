package com.quararen.prouter

import android.content.Context
import android.util.Log
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter

/** Opens the screens of the app's routes (ARouter). A path with no screen in this build is reported lost. */
object ARouterHelper {

    /** The routes asked for that have no screen in this build, in order. */
    @JvmField
    val lostRoutes: MutableList<Postcard> = mutableListOf()

    @JvmStatic
    fun navigate(context: Context?, path: String) {
        navigate(context, ARouter.getInstance().build(path))
    }

    @JvmStatic
    fun navigate(context: Context?, postcard: Postcard) {
        postcard.navigation(context, object : NavCallback() {
            override fun onArrival(postcard: Postcard) {}

            override fun onLost(postcard: Postcard) {
                reportLost(postcard)
            }
        })
    }

    @JvmStatic
    fun reportLost(postcard: Postcard) {
        lostRoutes.add(postcard)
        Log.w("ARouterHelper", "no screen in this build for route ${postcard.path} ${postcard.extras}")
    }
}
