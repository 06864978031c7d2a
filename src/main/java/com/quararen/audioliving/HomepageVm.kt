/*
 * Fetches one homepage page for a token and offset from HomepageService inside launchLifeCircle,
 * and hands the HomepageBean to the caller's callback.
 */
package com.quararen.audioliving

import android.app.Application
import android.os.Bundle
import com.hipi.vm.BaseViewModel
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.been.HomepageBean
import com.quararen.base.ext.getService
import com.quararen.base.ext.launchLifeCircle
import com.quararen.base.service.homepage.HomepageService

class HomepageVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle) {

    fun fetchHomepage(token: String, offset: Int, lifeCircleCallBack: LifeCircleCallBack<HomepageBean>) {
        launchLifeCircle {
            // Only success is reported here; an exception from the call leaves the block and is
            // left to launchLifeCircle.
            lifeCircleCallBack.onSuccess(getService(HomepageService::class.java).getHomepage(token, offset))
        }
    }
}
