/*
 * Collects a user's profile details (nickname, gender, birth date, the et_code text and an avatar)
 * and submits them through perfectPersonInfoVm. initViewData pre-fills the form from userVm, and
 * click handlers update the gender, birth and avatar fields that submitInfo later reads. The
 * avatar path is pick, then crop, then upload: onActivityResult chains request 201 into a crop
 * with request 202, and the upload callback replaces the avatar URL. A live-data emission from
 * perfectPersonInfoVm may join a room and then closes the screen. Pressing back instead clears the
 * session and restarts at login.
 */
package com.quararen.user

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.hapi.base_mvvm.util.KeyboardUtil
import com.hapi.vmannotation.vm
import com.hipi.vm.LifeCircleCallBack
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.quararen.base.BaseActivity
import com.quararen.base.been.BaseBean
import com.quararen.base.been.UserInfo
import com.quararen.base.commonbz.UserVm
import com.quararen.base.account.RoomJoinHelper
import com.quararen.base.account.UserSession
import com.quararen.base.imgpicker.PhotoUtils
import com.quararen.base.upload.FileUploader
import com.quararen.base.util.DateUtil
import com.quararen.base.util.ImageLoader
import com.quararen.base.weigdt.CircleImage
import com.quararen.base.weigdt.CommonInputView

import java.util.Calendar
import java.util.Date

/**
 * ARouter can open this screen by this path, and Launcher.start opens it with a plain explicit
 * intent.
 */
@Route(path = "/userCenter/perfectInfo")
@NBSInstrumented
class PerfectPersonInfoActivity : BaseActivity(), View.OnClickListener {
    companion object Launcher {
        fun start(context: Context){
            val intent = Intent(context, PerfectPersonInfoActivity::class.java)
            context.startActivity(intent)
        }

    }
    /**
     * Assigned in initViewData and dereferenced with !! in onClick and onActivityResult, so both
     * rely on initViewData having run first.
     */
    private var photoUtils: PhotoUtils? = null
    private var nickname: String? = null
    /**
     * Stays 0 until the profile loads or the user taps an icon; onClick sets 1 for the man icon
     * and 2 for the women icon.
     */
    private var gender = 0
    @vm
    lateinit var userVm: UserVm

    @vm
    lateinit var perfectPersonInfoVm: PerfectPersonInfoVm
    /**
     * Starts as the loaded profile face URL and is replaced only after a successful upload;
     * submitInfo sends whichever value it holds.
     */
    private var avatar = ""
    /**
     * Holds either the loaded profile birth or the DateUtil-formatted text from the picker.
     */
    var birth: String = ""


    override fun observeLiveData() {
        // The emitted BaseBean is never read, so every emission is handled as a finished submit.
        perfectPersonInfoVm.getLiveData().observe(this, Observer<BaseBean?> { it ->
            val loginModel = UserSession.getLoginModel()
            // A room_id of "0" skips joining. Any other value joins that room before finishing.
            // The !! throws if there is no login model.
            if (!TextUtils.equals(loginModel!!.room_id, "0")) {
                RoomJoinHelper.joinRoom(this, UserSession.getLoginModel()!!.room_id)
            }
            finish()
        })
    }

    override fun initViewData() {
        super.initViewData()
        photoUtils = PhotoUtils.getInstance()
        findViewById<LinearLayout>(R.id.ll_select_birth).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sex_selet_man).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sex_selet_women).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<CircleImage>(R.id.iv_face).setOnClickListener(this)



        // Pre-fills the avatar, nickname, gender and birth from the loaded profile. The nickname
        // is stored but never written into name_et.
        userVm.loadUserInfoWithCallback(LifeCircleCallBack<UserInfo>(lifecycle,{
            avatar=it.face
            nickname=it.nickname
            gender=it.gender
            birth=it.birth
            findViewById<TextView>(R.id.tv_birth).text=birth
            // Only 1 selects the man icon. Any other value, including 0 or 2, selects the women
            // icon.
            if (gender==1){
                findViewById<ImageView>(R.id.iv_sex_selet_man).isSelected=true
                findViewById<ImageView>(R.id.iv_sex_selet_women).isSelected=false
            }else{
                findViewById<ImageView>(R.id.iv_sex_selet_man).isSelected=false
                findViewById<ImageView>(R.id.iv_sex_selet_women).isSelected=true
            }
            ImageLoader.loadAvatar(this,avatar,findViewById(R.id.iv_face))
        }))
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_perfact_person_info
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode,"com.quararen.user.PerfectPersonInfoActivity")
        // NEW_TASK with CLEAR_TASK drops the current task, so the login screen replaces this one
        // instead of stacking on it. The key is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UserSession.clearSession()
            ARouter.getInstance().build("/login/login").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation()
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun submitInfo() {
        // The submitted nickname comes from the input view, not from the nickname field loaded in
        // initViewData.
        val nickName = findViewById<CommonInputView>(R.id.name_et).content
        val code: String = findViewById<EditText>(R.id.et_code).text.toString()
        // Gender is sent as its string form; for example, after tapping the women icon it is "2".
        perfectPersonInfoVm.submit(nickName, gender.toString(), birth, code, avatar)
    }

    private fun showBirthPicker() {
        val selectedDate = Calendar.getInstance() //系统当前时间
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // If the current year is Y, the latest selectable date is today's month and day in year Y
        // − 18, so nobody younger than 18 can be picked.
        val endYear = selectedDate[Calendar.YEAR] - 18

        // The earliest selectable birth date is 23 February 1918.
        startDate.set(1918, Calendar.FEBRUARY, 23)
        //结束时间
        endDate.set(endYear, selectedDate[Calendar.MONTH], selectedDate[Calendar.DAY_OF_MONTH])
        // The picker opens on the latest allowed date and is limited to startDate..endDate. The
        // type flags show only the year, month and day wheels.
        val pvCustomTime: TimePickerView = TimePickerBuilder(
                this,
                object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date, v: View?) { //选中事件回调
                        findViewById<TextView>(R.id.tv_birth).text = DateUtil.formatDate(date.time)
                        // birth is read back from the TextView, so it holds exactly the formatted
                        // string the user sees.
                        birth = findViewById<TextView>(R.id.tv_birth).text.toString()
                    }
                }).setDate(endDate)
                .setRangDate(startDate, endDate)
                .setCancelColor(0xff555555.toInt())
                .setSubmitColor(0xff555555.toInt())
                .setSubCalSize(14)
                .setTitleText("请选择出生年月日")
                .setTitleColor(0xff555555.toInt())
                .setTitleSize(16)
                .setContentTextSize(20)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40) //设置外部文字的左右边距
                .isCenterLabel(false)
                .setDividerColor(0xff555555.toInt())
                .build()

        pvCustomTime.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
