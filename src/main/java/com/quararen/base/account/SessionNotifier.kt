package com.quararen.base.account

import com.quararen.base.been.LoginModel

/** Hands UserSession's changes on to the login listeners. */
object SessionNotifier {
    /** Nothing in the app listens to user-info changes: the view models post the user themselves. */
    fun notifyUserInfoChanged() {}

    fun notifyLoginModelChanged(loginModel: LoginModel) {
        LoginManager.listeners().forEach { it.onLoginChanged(loginModel) }
    }

    fun notifyLogout(loginModel: LoginModel) {
        LoginManager.listeners().forEach { it.onPageReset() }
    }
}
