/*
 * Sends the signed-in user's editable profile fields to UserService in a coroutine tied to this
 * ViewModel, and hands the server's answer to the caller's callback.
 */
package com.quararen.user

import android.app.Application
import android.os.Bundle
import com.hipi.vm.BaseViewModel
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.account.UserSession
import com.quararen.base.been.BaseBean
import com.quararen.base.been.UserInfo
import com.quararen.base.helper.CoroutineHelper
import com.quararen.base.service.user.UserService

/** Saves the profile fields the user can edit. */
class EditinfoVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle) {

    fun updateUserInfo(userInfo: UserInfo, lifeCircleCallBack: LifeCircleCallBack<BaseBean>) {
        CoroutineHelper.launch(this) {
            // The service is looked up inside the coroutine, through the same ViewModel the launch
            // is tied to.
            val userService = CoroutineHelper.getService(this@EditinfoVm, UserService::class.java)
            // All six fields are sent on every call, so the UserInfo passed in must also carry the
            // fields that did not change.
            lifeCircleCallBack.onSuccess(
                userService.updateUserInfo(
                    UserSession.getLoginToken(), userInfo.nickname, userInfo.face, userInfo.gender,
                    userInfo.birth, userInfo.city, userInfo.signature
                )
            )
        }
    }
}
