package com.quararen.base.upload

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.quararen.base.account.UserSession
import com.quararen.base.coroutine.getService
import com.quararen.base.service.user.UserService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** Uploads a local file to the back end under [key]; on success [url] is where the back end serves it. */
class FileUploader(private val key: String, private val path: String, private val type: Int) {

    interface UploadCallback {
        fun onSuccess()
        fun onFail(msg: String?)
    }

    var url: String = ""
        private set

    /** Runs while [owner] lives; the callback comes on the main thread. */
    fun upload(owner: LifecycleOwner, callback: UploadCallback) {
        owner.lifecycleScope.launch {
            try {
                val body = File(path).asRequestBody("application/octet-stream".toMediaType())
                url = getService(UserService::class.java).uploadFile(UserSession.getLoginToken(), key, type, body).url
                callback.onSuccess()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                callback.onFail(e.message)
            }
        }
    }
}
