package com.quararen.audioliving

import android.app.Application
import com.quararen.base.account.UserSession
import com.quararen.ut.AppContext

/** The app's start: sets up what the screens need before any of them opens (DESIGN 3). */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        UserSession.loadFromStorage()
    }
}
