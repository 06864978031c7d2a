package com.elnoren.common.util

import com.quararen.base.account.UserSession
import com.quararen.base.config.AppConfig

/** The signed-in user as these screens see it, read from the app's own stores. */
object UserInfoManager {

    /** 1: teen mode is on. */
    fun getTeenMode(): Int = AppConfig.getYoungModelSetting()

    fun getUserId(): String = UserSession.getUid()
}
