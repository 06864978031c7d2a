package com.quararen.permission

/**
 * 权限申请结果：全部授予时 onGranted，任一被拒时 onDenied(被拒的权限, 提示)
 */
interface PermissionCallback {
    fun onGranted()

    fun onDenied(permission: String?, tips: String?)
}
