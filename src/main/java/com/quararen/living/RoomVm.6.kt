package com.quararen.living

import com.hapi.asbroom.audiolive.AbsRoomVm
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.MsgBean
import com.quararen.base.been.im.MsgType
import com.quararen.base.been.room.MsgHistoryBean
import com.quararen.base.coroutine.CoroutineHelper
import com.quararen.base.account.UserSession
import com.quararen.base.account.im.ImMessageFactory
import com.quararen.base.account.im.ImMessageSender
import com.quararen.base.service.room.MicService
import com.quararen.im.message.ChatMessage
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

class RoomVm : AbsRoomVm() {

    /**
     * Each LiveData is built lazily by its initializer the first time its property is read, so
     * unused streams are never created.
     */
    private val sessionLazy = lazy(HouseOwnerInfoLiveDataInitializer.instance)

    val session by sessionLazy

    private val consumerInfoLiveDataDelegate = lazy(ConsumerInfoLiveDataInitializer.instance)
    val onlineUsers by consumerInfoLiveDataDelegate

    private val audienceLive = lazy(RoomListLiveDataInitializer.instance)

    val audienceList by audienceLive

    private val chatRepoLazy = lazy(RedPacketBaseLiveDataInitializer.instance)

    val redData by chatRepoLazy


    private val redKnock = lazy(RedKnockLiveDataInitializer.instance)

    val redKnocks by redKnock

    private val audioState = lazy(JoinRoomNeedPwdLiveDataInitializer.instance)

    val needPwdState by audioState

    private val liveFinish = lazy(LiveFinishLiveDataInitializer.instance)

    val liveFinished by liveFinish


    private val queueLazy = lazy(RadioHourInfoLiveDataInitializer.instance)

    val queueEvent by queueLazy
    private val textStatus = lazy(TextStatusLiveDataInitializer.instance)

    val textStatusEvent by textStatus

    fun applyForMic() {
        CoroutineHelper.launch(this) {
            // Room type 2 uses the radio mic endpoint. Every other room type uses the default
            // request. If no room session is active, the non-null assertions on roomId and
            // imGroupId throw inside the coroutine.
            if (AudioRoomManager.roomSession?.roomType == 2) {
                val service = CoroutineHelper.getService(this@RoomVm, MicService::class.java)
                service.requestMicInRadio(AudioRoomManager.roomSession?.roomId!!)
            } else {
                val service = CoroutineHelper.getService(this@RoomVm, MicService::class.java)
                service.requestMic(AudioRoomManager.roomSession?.roomId!!)
            }
            // The success toast and the group notice run only after the mic request returns
            // without throwing, so a failed request sends no announcement.
            toast("申请成功")
            // This tells everyone in the room's IM group that the current user applied for the
            // mic. A null nickname is shown as the text "null". The cast fails unless the active
            // session is a ChatRoomInfo.
            ImMessageSender
                .send(
                    AudioRoomManager.roomSession?.imGroupId!!,
                    ImMessageFactory.createMessage(
                        MsgType.APPLY_MIC, AudioRoomManager.roomSession?.roomId!!,
                        "${UserSession.getUserInfo()?.nickname}申请上麦",
                        (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo
                    ),
                    null
                )
        }
    }

    private var chatJob: Job? = null

    private var isJoined = false

    fun loadApplyList() {
        CoroutineHelper.launch(this) {
            val data = onlineUsers
            // The endpoint is chosen the same way as in applyForMic. Only the returned list is
            // posted to onlineUsers, and any other fields of the response are dropped.
            data.value = if (AudioRoomManager.roomSession?.roomType == 2) {
                val service = CoroutineHelper.getService(this@RoomVm, MicService::class.java)
                service.fetchApplyList(AudioRoomManager.roomSession?.roomId!!)
            } else {
                val service = CoroutineHelper.getService(this@RoomVm, MicService::class.java)
                service.fetchApplyListDefault(AudioRoomManager.roomSession?.roomId!!)
            }.list
        }
    }

    /**
     * Starts the minimize task with a fresh, empty join-message holder. The task receives this
     * view model, the holder and the flag, and works inside the view model's coroutine scope.
     */
    private fun handleMinimize(isFromMin: Boolean) {
        // The task fills in the join message it shares through this reference.
        val joinMsg = Ref.ObjectRef<ChatMessage?>()
        // The holder starts as null so the task can tell whether a join message has been set yet.
        joinMsg.element = null
        CoroutineHelper.launch(this, MinimizeTask(this, joinMsg, isFromMin))

    }

    fun loadRedPacketInfo() {
        CoroutineHelper.launch(this) {
            val data = redData
            data.value =
                CoroutineHelper.getService(
                    this@RoomVm,
                    MicService::class.java
                ).fetchRedPacketInfo(AudioRoomManager.roomSession!!.roomId)
        }
    }

    fun sendTextStatus(content: String) {
        CoroutineHelper.launch(this) {
            val data = textStatusEvent
            data.value = CoroutineHelper.getService(
                this@RoomVm,
                MicService::class.java
            ).sendTextStatus(AudioRoomManager.roomSession?.roomId!!, content)
        }

    }

    fun sendAppearMessage(content: String) {
        CoroutineHelper.launch(this) {
            val bean = CoroutineHelper.getService(
                this@RoomVm,
                MicService::class.java
            ).sendAppearMessage(AudioRoomManager.roomSession?.roomId!!, content)
            // The server decides whether its reply text is shown. When isShow_toast is false,
            // nothing is displayed.
            if (bean.isShow_toast) {
                toast(bean.text)
            }
        }

    }

    fun reportUser(id: String, reportObject: String, type: String) {
        CoroutineHelper.launch(this) {
            CoroutineHelper.getService(
                this@RoomVm,
                MicService::class.java
            ).reportUser(id, reportObject, type)
            toast("举报成功")
        }
    }













    /**
     * Rebuilds a history record as a plain text message so it can be shown in the chat list.
     * effects is always set to 0 whatever the record holds, and room_id is turned into a string.
     */
    private fun toMsgBean(bean: MsgHistoryBean): ChatMessage {
        return MsgBean().apply {
            this.opt = MsgType.TEXT_MSG
            this.content = bean.content
            this.roomId = bean.room_id.toString()
            this.fromUserInfo = UserInfo().apply {
                this.nickname = bean.nickname
                this.user_id = bean.user_id
                this.wealth_level = bean.wealth_level
                this.charm_level = bean.charm_level
                this.seat_frame = bean.seat_frame
                this.effects = 0
                this.face = bean.face
                this.user_role = bean.user_role
                this.is_guard = bean.is_guard
                this.first_sign = bean.first_sign
                this.good_number = bean.good_number
                this.good_number_state = bean.good_number_state
                this.activity_pic = bean.activity_pic
                this.mystery = bean.mystery
                this.medal = bean.medal

            }
        }
    }
}
