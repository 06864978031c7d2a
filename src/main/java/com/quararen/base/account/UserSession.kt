/*
 * Keeps the signed-in user's profile and login credentials in memory and mirrors each one into a
 * preferences store as JSON. Each setter updates its field, writes it through and then fires a
 * SessionNotifier event, so listeners run after the stored copy changes. loadFromStorage has to
 * run before the getters can return values from a previous launch. clearSession announces logout,
 * wipes the preferences file and nulls both fields; gift info is neither persisted nor cleared
 * here.
 */
package com.quararen.base.account

import com.quararen.base.been.LoginModel
import com.quararen.base.been.UserGiftInfo
import com.quararen.base.been.UserInfo
import com.quararen.base.constant.UserPrefKeys
import com.quararen.json.JsonUtil
import com.quararen.ut.PrefsHelper

/**
 * 用户信息与登录信息的内存及本地存储
 */

object UserSession {
    private var userInfo: UserInfo? = null
    private var loginModel: LoginModel? = null
    /**
     * Created eagerly and never reassigned, so every caller shares this one instance; clearSession
     * leaves it untouched.
     */
    private var giftInfo = UserGiftInfo();

    /**
     * 返回用户礼物信息
     */
    fun getGiftInfo(): UserGiftInfo {
       return giftInfo;
    }

    /**
     * 设置保持UserInfo
     */
    fun setUserInfo(userInfo: UserInfo) {
        // The field is set before saving because saveUserInfo reads the field, not the argument.
        this.userInfo = userInfo
        saveUserInfo()
        SessionNotifier.notifyUserInfoChanged()
    }

    /**
     * 获取UserInfo
     */
    fun getUserInfo(): UserInfo? {
        return userInfo
    }

    /**
     * Stores and writes through before notifying, so a listener that calls getLoginModel, getUid
     * or getLoginToken already sees the new values.
     */
    fun setLoginModel(loginModel: LoginModel) {
        lib.log.LogUtil.log("updateLoginModel", "updateLoginModel")
        this.loginModel = loginModel
        saveLoginModel()
        SessionNotifier.notifyLoginModelChanged(loginModel)
    }

    fun getLoginModel(): LoginModel? {
        return loginModel
    }


    /**
     * 从本地缓存读取userInfo和loginModel
     */
    fun loadFromStorage() {

        // Each value is read back under its own key, and whatever JsonUtil returns replaces the
        // current field, even when nothing was stored.
        userInfo = JsonUtil.fromJson(
            PrefsHelper.prefs(UserPrefKeys.prefsName())
                .get(
                    UserPrefKeys.userInfoKey()
                ), UserInfo::class.java
        );

        loginModel = JsonUtil.fromJson(
            PrefsHelper.prefs(UserPrefKeys.prefsName())
                .get(
                    UserPrefKeys.loginModelKey()
                ), LoginModel::class.java
            )
    }

    private fun saveUserInfo() {
        // Nothing is written while userInfo is null, so any earlier stored copy stays as it was.
        userInfo?.let {
            PrefsHelper.prefs(UserPrefKeys.prefsName())
                .put(
                    UserPrefKeys.userInfoKey(),
                    JsonUtil.toJson(it)
                )
        }
    }

    private fun saveLoginModel() {
        val json = JsonUtil.toJson(loginModel)
        PrefsHelper.prefs(UserPrefKeys.prefsName())
            .put(
                UserPrefKeys.loginModelKey(),
                json
            )
    }


    /***
     * 用户退出登录，清除会话
     */
    fun clearSession() {
        // Logout is announced with the old model before anything is cleared, and only if a model
        // exists.
        loginModel?.let {
            SessionNotifier.notifyLogout(it)
        }
        // Clears every key in this preferences file, not only the two written by this object.
        PrefsHelper.prefs(UserPrefKeys.prefsName()).clear()
        userInfo = null
        loginModel = null
    }


    /**
     * 获取uid
     */
    fun getUid(): String {
        // Returns an empty string rather than null when no login model is loaded; getLoginToken
        // does the same.
        return loginModel?.uid ?: ""
    }


    /**
     * 获取loginToken
     */
    fun getLoginToken(): String {
        return loginModel?.loginToken ?: ""
    }

}
