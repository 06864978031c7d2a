/*
 * Fetches banner lists from BannerService inside a lifecycle-bound coroutine and hands each result
 * to the caller's callback. Both loaders take the banner type from the app's string resources
 * rather than from their arguments.
 */
package com.quararen.base.commonbz

import android.app.Application
import android.os.Bundle
import com.hipi.vm.BaseViewModel
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.R
import com.quararen.base.been.BannerBean
import com.quararen.base.ext.getService
import com.quararen.base.ext.launchLifeCircle
import com.quararen.base.service.banner.BannerService

class BannerVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle) {

    fun loadBannersByType(type: Int, lifeCircleCallBack: LifeCircleCallBack<List<BannerBean>>) {
        launchLifeCircle {
            lifeCircleCallBack.onSuccess(getService(BannerService::class.java).getBanners(appContext.getString(R.string.banner_type)))
        }
    }

    fun loadBannersByPosition(position: Int, lifeCircleCallBack: LifeCircleCallBack<List<BannerBean>>) {
        launchLifeCircle {
            // The position is sent as its decimal string, so position 3 is requested as "3".
            lifeCircleCallBack.onSuccess(getService(BannerService::class.java).getBannersByPosition(appContext.getString(R.string.banner_type),position.toString()))
        }
    }

}