//        requestCode标识请求的标示  resultCode表示有数据
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return
        }

        // The picker's result carries the file path under "picture.result". Cropping is started
        // with request 202, so its result comes back into this method.
        if (requestCode == 201) {
            val filePath = data!!.getStringExtra("picture.result")
            photoUtils!!.cropImage(this, Uri.parse(filePath), 202)
        }

        // After cropping, the file to upload is taken from photoUtils.imgFile rather than from the
        // result intent.
        if (requestCode == 202) {
            //调用上传接口
            val imageFile = photoUtils!!.imgFile
            val imagePath = imageFile.absolutePath
            uploadAvatar(imagePath)
        }

    }

    private fun uploadAvatar(imagePath: String) {
        // The name joins the uid, the current milliseconds and ".jpg"; for example, uid "42" at
        // 1000 ms gives "421000.jpg".
        val fileName = UserSession.getUid() + System.currentTimeMillis() + ".jpg"
        val uploader = FileUploader(fileName, imagePath, 1)
        uploader.upload(this, object : FileUploader.UploadCallback {
            override fun onSuccess() {
                // The URL is copied from the uploader only on success. onFail leaves the previous
                // avatar in place.
                avatar = uploader.url
                ImageLoader.loadImage(this@PerfectPersonInfoActivity,avatar, findViewById(R.id.iv_face))
            }

            override fun onFail(msg: String?) {

            }
        })
    }

    /**
     * Dispatches on the clicked view's id, between the instrumentation enter and exit calls.
     */
    override fun onClick(view: View?) {
        NBSActionInstrumentation.onClickEventEnter(view,this)
        if (view!!.id == R.id.iv_sex_selet_man) {
            gender = 1
            findViewById<ImageView>(R.id.iv_sex_selet_man).isSelected=true
            findViewById<ImageView>(R.id.iv_sex_selet_women).isSelected=false
        } else if (view.id == R.id.iv_sex_selet_women) {
            gender = 2
            findViewById<ImageView>(R.id.iv_sex_selet_man).isSelected=false
            findViewById<ImageView>(R.id.iv_sex_selet_women).isSelected=true
        } else if (view.id == R.id.ll_select_birth) {
            // The keyboard is hidden first so it does not cover the birth picker.
            KeyboardUtil.hideSoftInput(this)
            showBirthPicker()
        } else if (view.id == R.id.tv_submit) {
            submitInfo()
        } else if (view.id == R.id.iv_face) {
            // Opens the image picker, which starts the pick, crop and upload chain.
            photoUtils!!.showPicker(this)
        }
        NBSActionInstrumentation.onClickEventExit()
    }
    
	/**
	 * Tracing starts before super.onCreate and the create-end mark follows it, so the timing
	 * covers the base class's onCreate.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracing(javaClass.name)
		super.onCreate(savedInstanceState)
		com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityCreateEndIns()
    }
    /**
     * Each lifecycle override brackets its super call with begin and end instrumentation calls.
     */
    override fun onRestart() {
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartBeginIns(javaClass.name)
        super.onRestart()
		com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartEndIns()
    }
    override fun onResume() {
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeBeginIns(javaClass.name)
        super.onResume()
		com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeEndIns()
    }
    override fun onStart() {
        // onStart and onStop report this activity to the application state monitor before calling
        // super.
        com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
		com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityStartEndIns()
    }
    override fun onStop() {
        com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }
}
