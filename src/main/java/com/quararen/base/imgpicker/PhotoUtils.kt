package com.quararen.base.imgpicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * Avatar picking and cropping through ImagePickActivity: a pick answers the caller's request 201
 * with the image's uri in the "picture.result" extra; a crop answers the request passed in (202),
 * with the cropped image in imgFile.
 */
class PhotoUtils private constructor() {

    /** The file of the latest crop. */
    lateinit var imgFile: File

    fun showPicker(activity: Activity) {
        activity.startActivityForResult(Intent(activity, ImagePickActivity::class.java), 201)
    }

    fun cropImage(activity: Activity, uri: Uri, requestCode: Int) {
        imgFile = File(activity.cacheDir, "crop_" + System.currentTimeMillis() + ".jpg")
        val intent = Intent(activity, ImagePickActivity::class.java).setData(uri)
            .putExtra(ImagePickActivity.EXTRA_OUTPUT, imgFile.absolutePath)
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        private val instance = PhotoUtils()

        @JvmStatic
        fun getInstance(): PhotoUtils = instance
    }
}
