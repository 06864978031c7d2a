package com.quararen.living

import com.hapi.asbroom.audiolive.AbsRoomVm
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.quararen.base.account.UserSession
import com.quararen.base.account.im.ImMessageFactory
import com.quararen.base.account.im.ImMessageSender
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.SingleUserInfo
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.MsgType
import com.quararen.base.ext.getService
import com.quararen.base.ext.launch
import com.quararen.base.service.room.MicService

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.collect

/*
 * This file holds one section of the RoomVm class: the private lazy holders and
 * the user-level actions that send mic and chat updates and fetch single-user info.
 * The member this section relies on, declared in another section, is:
 *
 *   fun getSingleUser(): MutableLiveData<SingleUserInfo>
 */
class RoomVm : AbsRoomVm() {


    private var isCleared: Boolean = false


    /**
     * 主播信息
     */
    private val sessionLazy =
        lazy { MutableLiveData<ConsumerInfo>() }

    /**
     * 用户信息
     */
    private val consumerInfoLiveDataDelegate = lazy { MutableLiveData<SingleUserInfo>() }

    /**
     * 坑位信息
     */
    private val audienceUsers by lazy { MutableLiveData<MutableList<AudienceUser>>() }
    private val audienceLive by lazy { MutableLiveData<MutableList<AudioRoom>>() }

    private val chatRepoLazy by lazy { MutableLiveData<MyRoomInfo>() }

    val audioState by lazy { MutableLiveData<Boolean>() }


    /**
     * 获取用户信息
     */
    fun loadSingleUser(userId: String) {
        launch {
            val micService = getService(MicService::class.java)
            micService.getSingleUserInfo(
                roomId = AudioRoomManager.roomSession?.roomId!!,
                uid = userId
            )
                .collect {
                    getSingleUser().postValue(it)
                }
        }
    }

    fun toggleUserMic(userInfo: UserInfo) {
        launch {
            // -1: invite the user to the mic, 0: remove the user from the mic
            val opt = if (userInfo.type == 0) -1 else 0
            if (opt != 0) {
                val bean = getService(MicService::class.java)
                    .operateMic(
                        AudioRoomManager.roomSession!!.roomId,
                        userInfo.user_id.toString(), opt.toString()
                    )
                when (opt) {
                    -2 -> {
                        userInfo.type = bean.type
                        ImMessageSender.sendGroupMsg(
                            AudioRoomManager.roomSession?.imGroupId!!,
                            ImMessageFactory.createRoomMsg(
                                MsgType.LOCK_MIC,
                                AudioRoomManager.roomSession?.roomId!!,
                                "", (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo, userInfo
                            ), null
                        )
                    }
                    -1 -> ImMessageSender.sendGroupMsg(
                        AudioRoomManager.roomSession?.imGroupId!!,
                        ImMessageFactory.createRoomMsg(
                            MsgType.INVITE_TO_MIC,
                            AudioRoomManager.roomSession?.roomId!!,
                            "", (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo, userInfo
                        ), null
                    )
                    0 -> {
                        userInfo.type = 0
                        ImMessageSender.sendGroupMsg(
                            AudioRoomManager.roomSession?.imGroupId!!,
                            ImMessageFactory.createRoomMsg(
                                MsgType.REMOVE_MIC,
                                AudioRoomManager.roomSession?.roomId!!,
                                "", (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo, userInfo
                            ), null
                        )
                    }
                }
            } else {
                val mCurrentRoom = AudioRoomManager.roomSession
                val micService = getService(MicService::class.java)
                val roomId = AudioRoomManager.roomSession!!.roomId
                val uid = userInfo.user_id.toString()
                if (mCurrentRoom != null && mCurrentRoom.roomType == 2) {
                    micService.removeMicUser(
                        roomId, uid
                    )
                } else {
                    micService.kickMicUser(
                        roomId, uid
                    )
                }
                userInfo.type = 0
                ImMessageSender.sendGroupMsg(
                    AudioRoomManager.roomSession?.imGroupId!!,
                    ImMessageFactory.createRoomMsg(
                        MsgType.REMOVE_MIC,
                        AudioRoomManager.roomSession?.roomId!!,
                        "", (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo, userInfo
                    ), null
                )
            }
        }
    }

    fun banUser(userInfo: UserInfo, opt: Int) {
        launch {
            val micService = getService(MicService::class.java)
            val roomId = AudioRoomManager.roomSession!!.roomId
            val uid = userInfo.user_id.toString()
            val bean = micService.switchBan(
                roomId, uid, opt.toString()
            )

            if (opt == 0) {
                if (bean.type == 0) {
                    userInfo.status = 0//解封
                } else {
                    userInfo.status = 2//封禁
                }
                ImMessageSender.sendGroupMsg(
                    AudioRoomManager.roomSession?.imGroupId!!,
                    ImMessageFactory.createRoomMsg(
                        MsgType.BAN_USER_MIC,
                        AudioRoomManager.roomSession?.roomId!!,
                        "", (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo, userInfo
                    ), null
                )
            } else {
                if (bean.type == 0) {
                    userInfo.speak = 0
                } else {
                    userInfo.speak = 1
                }
                val name = if (userInfo.speak == 0) {
                    userInfo.nickname + "禁言解除了"
                } else {
                    UserSession.instance.getUserInfo()?.nickname + "禁言了" + userInfo.nickname
                }
                ImMessageSender.sendGroupMsg(
                    AudioRoomManager.roomSession?.imGroupId!!,
                    ImMessageFactory.createRoomMsg(
                        MsgType.BAN_USER_WORD,
                        AudioRoomManager.roomSession?.roomId!!,
                        name, (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo, userInfo
                    ), null
                )
            }

        }
    }
}
