package com.quararen.living

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.hapi.asbroom.RoomMonitor
import com.hapi.asbroom.RoomSession
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.hipi.vm.BaseViewModel
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.been.im.MsgType
import com.quararen.base.been.room.JoinChatBean
import com.quararen.base.coroutine.getService
import com.quararen.base.coroutine.launch
import com.quararen.base.service.room.MicService
import com.quararen.im.handler.ImMessageHandler
import com.quararen.im.model.ChatMessage

/**
 * The room the user is in, seen from outside its screen: its group events (closed, invited to a seat)
 * and leaving it. The room's chat group is the one of its room id.
 */
class MiniRoomVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle), RoomMonitor {

    val roomEventLiveData = MutableLiveData<ChatMessage>()

    private val roomIm = ImMessageHandler().apply {
        addHandler(MsgType.DELETE_GROUP.value) { msg: ChatMessage -> roomEventLiveData.value = msg }
        addHandler(MsgType.INVITE_TO_MIC.value) { msg: ChatMessage -> roomEventLiveData.value = msg }
        init()
    }

    init {
        AudioRoomManager.addMonitor(this)
        AudioRoomManager.getRoomSession()?.let { roomIm.groupId = it.roomId }
    }

    /** The room's detail from the back end, for entering it. */
    fun loadRoomDetail(roomId: String, callBack: LifeCircleCallBack<JoinChatBean>) {
        launch({ callBack.onSuccess(getService(MicService::class.java).loadRoomDetail(roomId)) }) {
            callBack.onError(it)
        }
    }

    /** Tells the back end the user left the current room. */
    fun exitRoom() {
        val roomId = AudioRoomManager.getRoomSession()?.roomId ?: return
        launch({ getService(MicService::class.java).leaveRoom(roomId) })
    }

    override fun onRoomSessionChange(roomSession: RoomSession) {
        roomIm.groupId = roomSession.roomId
        endEvents()
    }

    override fun onCloseRoom() {
        roomIm.groupId = ""
        endEvents()
    }

    /** The last event was of the room left: an observer not yet told of it gets a plain (no-action) one. */
    private fun endEvents() {
        if (roomEventLiveData.value != null) roomEventLiveData.value = ChatMessage(0)
    }

    override fun onMinimizeWindow() {}

    override fun onResumeFromMin(roomSession: RoomSession) {}

    override fun onCleared() {
        AudioRoomManager.removeMonitor(this)
        roomIm.release()
    }
}
