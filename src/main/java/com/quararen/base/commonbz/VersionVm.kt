/*
 * Fetches the server's newest version and offers an update dialog when its version code is above
 * this app's. The request runs in launchLifeCircle, and the dialog is attached to whichever
 * activity AppManager reports as current. Confirming opens the version's url with ACTION_VIEW.
 */
package com.quararen.base.commonbz

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.hipi.vm.BaseViewModel
import com.quararen.base.dialog.ConfirmCallback
import com.quararen.base.dialog.ConfirmDialog
import com.quararen.base.ext.getService
import com.quararen.base.ext.launchLifeCircle
import com.quararen.base.service.version.VersionService
import com.quararen.base.util.AppManager
import com.quararen.ut.AppUtils

/** Offers the update when the server has a newer version than this app. */
class VersionVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle) {

    /** [showLatest]: also say so when this app is the newest. */
    fun checkVersion(showLatest: Boolean) {
        launchLifeCircle {
            val version = getService(VersionService::class.java).getVersion()
            val activity = AppManager.getInstance().currentActivity()
            // Server code 12 against app code 11 shows the dialog, but only if an activity is
            // current; otherwise the else branch runs.
            if (version.version_code > AppUtils.getVersionCode(appContext) && activity != null) {
                ConfirmDialog().apply {
                    attach(activity)
                    setTitle("发现新版本")
                    setMessage(version.desc)
                    setCancelText("以后再说")
                    setConfirmText("立即更新")
                    setListener(object : ConfirmCallback {
                        override fun onConfirm() {
                            // The current activity captured above starts the view intent, not the
                            // view model's application context.
                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(version.url)))
                        }
                    })
                }.build().show()
            } else if (showLatest) {
                toast("已是最新版本")
            }
        }
    }
}
