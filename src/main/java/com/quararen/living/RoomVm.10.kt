package com.quararen.living

import androidx.lifecycle.MutableLiveData
import com.hapi.asbroom.audiolive.AbsRoomVm
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.been.BaseBean
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.MikeBean
import com.quararen.base.been.PitMikeBean
import com.quararen.base.been.ReconnectionBean
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.MikeMsg
import com.quararen.base.been.im.MsgType
import com.quararen.base.coroutine.getService
import com.quararen.base.coroutine.launch
import com.quararen.base.service.room.MicService
import com.quararen.base.account.message.ImMessageFactory
import com.quararen.base.account.message.ImMessageSender
import com.quararen.json.JsonUtil

class RoomVm : AbsRoomVm() {

    private val sessionLazy = lazy { MutableLiveData<PitMikeBean>() }

    private val consumerInfoLiveDataDelegate = lazy { MutableLiveData<UserInfo>() }

    private val followResultSource = lazy { MutableLiveData<String>() }

    private val chatRepoLazy = lazy { MutableLiveData<List<UserInfo>>() }
    private val audioState = lazy { MutableLiveData<Int>() }
    private val appear = lazy { MutableLiveData<Boolean>() }
    /**
     * Never read or written in the shown code.
     */
    private var isDataLoaded = false


    private fun loadOnlineUserIds() {
        launch({
            // Requires an active room session; without one this throws inside the coroutine.
            val roomSession = AudioRoomManager.roomSession!!
            val service = getService(MicService::class.java)
            val result: List<UserInfo> = service.fetchOnlineUsers(roomSession.roomId)
            // Only user ids are kept; the rest of each UserInfo is dropped.
            AudioRoomManager.setOnlineUserIds(result.mapTo(ArrayList()) { it.user_id })
        })
    }


    fun loadUserList() {
        launch({
            val roomSession = AudioRoomManager.roomSession!!
            val service = getService(MicService::class.java)
            getMicUsers().value = service.fetchMicUsers(roomSession.roomId)
        })
    }

    /**
     * 重连麦上用户
     */


    fun reconnect(lifeCircleCallBack: LifeCircleCallBack<BaseBean>) {
        launch({
            // Throws if there is no active room session; the failure goes to
            // lifeCircleCallBack.onError and onFinally still runs.
            val roomSession = AudioRoomManager.roomSession!!
            val service = getService(MicService::class.java)
            val result: ReconnectionBean = service.fetchReconnection(roomSession.roomId)
            // type 1: join the room again with the returned password
            if (result.type == 1) {
                getService(MicService::class.java)
                    .rejoinRoom(AudioRoomManager.roomSession?.roomId ?: "", result.password)
            }
            refreshRoomDetail()
            refreshOwnInfo()
        }, { lifeCircleCallBack.onError(it) }, { lifeCircleCallBack.onFinally() })
    }


    /**
     * 启动倒计时
     */
    fun startCountDown(str: String) {
        launch({
            val service = getService(MicService::class.java)
            service.sendCountDown(str, AudioRoomManager.roomSession?.roomId ?: "")
            // The server call runs first; the group message is only sent if sendCountDown did not
            // throw.
            ImMessageSender.send(
                AudioRoomManager.roomSession?.imGroupId!!, ImMessageFactory.createMessage(
                    MsgType.SET_MIC_COUNT_DOWN, AudioRoomManager.roomSession?.roomId!!, "",
                    (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo
                ),
                null
            )
            toast("倒计时开始")
        })
    }


    /**
     * 解锁麦位
     */
    fun unlockMike() {
        launch({
            val service = getService(MicService::class.java)
            service.unlockAllMic(AudioRoomManager.roomSession!!.roomId)
        })
    }

    fun loadPitMike() {
        launch({
            val service = getService(MicService::class.java)
            val model = service.fetchPitMike(AudioRoomManager.roomSession!!.roomId)
            // The LiveData is updated before the broadcast, so the local view refreshes even if
            // sending the IM message fails.
            getPitMike().value = model
            // Copies only mike, own_mike and serial_number from the fetched model, so other
            // members see the same mic layout without the rest of the pit data.
            sendRefreshMike(MikeBean().apply {
                mike = model.mike
                own_mike = model.own_mike
                serial_number = model.serial_number
            })

        })
    }

    /**
     * The chat id is the room id and opt marks the message as REFRESH_MIKE; both roomSession and
     * its imGroupId must be non-null or this throws.
     */
    private fun sendRefreshMike(mikeBean: MikeBean) {
        ImMessageSender.send(
            AudioRoomManager.roomSession?.imGroupId!!, JsonUtil.toJson(
                MikeMsg(mikeBean).apply {
                    chatId = AudioRoomManager.roomSession?.roomId!!
                    opt = MsgType.REFRESH_MIKE
                }
            ),
            null
        )
    }

}
