package com.quararen.living

import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.hapi.asbroom.RoleType
import com.hapi.asbroom.RoomSession
import com.hapi.asbroom.audiolive.AbsRoomVm
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.quararen.base.RoomCache
import com.quararen.base.account.UserSession
import com.quararen.base.been.UserInfo
import com.quararen.base.been.room.JoinChatBean
import com.quararen.base.been.room.RoomUserInfo
import com.quararen.base.ext.getService
import com.quararen.base.ext.launch
import com.quararen.base.service.room.MicService
import kotlinx.coroutines.flow.collect

class RoomVm : AbsRoomVm() {

    val joinInChatLiveData: MutableLiveData<JoinChatBean> by lazy {
        MutableLiveData()
    }

    val consumerInfoLiveData: MutableLiveData<UserInfo> by lazy {
        MutableLiveData()
    }

    val houseOwnerInfoLiveData: MutableLiveData<RoomUserInfo> by lazy {
        MutableLiveData()
    }

    val roomListLiveData: MutableLiveData<ArrayList<UserInfo>?> by lazy {
        MutableLiveData<ArrayList<UserInfo>?>()
    }

    val uidMapLiveData: MutableLiveData<UserInfo> by lazy {
        MutableLiveData<UserInfo>()
    }

    val textStatusLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    val redPacketBaseLiveData: MutableLiveData<RoomSession> by lazy { MutableLiveData<RoomSession>() }

    val joinRoomNeedPwdLiveData: MutableLiveData<RoomSession> by lazy { MutableLiveData<RoomSession>() }

    private val refreshRoomInfoLiveData: MutableLiveData<ArrayList<UserInfo>> by lazy {
        MutableLiveData<ArrayList<UserInfo>>()
    }

    // 在直播间切换后的回调
    override fun afterRoomSessionChange(
        roleType: RoleType,
        isFromMin: Boolean,
        roomSession: RoomSession,
        block: (enterRoomSuccess: Boolean) -> Unit
    ) {
        // Only a fresh entry resets mic state and cancels the old chat job; returning from the
        // minimized view keeps them and re-subscribes to the live flows.
        if (!isFromMin) {
            launch(block = {
                micOpen = false
                chatJob?.cancel()
                if (!AudioRoomManager.getRoomSession()?.roomId.isNullOrEmpty()) {
                    // Uses the session still held by AudioRoomManager, i.e. the room being left;
                    // roomType 2 stops that live, any other type calls enterLive with "1".
                    if (AudioRoomManager.getRoomSession()?.roomType == 2) {
                        getService(MicService::class.java).stopLive(AudioRoomManager.getRoomSession()?.roomId!!)
                    } else {
                        getService(MicService::class.java).enterLive(
                            AudioRoomManager.getRoomSession()?.roomId!!,
                            UserSession.getUid(),
                            "1"
                        )
                    }
                }
                AudioRoomManager.setOpenLiveTime(System.currentTimeMillis())
            })
        } else {
            launch(block = {
                getService(MicService::class.java).watchRoomUser(roomSession.roomId).collect {
                    // postValue because the flow may emit off the main thread.
                    getCurrentUser().postValue(it)
                }
            })
            launch(block = {
                getService(MicService::class.java).watchMicList(roomSession.roomId).collect {
                    getAudienceUsers().postValue(it)
                }
            })
            enterRoom(isFromMin)
        }
        // Both branches reach here; isFromMin picks loadRoomDetail (already joined) or joinRoom
        // with the session password, and only the non-min path fills host and mic list below.
        launch(block = {
            val chatRoomInfo = RoomCache.RoomUserRegistry.buildChatRoomInfo(roomSession)
            val joinChatBean = if (isFromMin) {
                getService(MicService::class.java).loadRoomDetail(roomSession.roomId)
            } else {
                getService(MicService::class.java).joinRoom(roomSession.roomId, roomSession.roomPwd)
            }
            chatRoomInfo.joinChatBean = joinChatBean
            chatRoomInfo.backdrop = joinChatBean.host_info.backdrop
            AudioRoomManager.setRoleType(
                if (joinChatBean.host_info.host_id == UserSession.getUid()) RoleType.type_room_owner else RoleType.type_room_visitor
            )
            val ownInfo = getService(MicService::class.java).loadOwnInfo(roomSession.roomId)
            chatRoomInfo.ownInfo = ownInfo
            block.invoke(true)
            getRoomInfo().value = chatRoomInfo
            if (!isFromMin) {
                getCurrentUser().value = getService(MicService::class.java).loadHostInfo(roomSession.roomId)
                getAudienceUsers().value = getService(MicService::class.java).loadMicList(roomSession.roomId)
            }
            chatRoomInfo.micList = getAudienceUsers().value
            chatRoomInfo.roomOwnerInfo = getCurrentUser().value
            getRoomUser().value = ownInfo
            micOpen = true
            if (!isFromMin) {
                // Runs after getRoomInfo, current user and audience users are set, so the minimize
                // handling sees the loaded room.
                handleMinimize(isFromMin)
                val data = getService(MicService::class.java).loadRoomDetail(roomSession.roomId)
                // The detail fetched after setup replaces the joinRoom result, so later readers of
                // joinChatBean see the fuller room detail.
                chatRoomInfo.joinChatBean = data
            }
            showLoading(false)
            onRoomJoined()
            startRoomTasks()
            runPrivateM()
            finishRoomSetup()
        }, error = {
            showLoading(false)
        }, failed = {
            when (it.code) {
                // Code 1008 opens the main screen, then the room-closing screen on top of it.
                1008 -> {
                    ARouter.getInstance().build("/app/main").navigation()
                    ARouter.getInstance().build("/liveroom/roomClosing").navigation()
                }
                // Code 10000 posts the session to the audio state so a password can be asked; the
                // server message shows only if a password was already sent.
                10000 -> {
                    if (roomSession.roomPwd.isNotEmpty()) {
                        toast(it.msg)
                    }
                    getAudioState().value = roomSession
                }
            }
            showLoading(false)
        })
    }

}
