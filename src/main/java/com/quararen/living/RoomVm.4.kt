package com.quararen.living

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.hapi.asbroom.audiolive.AbsRoomVm
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.quararen.base.RoomListManager
import com.quararen.base.account.im.ImMessageFactory
import com.quararen.base.account.im.ImMessageSender
import com.quararen.base.been.AppearBean
import com.quararen.base.been.BannerBean
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.MsgType
import com.quararen.base.been.room.RoomListBean
import com.quararen.base.ext.createService
import com.quararen.base.ext.launchTask
import com.quararen.base.service.room.MicService
import kotlinx.coroutines.Job

class RoomVm : AbsRoomVm() {
    private val loadRoomList: LiveData<RoomListBean> by lazy {
        MutableLiveData<RoomListBean>()
    }


    private var chatJob: Job? = null
    private val session: MutableLiveData<ChatRoomInfo> by lazy {
        MutableLiveData<ChatRoomInfo>()
    }
    private val _consumerInfo: MutableLiveData<UserInfo> by lazy {
        MutableLiveData<UserInfo>()
    }
    private val appearData: MutableLiveData<AppearBean> by lazy {
        MutableLiveData<AppearBean>()
    }
    private val bannerData: MutableLiveData<List<BannerBean>> by lazy {
        MutableLiveData<List<BannerBean>>()
    }
    private val eventData: MutableLiveData<Any> by lazy {
        MutableLiveData<Any>()
    }

    fun loadRoomList(
        page: Int,
        roomType: Int
    ) {
        launchTask({
            // 按房间类型请求对应的列表
            val roomListBean = when (roomType) {
                0 -> {
                    val service = createService(MicService::class.java)
                    service.getRoomList(page.toString())
                }
                1 -> {
                    val service = createService(MicService::class.java)
                    service.getTypeOneRoomList(page.toString())
                }
                2 -> {
                    val service = createService(MicService::class.java)
                    service.getTypeTwoRoomList(page.toString())
                }
                else -> {
                    // Unknown room types yield an empty bean, which the size check below then
                    // skips.
                    RoomListBean()
                }
            }
            // Room type is saved before the size check, so it is recorded even when the page comes
            // back empty or the type is unknown.
            RoomListManager.saveRoomType(roomType)
            if (roomListBean.list.size > 0) {
                val mutableList: MutableList<ChatRoomInfo> = roomListBean.list
                // 第一页去掉与已缓存列表首个房间相同的房间
                if (page == 1) {
                    var index = -1
                    roomListBean.list.forEachIndexed { i, info ->
                        if (info.room_id == RoomListManager.roomList[0].room_id) {
                            index = i
                        }
                    }
                    if (index != -1) {
                        mutableList.removeAt(index)
                    }
                }
                // Cached list grows by appending each page; a page whose list is empty appends
                // nothing and posts no value, so observers hear nothing.
                RoomListManager.roomList.addAll(mutableList)
                getRoomList().setValue(roomListBean)
            }


        })
    }


    /**
     * 锁麦
     */
    fun lockMic(type: Int, memberInfo: UserInfo, way: Int) {
        launchTask({
            val roomInfo = AudioRoomManager.roomSession
            val lockMic = run {
                val micService = createService(MicService::class.java)
                // Throws if there is no current room session; launchTask receives the failure and
                // no IM message goes out.
                val roomId = AudioRoomManager.roomSession?.roomId!!
                val micWay = way.toString()
                val action = type.toString()
                // Rooms of type 2 use their own endpoint; a null session or any other type falls
                // through to the plain one.
                if (roomInfo != null && roomInfo.roomType == 2) {
                    micService.lockMicInTypeTwoRoom(roomId, micWay, action)
                } else {
                    micService.lockMic(roomId, micWay, action)
                }
            }
            // The lock action code is written into user_id of the passed member, overwriting the
            // caller's object before it is sent as the message payload.
            memberInfo.user_id = type
            memberInfo.type = way
            // The group message is sent only after the server call returns without throwing; a
            // failed request broadcasts nothing.
            ImMessageSender.send(
                AudioRoomManager.roomSession?.imGroupId!!,
                ImMessageFactory.createMessage(
                    MsgType.LOCK_MIC,
                    AudioRoomManager.roomSession?.roomId!!,
                    "",
                    (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo,
                    memberInfo
                ),
                null
            )
        })
    }



    /**
     * 禁麦
     */
    fun banMic(way: Int, memberInfo: UserInfo) {
        launchTask({
            val roomInfo = AudioRoomManager.roomSession
            val resultMicMsg = run {
                val micService = createService(MicService::class.java)
                val roomId = AudioRoomManager.roomSession?.roomId!!
                val friendUid = memberInfo.uid
                val micWay = way.toString()
                if (roomInfo != null && roomInfo.roomType == 2) {
                    micService.banMicInTypeTwoRoom(roomId, friendUid, micWay)
                } else {
                    micService.banMic(roomId, friendUid, micWay)
                }
            }
            // Status comes from the server reply, so the broadcast reflects what the server
            // applied rather than what was requested.
            memberInfo.status = resultMicMsg.type
            memberInfo.type = way
            ImMessageSender.send(
                AudioRoomManager.roomSession?.imGroupId!!,
                ImMessageFactory.createMessage(
                    MsgType.BAN_MIC,
                    AudioRoomManager.roomSession?.roomId!!,
                    "",
                    (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo,
                    memberInfo
                ),
                null
            )
        })

    }


    /**
     * 清除房间麦位
     */
    fun clearMic(way: Int) {
        launchTask({
            val micService = createService(MicService::class.java)
            val roomId = AudioRoomManager.roomSession?.roomId!!
            micService.clearMic(roomId, way.toString())
            // The toast shows only after clearMic returns, before the group is notified.
            toast("清除成功")

            // A blank UserInfo carries only the mic way, so receivers clear by way rather than by
            // member.
            val clearMic = UserInfo()
            clearMic.type = way
            ImMessageSender.send(
                AudioRoomManager.roomSession?.imGroupId!!,
                ImMessageFactory.createMessage(
                    MsgType.CLEAR_MIKE,
                    AudioRoomManager.roomSession?.roomId!!,
                    "",
                    (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo,
                    clearMic
                ),
                null
            )
        })
    }

}
