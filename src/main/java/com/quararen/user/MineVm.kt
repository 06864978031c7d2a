/*
 * Runs user-account requests in coroutines started by CoroutineHelper.launch. Each call looks up
 * UserService through CoroutineHelper.getService inside the launched block and hands the response
 * to the caller's callback. fetchSignature and youngModelSetting send the login token from
 * UserSession, while changePassword sends only the new password.
 */
package com.quararen.user

import android.app.Application
import android.os.Bundle
import com.hipi.vm.BaseViewModel
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.account.UserSession
import com.quararen.base.been.BaseBean
import com.quararen.base.been.SignatureBean
import com.quararen.base.helper.CoroutineHelper
import com.quararen.base.service.user.UserService

class MineVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle) {


    /**
     * The service is looked up again on every call, so the view model keeps no state between
     * requests; the result reaches the caller only through onSuccess.
     */
    fun fetchSignature(lifeCircleCallBack: LifeCircleCallBack<SignatureBean>) {
        CoroutineHelper.launch(this) {
            val userService = CoroutineHelper.getService(this@MineVm, UserService::class.java)
            lifeCircleCallBack.onSuccess(userService.getSignature(UserSession.getLoginToken()))
        }
    }

    /**
     * No login token is passed here, only the password string as given.
     */
    fun changePassword(pwd: String, lifeCircleCallBack: LifeCircleCallBack<BaseBean>) {
        CoroutineHelper.launch(this) {
            val userService = CoroutineHelper.getService(this@MineVm, UserService::class.java)
            lifeCircleCallBack.onSuccess(userService.changePassword(pwd))
        }
    }

    /** Turns teen mode on (open) or off with its password; the callback gets the server's code and msg. */
    fun youngModelSetting(open: Boolean, password: String, callback: (BaseBean) -> Unit) {
        CoroutineHelper.launch(this) {
            val userService = CoroutineHelper.getService(this@MineVm, UserService::class.java)
            // The flag is sent as 1 when open is true and 0 otherwise; the result goes to a plain
            // lambda, not a LifeCircleCallBack.
            callback(userService.youngModelSetting(UserSession.getLoginToken(), if (open) 1 else 0, password))
        }
    }

}
