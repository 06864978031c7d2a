package com.quararen.living

import android.content.Context
import androidx.lifecycle.MutableLiveData

import com.hapi.asbroom.audiolive.AbsRoomVm
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.quararen.base.account.im.ImMessageFactory
import com.quararen.base.account.im.ImMessageSender
import com.quararen.base.account.UserSession
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.LiveFinishBean
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.MsgType
import com.quararen.base.been.room.MicStatusBean
import com.quararen.base.coroutine.CoroutineHelper
import com.quararen.base.dialog.ConfirmDialog
import com.quararen.base.service.room.MicService
import com.quararen.im.ImCallback
import com.quararen.im.model.ImMessage

class RoomVm : AbsRoomVm() {

    val houseOwnerInfo: MutableLiveData<UserInfo> by lazy { MutableLiveData<UserInfo>() }

    val consumerInfoLiveData by lazy { MutableLiveData<UserInfo>() }

    val joinRoomNeedPwdLiveData by lazy { MutableLiveData<Boolean>() }

    val bannerLiveData by lazy { MutableLiveData<List<String>>() }

    val roomInfoLiveData by lazy { MutableLiveData<ChatRoomInfo>() }

    val imMessageLiveData by lazy { MutableLiveData<ImMessage>() }

    val liveFinishLiveData by lazy { MutableLiveData<LiveFinishBean>() }

    /**
     * Toggles the own mic status and tells the room via an IM control message.
     */
    fun toggleMicStatus() {
        // The same status read here decides both the value sent and the new userStatus. A status
        // of 0 sends "1" and sets userStatus to 1; any other status sends "0" and sets 0.
        val roomInfo = AudioRoomManager.roomSession as ChatRoomInfo
        // status 2: the mic was banned by the room owner
        if (roomInfo.ownInfo.status == 2) {
            toast("您已被房主禁麦")
            return
        }
        CoroutineHelper.launch(this, {
            CoroutineHelper.getService(this@RoomVm, MicService::class.java)
                .changeMicStatus(
                    AudioRoomManager.roomSession?.roomId!!,
                    if (roomInfo?.ownInfo!!.status != 0) "0" else "1"
                )
            // This is reached only after changeMicStatus returns, so the local userStatus follows
            // the request and does not run ahead of it.
            AudioRoomManager.userStatus = if (roomInfo?.ownInfo!!.status != 0) 0 else 1
            ImMessageSender.send(
                AudioRoomManager.roomSession?.imGroupId!!,
                ImMessageFactory.create(
                    MsgType.MIC_CTRL,
                    AudioRoomManager.roomSession?.roomId!!,
                    "",
                    roomInfo.ownInfo
                ),
                null
            )
        })
    }

    /**
     * Goes up to or down from the mic at [way] and announces it in the room.
     */
    fun operateMic(context: Context, way: Int, switchMic: Boolean, invitedMic: Boolean = false) {
        // ownInfo.status is overwritten with the server's status before any message is built, so
        // the UP_TO_MIC and DOWN_FROM_MIC payloads carry the post-change status.
        CoroutineHelper.launch(this, {
            // rooms of type 2 use their own mic endpoint
            val bean: MicStatusBean = if (AudioRoomManager.roomSession?.roomType == 2) {
                CoroutineHelper.getService(this@RoomVm, MicService::class.java)
                    .operateRoomTypeTwoMic(AudioRoomManager.roomSession?.roomId!!, way.toString())
            } else {
                CoroutineHelper.getService(this@RoomVm, MicService::class.java)
                    .operateMic(AudioRoomManager.roomSession?.roomId!!, way.toString())
            }
            (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo.status = bean.status
            // When switchMic is true, only a type 0 result is announced. Any other type leaves
            // micPosition unchanged and sends no message.
            if (!switchMic) {
                // Type 0 means the user is now on the mic. micPosition takes the way from the
                // response rather than the requested way.
                if (bean.type == 0) {
                    AudioRoomManager.micPosition = bean.way
                    ImMessageSender.send(
                        AudioRoomManager.roomSession?.imGroupId!!,
                        ImMessageFactory.create(
                            MsgType.UP_TO_MIC,
                            AudioRoomManager.roomSession?.roomId!!,
                            "${UserSession.currentUser()?.nickname}上麦了",
                            (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo
                        ),
                        object : ImCallback {
                            override fun onSuccess() {
                                // Charm is refreshed only once the room message is delivered, and
                                // only in rooms with charmType 1. Send errors are ignored.
                                if (AudioRoomManager.roomSession?.charmType == 1) {
                                    refreshCharm()
                                }
                            }

                            override fun onError(code: Int, msg: String?) {}
                        }
                    )
                    // The invite notice is shown only for someone put on the mic by another user,
                    // which is why a Context is passed in.
                    if (invitedMic) {
                        val dialog = ConfirmDialog()
                        dialog.title("提示")
                        dialog.message("你已被抱上麦，快去聊天吧")
                        dialog.context(context)
                        dialog.cancelText("取消")
                        dialog.confirmText("确定")
                        dialog.build().show()
                    }
                } else {
                    // A micPosition of 0 marks the user as off the mic.
                    AudioRoomManager.micPosition = 0
                    ImMessageSender.send(
                        AudioRoomManager.roomSession?.imGroupId!!,
                        ImMessageFactory.create(
                            MsgType.DOWN_FROM_MIC,
                            AudioRoomManager.roomSession?.roomId!!,
                            "${UserSession.currentUser()?.nickname}下麦了",
                            (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo
                        ),
                        object : ImCallback {
                            override fun onSuccess() {
                                if (AudioRoomManager.roomSession?.charmType == 1) {
                                    refreshCharm()
                                }
                            }

                            override fun onError(code: Int, msg: String?) {}
                        }
                    )
                }
            } else if (bean.type == 0) {
                // This mirrors the non-switch up-to-mic branch except that it never shows the
                // invite dialog.
                AudioRoomManager.micPosition = bean.way
                ImMessageSender.send(
                    AudioRoomManager.roomSession?.imGroupId!!,
                    ImMessageFactory.create(
                        MsgType.UP_TO_MIC,
                        AudioRoomManager.roomSession?.roomId!!,
                        "${UserSession.currentUser()?.nickname}上麦了",
                        (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo
                    ),
                    object : ImCallback {
                        override fun onSuccess() {
                            if (AudioRoomManager.roomSession?.charmType == 1) {
                                refreshCharm()
                            }
                        }

                        override fun onError(code: Int, msg: String?) {}
                    }
                )
            }
        })
    }
}
