/*
 * Declares the Retrofit form POST for user/login and a view model that calls it in a coroutine,
 * reporting the outcome through loginResult. Every field is sent on each call, so callers must
 * supply a value even for fields their login type does not use. On success the flag is set from
 * is_new_user before the model is posted: 1 marks a new user, and any other value clears it. On
 * failure null is posted.
 */
package com.quararen.login

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.hipi.vm.BaseViewModel
import com.quararen.base.been.LoginModel
import com.quararen.base.config.AppConfig
import com.quararen.base.coroutine.getService
import com.quararen.base.coroutine.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginService {
    /** 登录，login_type 决定用哪些字段（"7"：设备id登录） */
    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(
        @Field("login_type") login_type: String,
        @Field("caplogin_json") caplogin_json: String,
        @Field("phone") phone: String,
        @Field("email") email: String,
        @Field("code") code: String,
        @Field("password") password: String,
        @Field("thirdparty_id") thirdparty_id: String,
        @Field("platform") platform: String,
        @Field("nickname") nickname: String,
        @Field("device_id") device_id: String
    ): LoginModel
}

class LoginVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle) {

    /** 登录结果：成功为 LoginModel，失败为 null */
    val loginResult = MutableLiveData<LoginModel?>()

    fun login(
        login_type: String,
        caplogin_json: String,
        phone: String,
        email: String,
        code: String,
        password: String,
        thirdparty_id: String,
        platform: String,
        nickname: String,
        device_id: String
    ) {
        launch({
            val model = getService(LoginService::class.java).login(
                login_type, caplogin_json, phone, email, code, password, thirdparty_id, platform, nickname, device_id
            )
            // The main screen offers a new user the gift pack and the profile completion.
            AppConfig.setNewUser(model.is_new_user == 1)
            // postValue works from any thread; if two posts land before the main thread runs,
            // observers see only the latest.
            loginResult.postValue(model)
        }) {
            loginResult.postValue(null)
        }
    }
}
