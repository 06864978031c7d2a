/*
 * Lets the user edit their profile: nickname, signature, birthday, gender and avatar. Each profile
 * load from UserVm becomes mineBean and is copied into editInfo, which then collects edits from
 * the gender group, the birthday picker and the avatar upload. hasChanges pulls the nickname and
 * signature text fields into editInfo and compares it field by field with mineBean. Saving sends
 * editInfo through EditinfoVm with a lifecycle-bound callback that calls loadUserInfo, and the
 * reload refills the views. An avatar change runs pick, then crop (request 202), then upload, and
 * the uploaded URL replaces editInfo.face.
 */
package com.quararen.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.hapi.base_mvvm.util.KeyboardUtil
import com.hapi.vmannotation.vm
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.BaseActivity
import com.quararen.base.account.UserSession
import com.quararen.base.been.UserInfo
import com.quararen.base.commonbz.UserVm
import com.quararen.base.dialog.ConfirmCallback
import com.quararen.base.dialog.ConfirmDialog
import com.quararen.base.imgpicker.PhotoUtils
import com.quararen.base.upload.FileUploader
import com.quararen.base.util.DateUtil
import com.quararen.base.util.ImageLoader

import kotlinx.android.synthetic.main.user_activity_editinfo.*

import java.util.Calendar
import java.util.Date

/**
 * 编辑个人信息
 */
class EditinfoActivity : BaseActivity(), View.OnClickListener {


    companion object {

    }

    /**
     * Supplies loadedUserLiveData and loadUserInfo; both uses dereference it with !!, so a null
     * here throws.
     */
    @vm
    var userVm: UserVm? = null

    // An empty profile until the first load, so back and the avatar row work before it arrives.
    var mineBean = UserInfo()
    /**
     * Working copy that is sent on save; it stays empty until the first load copies mineBean's
     * editable fields into it.
     */
    private val editInfo = UserInfo()

    @vm
    var editinfoVm: EditinfoVm? = null

    override fun getLayoutId(): Int {
        return R.layout.user_activity_editinfo
    }

    override fun observeLiveData() {
        // Each load replaces mineBean and resets the six editable fields, so unsaved edits are
        // dropped; after a save this reset is what makes hasChanges report false again.
        userVm!!.loadedUserLiveData.observe(this, Observer {
            mineBean = it
            editInfo.signature = it.signature
            editInfo.city = it.city
            editInfo.nickname = it.nickname
            editInfo.birth = it.birth
            editInfo.face = it.face
            editInfo.gender = it.gender
            fillViews()
        })
    }

