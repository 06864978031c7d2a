package com.quararen.living

import androidx.lifecycle.MutableLiveData
import com.hapi.asbroom.RoleType
import com.hapi.asbroom.audiolive.AbsRoomVm
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.account.im.ImMessageFactory
import com.quararen.base.account.im.ImMessageSender
import com.quararen.base.account.UserSession
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.FollowResultBean
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.MsgType
import com.quararen.base.been.room.JoinChatBean
import com.quararen.base.been.room.LiveFinishBean
import com.quararen.base.been.room.MicStatusBean
import com.quararen.base.ext.getService
import com.quararen.base.ext.launch
import com.quararen.base.service.room.MicService

/**
 * Each LiveData is created on first access, so observers and writers share one instance per view
 * model.
 */
class RoomVm : AbsRoomVm() {

    val consumerList: MutableLiveData<ArrayList<UserInfo>> by lazy {
        MutableLiveData<ArrayList<UserInfo>>()
    }

    val roomList: MutableLiveData<List<ChatRoomInfo>> by lazy {
        MutableLiveData<List<ChatRoomInfo>>()
    }

    val voiceData: MutableLiveData<JoinChatBean> by lazy {
        MutableLiveData<JoinChatBean>()
    }

    val followResult: MutableLiveData<FollowResultBean> by lazy {
        MutableLiveData<FollowResultBean>()
    }

    val lastModifyVoiceId: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    val joinInChatLiveData: MutableLiveData<ChatRoomInfo> by lazy {
        MutableLiveData<ChatRoomInfo>()
    }

    val liveFinish: MutableLiveData<LiveFinishBean> by lazy {
        MutableLiveData<LiveFinishBean>()
    }

    /**
     * 清理公屏
     */
    fun clearPublicChat() {
        // Any role except visitor may clear the chat; the session and its group id must be
        // non-null or this throws.
        if (AudioRoomManager.roleType != RoleType.type_room_visitor) {
            ImMessageSender.send(AudioRoomManager.roomSession?.imGroupId!!,
                    ImMessageFactory.createMessage(MsgType.CLEAR_CHAT,
                            AudioRoomManager.roomSession?.roomId!!,
                            "${UserSession.getUserInfo()?.nickname}清理了公屏聊天",
                            (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo), null)
        } else {
            toast("您没有该权限哦")
        }
    }

    /**
     * 禁言、解除禁言
     * @param type 0：解除禁言 1：禁言
     */
    fun toggleChat(type: Int) {
        launch {
            if (AudioRoomManager.roleType == RoleType.type_room_visitor) {
                toast("您没有该权限哦")
                return@launch
            }
            // The server mode is set before the message is sent; if the request throws, no message
            // goes out.
            getService(MicService::class.java).setChatMode(AudioRoomManager.roomSession?.roomId!!, type.toString())
            // Only 1 sends a close message; every other value is treated as open.
            if (type == 1) {
                ImMessageSender.send(AudioRoomManager.roomSession?.imGroupId!!, ImMessageFactory.createMessage(MsgType.CLOSE_CHAT, AudioRoomManager.roomSession?.roomId!!,
                        "${UserSession.getUserInfo()?.nickname}关闭了公屏聊天"
                        , (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo, UserInfo()), null)
            } else {
                ImMessageSender.send(AudioRoomManager.roomSession?.imGroupId!!, ImMessageFactory.createMessage(MsgType.OPEN_CHAT, AudioRoomManager.roomSession?.roomId!!,
                        "${UserSession.getUserInfo()?.nickname}开启了公屏聊天"
                        , (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo), null)
            }
        }
    }

    /**
     * 结束直播
     */
    fun finishLive() {
        // The flag is set before the network call, so it stays true even if the fetch fails and
        // the empty error handler swallows the failure.
        launch({
            AudioRoomManager.selfCloseLive = true
            val data = getService(MicService::class.java).fetchLiveFinish(AudioRoomManager.roomSession?.roomId!!)
            // The icon comes from the last join data; this throws if joinInChatLiveData was never
            // set.
            data.icon = joinInChatLiveData.value!!.joinChatBean.host_info.icon
            liveFinish.value = data
        }, {
        })
    }

    /**
     * 处理上麦申请：0 同意，1 拒绝
     */
    fun handleMicRequest(type: Int, userInfo: UserInfo, lifeCircleCallBack: LifeCircleCallBack<MicStatusBean>) {
        launch {
            // Room type 2 goes through setMicOwner, every other type through setMicStatus; both
            // take the same room id, decision and user id.
            var data = if (AudioRoomManager.roomSession?.roomType == 2) {
                getService(MicService::class.java).setMicOwner(AudioRoomManager.roomSession?.roomId!!, type.toString(), userInfo.user_id.toString())
            } else {
                getService(MicService::class.java).setMicStatus(AudioRoomManager.roomSession?.roomId!!, type.toString(), userInfo.user_id.toString())
            }
            when (type) {
                0 -> {
                    // On approval the user's way and status are copied from the server reply
                    // before the agree message is built, so receivers see the new mic state.
                    userInfo.type = data.way
                    userInfo.status = data.status
                    ImMessageSender.send(AudioRoomManager.roomSession?.imGroupId!!, ImMessageFactory.createMessage(MsgType.APPLY_MIC_AGREE, AudioRoomManager.roomSession?.roomId!!
                            , "同意上麦", (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo, userInfo), null)
                }
                1 -> {
                    //发出拒绝上麦im
                    ImMessageSender.send(AudioRoomManager.roomSession?.imGroupId!!, ImMessageFactory.createMessage(MsgType.APPLY_MIC_DENY, AudioRoomManager.roomSession?.roomId!!
                            , "拒绝上麦", (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo, userInfo), null)
                }
            }
            // The callback runs for any type, including values other than 0 and 1, which send no
            // message.
            lifeCircleCallBack.onSuccess(data)
        }
    }
}
