/*
 * Decides whether a request to enter an audio room opens the live-room screen, asks for
 * confirmation first, or stops with a toast. Both shorthand entry points call joinRoomWithOptions,
 * which runs its gates in a fixed order: the permission check, the phone-binding check, cached
 * user info from UserSession, two same-room checks against AudioRoomManager's current session and
 * status, and finally the host-switch confirmation. Only when nothing stops it does it navigate by
 * route to the live-room activity.
 */
package com.quararen.base.account

import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.hapi.asbroom.RoomStatus
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.quararen.base.dialog.ConfirmDialog
import com.quararen.base.util.PermissionChecker
import com.quararen.base.util.ToastUtils
import com.quararen.base.util.VerifyUtils
import com.quararen.prouter.ARouterHelper

/**
 * 房间进入逻辑
 */
object RoomJoinHelper {
    /**
     * 加入房间
     */
    fun joinRoom(context: Context, roomId: String) {
        // Plain entry point: the join is not marked as coming from the hot list, and the
        // minimised-room intercept is off, so tapping a room that is already minimised is not
        // blocked here.
        joinRoomWithOptions(context, roomId, false, false)
    }

    /**
     * 支持拦截类型的加入
     */
    fun joinRoomIntercepted(context: Context, roomId: String, isMinRoomJoinIntercept: Boolean) {
        // Like joinRoom, but the caller decides whether a minimised session for the same room
        // stops the join; isHotListJoin is always false here.
        joinRoomWithOptions(context, roomId, false, isMinRoomJoinIntercept)
    }

    /**
     * 加入房间（完整参数）
     * @param roomType 房间类型
     * @param isMinRoomJoinIntercept 当前房间处于缩小状态，进入相同房间，就拦截
     */
    fun joinRoomWithOptions(
        context: Context,
        roomId: String,
        isHotListJoin: Boolean = false,
        isMinRoomJoinIntercept: Boolean = false,
        roomType: String = ""
    ) {
        // A failed permission check ends the join silently, with no toast or dialog.
        if (!PermissionChecker.check()) {
            return
        }

        //手机绑定验证
        if (VerifyUtils.needPhoneVerify(context)) {
            if (UserSession.getUserInfo() == null) {
                return
            }
            if (UserSession.getUserInfo()!!.mobile.isEmpty()) {
                val confirmDialog = ConfirmDialog()
                confirmDialog.attach(context)
                confirmDialog.setMessage("为确保账号安全，该操作需进行手机验证，请先绑定手机号码")
                confirmDialog.setCancelText("取消")
                confirmDialog.setConfirmText("确定")
                confirmDialog.setListener(PhoneBindListener(context))
                confirmDialog.build().show()
                return
            }

        }

        // Reached when verification was not needed or the user already has a mobile number; here
        // missing user info shows a re-login toast instead of returning silently.
        if (UserSession.getUserInfo() == null) {
            ToastUtils.showToast(context, "个人信息异常，请重新登录")
            return
        }
        //最小化的房间 点击进入 （已在该房间）
        if (AudioRoomManager.getRoomSession() != null && roomId == AudioRoomManager.getRoomSession()!!.roomId && AudioRoomManager.getRoomStatus() == RoomStatus.status_min_window && isMinRoomJoinIntercept) {
            ToastUtils.showToast(context, "您已在该房间")
            return
        }

        //全屏房间 已在房间
        if (AudioRoomManager.getRoomSession() != null && roomId == AudioRoomManager.getRoomSession()!!.roomId && AudioRoomManager.getRoomStatus() == RoomStatus.status_in_Room) {
            ToastUtils.showToast(context, "您已在该房间")
            return
        }

        // A host moving to a different room needs confirmation unless the current session's
        // roomType is 1. RoomSwitchListener gets roomType, isHotListJoin and roomId to carry on
        // after that. Non-hosts, the same room in other statuses and no session at all go straight
        // to navigation.
        if (AudioRoomManager.getRoomSession() != null && roomId != AudioRoomManager.getRoomSession()!!.roomId && AudioRoomManager.isRoomHost()
            && AudioRoomManager.getRoomSession()!!.roomType != 1
        ) {

            val doubleDialog = ConfirmDialog()
            doubleDialog.attach(context)
            doubleDialog.setMessage("切换房间，将会关闭当前房间，且房间内用户将会被踢出房间，是否切换？")
            doubleDialog.setCancelText("取消")
            doubleDialog.setConfirmText("确定")
            doubleDialog.setListener(
                RoomSwitchListener(
                    context, roomType, isHotListJoin, roomId
                )
            )
            doubleDialog.build().show()
        } else {

            // The partyRoomType extra carries roomType, which is empty by default, and curRoomInfo
            // carries only the room id.
            ARouterHelper.navigate(
                context,
                ARouter.getInstance().build("/liveroom/LiverLiveRoomActivity")
                    .withString("partyRoomType", roomType)
                    .withBoolean("isHotListJoin", isHotListJoin).withString("curRoomInfo", roomId)
            )

        }
    }
}
