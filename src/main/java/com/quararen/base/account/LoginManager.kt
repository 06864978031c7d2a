package com.quararen.base.account

import com.quararen.base.been.LoginModel
import java.util.concurrent.CopyOnWriteArrayList

/** The screens that follow the login: told by SessionNotifier when the login model changes or the user logs out. */
object LoginManager {
    private val listeners = CopyOnWriteArrayList<LoginListener>()

    fun addListener(listener: LoginListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: LoginListener) {
        listeners.remove(listener)
    }

    internal fun listeners(): List<LoginListener> = listeners

    interface LoginListener {
        fun onLoginSucceeded(user: LoginModel)
        fun onLoginChanged(user: LoginModel)
        fun onPageReset()
    }
}