    override fun initViewData() {
        super.initViewData()
        tv_edit_icon.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        rl_edit_icon.setOnClickListener(this)
        rl_birthday.setOnClickListener(this)
        tv_save.setOnClickListener(this)
        rl_city.setOnClickListener(this)
        //修改性别
        rg_gender.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == rb_male.id) {
                // Gender is coded 1 for male and 2 for female; the hasChanges result is unused
                // here, but the call still copies both text fields into editInfo.
                editInfo.gender = 1
            }
            if (checkedId == rb_female.id) {
                editInfo.gender = 2
            }
            hasChanges()
        }
        loadUserInfo()
    }

    fun loadUserInfo() {
        userVm!!.loadUserInfo()
    }

    /**
     * While check_state is 1 the avatar shows check_face, the image under review, instead of face.
     */
    private fun fillViews() {
        if (mineBean.check_state == 1) {
            tv_edit_icon.text = "审核时不支持修改"
            ImageLoader.loadImage(this, mineBean.check_face, iv_icon)
        } else {
            tv_edit_icon.text = "点击修改头像"
            ImageLoader.loadImage(this, mineBean.face, iv_icon)
        }
        tv_nickname.setText(mineBean.nickname)
        // Moves the cursor to the end of the filled text, so typing appends.
        tv_nickname.setSelection(tv_nickname.text.length)
        if (!TextUtils.isEmpty(mineBean.birth)) {
            tv_birthday.text = mineBean.birth
        }
        if (!TextUtils.isEmpty(mineBean.city)) {
            tv_city.text = mineBean.city
        }
        tv_autograph.setText(mineBean.signature)
        tv_autograph.setSelection(tv_autograph.text.length)
        // Only the radio button matching the stored gender stays visible; any value other than 1
        // shows the female button.
        if (mineBean.gender == 1) {
            rb_male.visibility = View.VISIBLE
            rb_female.visibility = View.GONE
        } else {
            rb_female.visibility = View.VISIBLE
            rb_male.visibility = View.GONE
        }
    }


    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.tv_save) {
            saveInfo()
        }
        if (id == R.id.rl_birthday) {
            KeyboardUtil.hideSoftInput(this)
            showBirthdayPicker()
        }
        if (id == R.id.rl_city) {
            KeyboardUtil.hideSoftInput(this)

        }
        // Picking is allowed only when check_state is 0, so any other state, not just 1, shows the
        // toast.
        if (id == R.id.rl_edit_icon) {
            if (mineBean.check_state == 0) {
                PhotoUtils.getInstance().showPicker(this)
            } else {
                Toast.makeText(this, "头像审核中", Toast.LENGTH_SHORT).show()
            }
        }
        if (id == R.id.iv_back) {
            // Confirm calls saveInfo, which does not finish the activity itself; cancel finishes
            // without setting a result, while leaving with no changes sets RESULT_OK.
            if (hasChanges()) {
                val dialog =
                    ConfirmDialog()
                dialog.setTitle("提示")
                dialog.setMessage("是否保存修改内容？")
                dialog.attach(this)
                dialog.setCancelText("不保存")
                dialog.setConfirmText("保存")
                dialog.setListener(object : ConfirmCallback {
                    override fun onConfirm() {
                        saveInfo()
                    }

                    override fun onCancel() {
                        super.onCancel()
                        this@EditinfoActivity.finish()
                    }
                })
                dialog.build().show()
            } else {
                setResult(Activity.RESULT_OK)
                this@EditinfoActivity.finish()
            }
        }
    }

    private fun uploadAvatar(imagePath: String) {
        // Uid plus the current milliseconds, e.g. uid "42" at 1700000000000 gives
        // "421700000000000.jpg".
        val fileName =
            UserSession.getUid() + System.currentTimeMillis() + ".jpg"
        val uploader =
            FileUploader(fileName, imagePath, 1)
        uploader.upload(this, object :
            FileUploader.UploadCallback {
            override fun onSuccess() {
                // The new URL differs from mineBean.face, so hasChanges now reports true; the
                // avatar reaches the server only when saveInfo runs.
                editInfo.face = uploader.url
                hasChanges()
                ImageLoader.loadImage(this@EditinfoActivity, editInfo.face, iv_icon)
            }

            override fun onFail(msg: String?) {
            }
        })
    }

    /**
     * Side effect first: nickname and signature are copied from the text fields. Then city, birth,
     * nickname, signature, face and gender are compared in that order, returning at the first
     * difference. Comparison is by value, so a null signature in mineBean against an empty field
     * counts as a change.
     */
    fun hasChanges(): Boolean {
        var modified = false
        editInfo.nickname = tv_nickname.text.toString()
        editInfo.signature = tv_autograph.text.toString()
        if (editInfo.city != mineBean.city) {
            modified = true
            return true
        }
        if (editInfo.birth != mineBean.birth) {
            modified = true
            return modified
        }
        if (editInfo.nickname != mineBean.nickname) {
            modified = true
            return modified
        }
        if (editInfo.signature != mineBean.signature) {
            modified = true
            return modified
        }
        if (editInfo.face != mineBean.face) {
            modified = true
            return modified
        }
        if (editInfo.gender != mineBean.gender) {
            modified = true
            return modified
        }
        return modified
    }

    /**
     * Reads every field straight from the views rather than trusting editInfo, and takes gender
     * again from the checked radio button.
     */
    private fun saveInfo() {
        if (editInfo == null) {
            return
        }
        val nickname = tv_nickname.text.toString()
        val birth = tv_birthday.text.toString()
        val city = tv_city.text.toString()
        val sign = tv_autograph.text.toString()
        if (rg_gender.checkedRadioButtonId == rb_male.id) {
            editInfo.gender = 1
        }
        if (rg_gender.checkedRadioButtonId == rb_female.id) {
            editInfo.gender = 2
        }

        // An empty nickname blocks the save with a toast. An emptied birthday, city or signature
        // field keeps editInfo's previous value instead of clearing it.
        if (!TextUtils.isEmpty(nickname)) {
            editInfo.nickname = nickname
            if (!TextUtils.isEmpty(birth)) {
                editInfo.birth = birth
            }
            if (!TextUtils.isEmpty(city)) {
                editInfo.city = city
            }
            if (!TextUtils.isEmpty(sign)) {
                editInfo.signature = sign
            }
            // Each time the update callback runs, it reloads the profile, which resets mineBean
            // and editInfo to the server state.
            editinfoVm!!.updateUserInfo(editInfo, LifeCircleCallBack(lifecycle) { loadUserInfo() })
        } else {
            Toast.makeText(this, "昵称内容不能为空", Toast.LENGTH_SHORT).show()
        }

    }


    lateinit var pvCustomTime: TimePickerView
    /**
     * A fresh picker is built on each call, starting at today with 23 February 1918 as the
     * earliest date; pvCustomTime holds only the latest one.
     */
    private fun showBirthdayPicker() {
        val selectedDate: Calendar = Calendar.getInstance()
        val startDate: Calendar = Calendar.getInstance()
        startDate.set(1918, Calendar.FEBRUARY, 23)
        pvCustomTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {
                // The formatted text is what gets stored, so birth is later compared with
                // mineBean.birth as a string in DateUtil's format.
                tv_birthday.text = DateUtil.formatDate(date.time)
                editInfo.birth = tv_birthday.text.toString()
                hasChanges()
            }
        }).apply {
            // Only year, month and day are selectable; range ends today
            this.setDate(selectedDate)
            this.setRangDate(startDate, selectedDate)
            this.setCancelColor(0xff16a2ff.toInt())
            this.setSubmitColor(0xff16a2ff.toInt())
            this.setContentTextSize(20)
            this.setType(booleanArrayOf(true, true, true, false, false, false))
            this.setLabel("年", "月", "日", "时", "分", "秒")
            this.setLineSpacingMultiplier(1.2f)
            this.setTextXOffset(0, 0, 0, 40, 0, -40)
            this.isCenterLabel(false)
            this.setDividerColor(0xff16a2ff.toInt())
        }.build()
        pvCustomTime.show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other result codes, such as a cancelled picker or crop, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Request 201 returns a picked image path that is passed on to cropping with code 202.
            // Request 202 is the crop result, read from the helper's image file rather than from
            // the intent.
            if (requestCode == 201) {
                val imgfile = data!!.getStringExtra("picture.result")
                val imguri = Uri.parse(imgfile)
                PhotoUtils.getInstance().cropImage(this, imguri, 202)
            }
            if (requestCode == 202) {
                val file = PhotoUtils.getInstance().imgFile
                val absolutePath = file.absolutePath
                // Passes the file's absolute path to the upload, which reads the image from disk.
                uploadAvatar(absolutePath)
            }

        }
    }

}
