package com.quararen.prouter

import android.app.Application
import android.content.Context
import android.util.Log
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.service.DegradeService
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.utils.Consts

/** Opens the screens of the app's routes (ARouter). A path with no screen in this build is reported lost. */
object ARouterHelper {

    const val LOST_PATH = "/prouter/lost"

    /** The screens of this build by route; a class not in the build has no route. */
    private val screens = mapOf(
        "/app/main" to "com.quararen.audioliving.MainActivity",
        "/app/pay" to "com.quararen.audioliving.PayActivity",
        "/userCenter/perfectInfo" to "com.quararen.user.PerfectPersonInfoActivity",
        "/liveroom/LiverLiveRoomActivity" to "com.quararen.living.RoomActivity"
    )

    /** The routes asked for that have no screen in this build, in order. */
    @JvmField
    val lostRoutes: MutableList<Postcard> = mutableListOf()

    /**
     * Starts ARouter with the app's routes. The route classes of this build are handed to ARouter's
     * route-map cache, so it needs no scan of the app's dex files (which finds nothing where the classes
     * are not in a dex, as under Robolectric); the screens' routes are added as route groups.
     */
    @JvmStatic
    fun init(application: Application) {
        val routes = Consts.ROUTE_ROOT_PAKCAGE + ".ARouter" + Consts.SEPARATOR
        @Suppress("DEPRECATION")
        val version = application.packageManager.getPackageInfo(application.packageName, 0)
        application.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
            .putStringSet(Consts.AROUTER_SP_KEY_MAP, setOf(routes + "Root" + Consts.SEPARATOR + "arouterapi",
                routes + "Providers" + Consts.SEPARATOR + "arouterapi", routes + "Providers" + Consts.SEPARATOR + "voice"))
            .putString(Consts.LAST_VERSION_NAME, version.versionName)
            .putInt(Consts.LAST_VERSION_CODE, version.versionCode)
            .commit()
        ARouter.init(application)
        val groups = HashMap<String, MutableMap<String, RouteMeta>>()
        fun add(meta: RouteMeta) = groups.getOrPut(meta.group) { HashMap() }.put(meta.path, meta)
        for ((path, name) in screens) {
            val cls = try { Class.forName(name) } catch (e: ClassNotFoundException) { continue }
            add(RouteMeta.build(RouteType.ACTIVITY, cls, path, path.split('/')[1], -1, Int.MIN_VALUE))
        }
        add(RouteMeta.build(RouteType.PROVIDER, LostRoutes::class.java, LOST_PATH, "prouter", -1, Int.MIN_VALUE))
        for (group in groups.values) ARouter.getInstance().addRouteGroup(IRouteGroup { it.putAll(group) })
    }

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

    private fun reportLost(postcard: Postcard) {
        lostRoutes.add(postcard)
        Log.w("ARouterHelper", "no screen in this build for route ${postcard.path} ${postcard.extras}")
    }

    /** ARouter's report of a lost route asked for without a callback (`postcard.navigation()`). */
    class LostRoutes : DegradeService {
        override fun init(context: Context) {}

        override fun onLost(context: Context?, postcard: Postcard) {
            reportLost(postcard)
        }
    }
}
