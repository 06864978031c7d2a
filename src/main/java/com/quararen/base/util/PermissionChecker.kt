package com.quararen.base.util

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.quararen.ut.AppContext

/**
 * Whether the app may use what a voice room needs: the microphone.
 */
object PermissionChecker {
    fun check(): Boolean =
        ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
}
