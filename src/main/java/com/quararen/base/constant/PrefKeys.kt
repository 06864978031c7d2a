package com.quararen.base.constant

/** The app's settings file (AppConfig). */
object PrefKeys {
    fun prefsName() = "app_config"
}

/** The signed-in user's file (UserSession): cleared whole on logout. */
object UserPrefKeys {
    fun prefsName() = "user_session"
    fun userInfoKey() = "user_info"
    fun loginModelKey() = "login_model"
}
