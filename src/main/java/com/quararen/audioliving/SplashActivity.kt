/*
 * Shows a splash screen that first closes itself when the launcher reopens an existing task. It
 * then requests runtime permissions and marks the splash view model ready whether or not they are
 * granted. The view model's state decides what happens next: with no advert images it routes at
 * once, otherwise it shows the first advert and starts a three-second countdown. Routing opens the
 * main screen when the state holds a login model and the login screen when offline without one;
 * online without one, it starts a device login whose result the login observer turns into
 * navigation.
 */
package com.quararen.audioliving

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.hapi.vmannotation.vm
import com.quararen.base.BaseActivity
import com.quararen.base.account.UserSession
import com.quararen.base.been.AdvertBean
import com.quararen.base.util.DeviceInfo
import com.quararen.base.util.ImageLoader
import com.quararen.base.util.NetworkUtils
import com.quararen.login.LoginVm
import com.quararen.permission.PermissionCallback
import com.quararen.permission.PermissionRequester
import com.quararen.prouter.ARouterHelper
import com.quararen.switchenv.SwitchEnvDialog
import com.tongzhuo.voice.R
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    @vm
    lateinit var splashVm: SplashVm
    @vm
    lateinit var loginVm: LoginVm
    /**
     * Holds the adverts from the latest state emission; it is cleared and refilled each time, so
     * index 0 matches the image on screen.
     */
    val advertBeans = arrayListOf<AdvertBean>()


    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initViewData() {
        window.setBackgroundDrawable(null)
        // When the launcher restarts an existing task, close this duplicate splash
        if (!isTaskRoot) {
            val intent = getIntent()
            if (intent != null) {
                val action = intent.getAction()
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN == action
                ) {
                    finish()
                    return
                }
            }
        }

        // The environment dialog opens only when AppConfig.isDebug is set, but returning true
        // consumes the long press in every build.
        rootView.setOnLongClickListener {
            if (AppConfig.isDebug) {
                SwitchEnvDialog(this).show()
            }
            return@setOnLongClickListener true
        }

        iv_content.setOnClickListener {
            // Taps do nothing until adverts are loaded and a login model exists. A nonzero room_id
            // sends jumpType 1 with that room; otherwise jumpType 2 opens the advert's url with
            // its title.
            if (advertBeans.size > 0 && splashVm.state.value?.loginModel != null) {
                // Cancelling first keeps the countdown from later calling routeByLoginState after
                // this navigation.
                timerJob.cancel()
                if (advertBeans[0].room_id != 0){
                    ARouter.getInstance().build("/app/main").withInt("jumpType", 1).withString("roomId", advertBeans[0].room_id.toString()).navigation()
                }else {
                    ARouter.getInstance().build("/app/main").withInt("jumpType", 2).withString("webTitle", advertBeans[0].title).withString("webUrl", advertBeans[0].url).navigation()
                }
                finish()
            }
        }
        tv_count_down.setOnClickListener {
            timerJob.cancel()
            routeByLoginState()
        }

        val perms = listOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO
        )
        // Both callbacks call setReady(true), so a denied permission never blocks leaving the
        // splash.
        PermissionRequester(this).request(perms.listIterator(), object : PermissionCallback {
            override fun onGranted() {
                splashVm.setReady(true)
            }

            override fun onDenied(permission: String?, tips: String?) {
                splashVm.setReady(true)
            }
        })
    }


    override fun observeLiveData() {
        splashVm.state.observe(this, Observer {
            val adverts = it.avimg
            if (adverts.isNullOrEmpty()) {
                routeByLoginState()
            } else {
                // The first read of the lazy timerJob launches the countdown; later emissions
                // reach the same job, so the count does not restart.
                timerJob.start()
                ImageLoader.loadActivityImage(
                    activity = this,
                    img = adverts[0].img,
                    target = iv_content
                )
                advertBeans.clear()
                advertBeans.addAll(adverts)
            }
        })
        loginVm.loginResult.observe(this, Observer {
            // A null result means the device login gave no session, so the user goes to the login
            // screen.
            if (it == null) {
                ARouterHelper.navigate(this, "/login/login")
                finish()
            } else {
                UserSession.setLoginModel(it)
                ARouterHelper.navigate(this, "/app/main")
                finish()
            }
        })
    }

    // Counts down three seconds on screen, then moves on
    private val timerJob by lazy {
        // Launching in lifecycleScope cancels the countdown when the activity is destroyed.
        lifecycleScope.launch {
            var time = 3
            tv_count_down.visibility = View.VISIBLE
            // The range 0 until 3 is fixed before the loop, so lowering time does not shorten it:
            // three passes show 2, 1 and 0, each followed by a one-second delay.
            for (i in 0 until time) {
                time -= 1
                tv_count_down.setText(time.toString())
                delay(1000)
            }
            routeByLoginState()
        }
    }

    private fun routeByLoginState() {
        if (NetworkUtils.isNetworkAvailable(applicationContext)) {
            // Online without a login model, this tries login type "7" using only the device id;
            // navigation then waits for the loginResult observer.
            if (splashVm.state.value?.loginModel == null) {
                loginVm.login(
                    login_type = "7",
                    caplogin_json = "",
                    phone = "",
                    email = "",
                    code = "",
                    password = "",
                    thirdparty_id = "",
                    platform = "",
                    nickname = "",
                    device_id = DeviceInfo.getDeviceId(application)
                )
            } else {
                ARouterHelper.navigate(this, "/app/main")
                finish()
            }
        } else {
            // Offline, no login is attempted, so the choice rests only on the login model already
            // in the state.
            if (splashVm.state.value?.loginModel == null) {
                ARouterHelper.navigate(this, "/login/login")
            } else {
                ARouterHelper.navigate(this, "/app/main")
            }
            finish()
        }
    }
}
