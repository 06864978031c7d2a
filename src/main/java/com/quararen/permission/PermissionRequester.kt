/*
 * Each permission is checked in turn. At the first missing one, a request goes out through a
 * headless ResultFragment and this call returns; the grant callback then resumes the same
 * iterator, so each prompt covers exactly one permission. The fragment is found by tag or added
 * with commitNow, so one instance is reused per activity, which must be a FragmentActivity.
 * ResultFragment keeps one pending callback and clears it before calling it, so a second result is
 * ignored.
 */
package com.quararen.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tongzhuo.voice.R

/**
 * 依次申请权限：已授予的跳过，逐个弹出系统申请；全部授予回调 onGranted，有一个被拒即回调 onDenied
 */
class PermissionRequester(private val activity: Activity) {

    fun request(permissions: ListIterator<String>, callback: PermissionCallback) {
        while (permissions.hasNext()) {
            val permission = permissions.next()
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                resultFragment().ask(permission) { granted ->
                    if (granted) {
                        request(permissions, callback)
                    } else {
                        callback.onDenied(permission, activity.getString(R.string.permission_denied_tips, permission))
                    }
                }
                // Returning here leaves the rest to the callback; the shared iterator remembers
                // where to resume.
                return
            }
        }
        callback.onGranted()
    }

    /** 用一个无界面的 Fragment 接收申请结果 */
    private fun resultFragment(): ResultFragment {
        val fm = (activity as FragmentActivity).supportFragmentManager
        (fm.findFragmentByTag(TAG) as ResultFragment?)?.let { return it }
        val fragment = ResultFragment()
        fm.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    class ResultFragment : Fragment() {
        private var onResult: ((Boolean) -> Unit)? = null

        fun ask(permission: String, onResult: (Boolean) -> Unit) {
            this.onResult = onResult
            requestPermissions(arrayOf(permission), REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            val result = onResult ?: return
            onResult = null
            // An empty grantResults, which a cancelled request gives, counts as denied.
            result(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    private companion object {
        const val TAG = "permission_requester"
        const val REQUEST_CODE = 0x51
    }
}
