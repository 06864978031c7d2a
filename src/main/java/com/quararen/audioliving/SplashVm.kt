/*
 * Loads the splash adverts once permissions are settled and posts them, with the stored login
 * model, as one SplashState for the splash screen to observe. AdvertService is the Retrofit
 * interface for the advert endpoint, and setReady is the only entry point.
 */
package com.quararen.audioliving

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.hipi.vm.BaseViewModel
import com.quararen.base.account.UserSession
import com.quararen.base.been.AdvertBean
import com.quararen.base.been.LoginModel
import com.quararen.base.coroutine.getService
import com.quararen.base.coroutine.launch
import retrofit2.http.GET

/** 开屏页的状态：本地保存的登录信息与开屏广告 */
class SplashState(val loginModel: LoginModel?, val avimg: List<AdvertBean>?)

interface AdvertService {
    /** 开屏广告 */
    @GET("advert/splash")
    suspend fun getSplashAdverts(): List<AdvertBean>
}

class SplashVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle) {

    /**
     * postValue is used because it is set from the coroutine; observers receive each value on the
     * main thread.
     */
    val state = MutableLiveData<SplashState>()

    /** 权限申请结束后就绪：加载开屏广告，连同本地登录信息一起发出；广告加载失败时按没有广告处理 */
    fun setReady(ready: Boolean) {
        if (!ready) return
        launch({
            val adverts = getService(AdvertService::class.java).getSplashAdverts()
            state.postValue(SplashState(UserSession.getLoginModel(), adverts))
        }) {
            // The login model is read here too, so the screen can still route on it when no
            // adverts came.
            state.postValue(SplashState(UserSession.getLoginModel(), null))
        }
    }
}
