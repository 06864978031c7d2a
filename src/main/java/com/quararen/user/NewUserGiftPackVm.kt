/*
 * Fetches and claims the new-user gift pack for the logged-in user through UserService, running
 * each request in a coroutine from CoroutineHelper.launch. claimGift makes its steps in order: it
 * claims the gift, fetches the user info, stores that info in UserSession, and only then reports
 * the claim result.
 */
package com.quararen.user

import android.app.Application
import android.os.Bundle
import com.hipi.vm.BaseViewModel
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.account.UserSession
import com.quararen.base.been.BaseBean
import com.quararen.base.been.NewUserGiftPack
import com.quararen.base.helper.CoroutineHelper
import com.quararen.base.service.user.UserService

class NewUserGiftPackVm(application: Application, bundle: Bundle?) :
    BaseViewModel(application, bundle) {

    /**
     * Sends the login token and hands the pack to the callback without keeping it.
     */
    fun fetchGiftPack(lifeCircleCallBack: LifeCircleCallBack<NewUserGiftPack>) {
        CoroutineHelper.launch(this) {
            val userService = CoroutineHelper.getService(this@NewUserGiftPackVm, UserService::class.java)
            lifeCircleCallBack.onSuccess(userService.getGiftPack(UserSession.getLoginToken()))
        }

    }

    fun claimGift(lifeCircleCallBack: LifeCircleCallBack<BaseBean>) {
        CoroutineHelper.launch(this) {
            val userService = CoroutineHelper.getService(this@NewUserGiftPackVm, UserService::class.java)
            val token = UserSession.getLoginToken()
            val result = userService.claimGift(token)
            // refresh the stored user info before reporting success
            val userInfo = CoroutineHelper.getService(this@NewUserGiftPackVm, UserService::class.java)
                .getUserInfo(appContext.packageName)
            UserSession.setUserInfo(userInfo)
            // The claim response held in result is what the callback receives, not the user info;
            // if getUserInfo throws, onSuccess is never reached.
            lifeCircleCallBack.onSuccess(result)
        }
    }

}
