package com.quararen.living

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.hapi.asbroom.RoomMonitor
import com.hapi.asbroom.RoomSession
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.hipi.vm.BaseViewModel
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.account.UserSession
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

    /** Leaves the current room; its close tells the back end (onCloseRoom). */
    fun exitRoom() {
        AudioRoomManager.closeRoom()
    }

    override fun onRoomSessionChange(roomSession: RoomSession) {
        roomIm.groupId = roomSession.roomId
        endEvents()
    }

    /**
     * Tells the back end the user left the room that closes (room type 2 closes it for everyone), with a
     * room id and a login token; every MiniRoomVm sees the close, the first tells.
     */
    override fun onCloseRoom() {
        val room = AudioRoomManager.getRoomSession()
        if (room != null && room !== toldRoom && room.roomId.isNotEmpty() && UserSession.getLoginToken().isNotEmpty()) {
            toldRoom = room
            val service = getService(MicService::class.java)
            launch({ if (room.roomType == 2) service.closeAudioRoom(room.roomId) else service.leaveRoom(room.roomId) })
        }
        roomIm.groupId = ""
        endEvents()
    }

    /** The last event was of the room left: an observer not yet told of it gets a plain (no-action) one. */
    private fun endEvents() {
        if (roomEventLiveData.value != null) roomEventLiveData.value = ChatMessage(0)
    }

    override fun onMinimizeWindow() {}

    override fun onResumeFromMin(roomSession: RoomSession) {}

    companion object {
        private var toldRoom: RoomSession? = null
    }

    override fun onCleared() {
        AudioRoomManager.removeMonitor(this)
        roomIm.release()
    }
}
