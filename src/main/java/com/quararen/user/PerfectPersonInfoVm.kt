package com.quararen.user

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.hipi.vm.BaseViewModel
import com.quararen.base.account.UserSession
import com.quararen.base.been.BaseBean
import com.quararen.base.config.AppConfig
import com.quararen.base.coroutine.getService
import com.quararen.base.coroutine.launch
import com.quararen.base.service.user.UserService

/** Sends a new user's completed profile; the server's answer is posted to getLiveData(). */
class PerfectPersonInfoVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle) {
    private val liveData = MutableLiveData<BaseBean?>()

    fun getLiveData(): LiveData<BaseBean?> = liveData

    /** A refusal (e.g. no nickname) posts nothing and shows the server's message. */
    fun submit(nickname: String, gender: String, birth: String, code: String, avatar: String) {
        launch({
            val answer = getService(UserService::class.java)
                .perfectInfo(UserSession.getLoginToken(), nickname, gender, birth, code, avatar)
            // With the profile complete the user is no longer new: the main screen stops sending them here.
            AppConfig.setNewUser(false)
            liveData.postValue(answer)
        }) {
            toast(it.message ?: "")
        }
    }
}
