package com.quararen.living

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.hapi.asbroom.audiolive.AbsRoomVm
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.quararen.audiortc.VoiceChanger
import com.quararen.base.RoomListManager
import com.quararen.base.account.im.ImMessageFactory
import com.quararen.base.account.im.ImMessageSender
import com.quararen.base.account.UserSession
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.MsgType
import com.quararen.base.coroutine.getApi
import com.quararen.base.coroutine.launchQuietly
import com.quararen.base.coroutine.launchRequest
import com.quararen.base.service.room.MicService
import kotlinx.coroutines.Job

class RoomVm : AbsRoomVm() {

    private val sessionLazy = lazy { MutableLiveData<Any>() }
    private val consumerInfoLiveDataDelegate = lazy { MutableLiveData<MutableList<UserInfo>>() }

    private val audienceLive = lazy { MutableLiveData<Any>() }
    private val chatRepoLazy = lazy { MutableLiveData<Any>() }

    private val audioState = lazy { MutableLiveData<Any>() }
    private val followChatLiveDataDelegate = lazy { MutableLiveData<Any>() }

    private val micListLive = lazy { MutableLiveData<MutableList<UserInfo>>() }

    private var chatJob: Job? = null
    private var isDataLoaded = false
    private var isCleared = false

    override fun onJoinImGroupError(code: Int, msg: String?) {
        // These three codes clear the session and restart at the login screen with a fresh task;
        // any other code closes the room and returns to the main screen.
        if (code == 6014 || code == 6206 || code == 6208) {
            toast("登录信息失效，请重新登录哦~")
            UserSession.clearSession()
            ARouter.getInstance().build("/login/login")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK).navigation()
        } else {
            Log.e("IM:onJoinImGroupError", "$code, $msg")
            toast("房间已关闭")
            AudioRoomManager.closeRoom()
            ARouter.getInstance().build("/app/main").navigation()
        }
    }

    override fun onError(err: Int) {

    }

    override fun onJoinChannelSuccess(channel: String, uid: String) {
        // Remote voice control and voice changing are switched off on every channel join, so
        // settings from a previous room do not carry over.
        AudioRoomManager.remoteVoiceCtrl(false)
        AudioRoomManager.setVoiceChange(VoiceChanger.VOICE_CHANGER_OFF)

        // 是否开启耳返，每次都关闭
        AudioRoomManager.setEnableInEarMonitoring(false)
    }

    override fun onLeaveChannel() {

    }

    override fun onUserJoined(uid: String) {

    }

    override fun onUserOffline(uid: String) {

    }

    override fun onConnectionLost() {

    }

    override fun onMinimizeWindow() {
        isDataLoaded = false
    }

    override fun onAudioVolumeIndication(uid: String, volume: Int) {
        // Volume updates are dropped while isDataLoaded is false, which onMinimizeWindow and
        // onCloseRoom set.
        if (!isDataLoaded) return

        // uid 为 "0" 时表示自己
        val userCounts = HashMap<String, Int>()
        // A remote uid is credited with its own volume; any other call with positive volume is
        // credited to the signed-in user, and a zero volume leaves the map empty.
        if (uid != "0" && volume > 0) {
            userCounts[uid] = volume
        } else if (UserSession.uid.isNotEmpty() && volume > 0) {
            userCounts[UserSession.uid] = volume
        }

        getUserCounts().value = userCounts
    }

    override fun onClientRoleChanged(newRole: Int) { }

    override fun onCloseRoom() {
        isDataLoaded = false
        chatJob?.cancel()

        // The chat job is cancelled and isDataLoaded reset before these early returns, so both
        // happen even when no server call follows.
        if (isCleared) return
        if (AudioRoomManager.isDeleteGroup) return

        // The server is told about leaving only when a room id exists and a login token is
        // present; otherwise closing stays local.
        if (null != AudioRoomManager.roomSession && !AudioRoomManager.roomSession?.roomId.isNullOrEmpty()) {
            if (UserSession.loginToken.isNotEmpty()) {
                val roomId = AudioRoomManager.roomSession?.roomId ?: ""
                launchQuietly {
                    // Room type 2 closes the whole audio room; every other type only leaves it as
                    // the current user with the flag "1".
                    if (AudioRoomManager.roomSession?.roomType == 2) {
                        getApi(MicService::class.java).closeAudioRoom(roomId)
                    } else {
                        getApi(MicService::class.java).leaveRoom(roomId, UserSession.uid, "1")
                    }
                }
            }
        }
    }

    override fun onJoinImGroupSuccess() {
        // 向群内发送进房消息
        AudioRoomManager.roomSession?.also { roomInfo ->
            val groupId = roomInfo.imGroupId
            val msgType = MsgType.JOIN_CHAT
            val roomId = roomInfo.roomId
            // Users with a noble name get it shown in the entry text; an empty or null name falls
            // back to the plain joined text.
            val nobleName =
                if (TextUtils.isEmpty(UserSession.userInfo?.noble_name)) {
                    "加入了房间"
                } else {
                    UserSession.userInfo?.noble_name + "闪亮登场"
                }
            // This cast throws if the room session is not a ChatRoomInfo.
            val ownInfo = (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo
            val imMessage = ImMessageFactory.createMessage(msgType, roomId, nobleName, ownInfo)
            ImMessageSender.sendToGroup(groupId, imMessage, null)
        }
    }

    fun refreshRoomDetail() {
        launchRequest {
            AudioRoomManager.reJoin = true

            // This throws if no room session is set; the result is written into the room at
            // RoomListManager.currentPos, so that index must match the current room.
            val result = getApi(MicService::class.java).getRoomDetail(AudioRoomManager.roomSession!!.roomId)
            RoomListManager.roomList[RoomListManager.currentPos].joinChatBean = result // 刷新房间基本信息
            getRefreshedRoomInfo().value = RoomListManager.roomList[RoomListManager.currentPos]

            // 加载麦上麦下用户
            getAudienceUsers().value = getApi(MicService::class.java).loadUsers(AudioRoomManager.roomSession?.roomId ?: "")

            // 刷新用户信息
            getCurrentUser().value = getApi(MicService::class.java).fetchUserInfo(AudioRoomManager.roomSession?.roomId ?: "")
        }
    }

    // 刷新自己在房间内的信息
    fun refreshOwnInfo() {

        launchRequest {

            // Same as above: needs a non-null room session and a valid currentPos.
            val roomUserInfo = getApi(MicService::class.java).getOwnInfo(AudioRoomManager.roomSession!!.roomId)
            RoomListManager.roomList[RoomListManager.currentPos].ownInfo = roomUserInfo
            getRoomUser().value = roomUserInfo

        }

    }

    // 刷新麦上麦下用户
    fun refreshUserList() {
        launchRequest {
            getSeatUsers().value = getApi(MicService::class.java).loadUsers(AudioRoomManager.roomSession!!.roomId)
        }
    }
}
