/*
 * Drives one audio live room: it joins or re-enters the room, loads the host, the mic list and the
 * user's own info, and publishes them through LiveData for the screen to observe. Each room action
 * follows the same path. It calls a MicService endpoint, updates local beans or AudioRoomManager
 * fields from the reply, and then sends an IM group message through ImMessageSender so that other
 * clients in the room can follow the change. The state is shared with singletons:
 * AudioRoomManager.roomSession is the current room, and RoomListManager.roomList[currentPos] is
 * the cached entry for that room. Most actions force-unwrap the session's roomId or imGroupId, so
 * they need afterRoomSessionChange to have set a session first.
 */
package com.quararen.living

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.hapi.asbroom.RoleType
import com.hapi.asbroom.RoomSession
import com.hapi.asbroom.audiolive.AbsRoomVm
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.hipi.vm.LifeCircleCallBack
import com.hipi.vm.asyncErrorNull
import com.quararen.audiortc.VoiceChanger
import com.quararen.base.RoomCache
import com.quararen.base.RoomListManager
import com.quararen.base.account.UserSession
import com.quararen.base.account.im.ImMessageFactory
import com.quararen.base.account.im.ImMessageSender
import com.quararen.base.account.message.ImMessageFactory
import com.quararen.base.account.message.ImMessageSender
import com.quararen.base.been.AppearBean
import com.quararen.base.been.BannerBean
import com.quararen.base.been.BaseBean
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.FollowResultBean
import com.quararen.base.been.LiveFinishBean
import com.quararen.base.been.MikeBean
import com.quararen.base.been.PitMikeBean
import com.quararen.base.been.ReconnectionBean
import com.quararen.base.been.SingleUserInfo
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.MikeMsg
import com.quararen.base.been.im.MsgBean
import com.quararen.base.been.im.MsgType
import com.quararen.base.been.im.RedPacketBaseBean
import com.quararen.base.been.room.AppearBean
import com.quararen.base.been.room.FollowResultBean
import com.quararen.base.been.room.JoinChatBean
import com.quararen.base.been.room.LiveFinishBean
import com.quararen.base.been.room.MicStatusBean
import com.quararen.base.been.room.MsgHistoryBean
import com.quararen.base.been.room.RadioHourInfoBean
import com.quararen.base.been.room.RoomListBean
import com.quararen.base.been.room.RoomUserInfo
import com.quararen.base.been.room.TextStatusBean
import com.quararen.base.config.AppUserHolder
import com.quararen.base.coroutine.CoroutineHelper
import com.quararen.base.coroutine.getApi
import com.quararen.base.coroutine.getService
import com.quararen.base.coroutine.launch
import com.quararen.base.coroutine.launchQuietly
import com.quararen.base.coroutine.launchRequest
import com.quararen.base.dialog.ConfirmDialog
import com.quararen.base.ext.createService
import com.quararen.base.ext.getService
import com.quararen.base.ext.launch
import com.quararen.base.ext.launchTask
import com.quararen.base.ext.service
import com.quararen.base.service.mic.MicService
import com.quararen.base.service.room.MicService
import com.quararen.base.util.MicListCache
import com.quararen.im.ImCallback
import com.quararen.im.message.ChatMessage
import com.quararen.im.model.ImMessage
import com.quararen.json.JsonUtil
import com.quararen.living.music.MusicPlayer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect

/**
 * Receives the room callbacks declared by AbsRoomVm. Several of them only reset flags or audio
 * settings, while afterRoomSessionChange does the full join sequence. Many LiveData holders here
 * are exposed under two names through shared Lazy delegates, so writing through one name is seen
 * through the other.
 */
class RoomVm(application: Application, bundle: Bundle?) :
    AbsRoomVm(application, bundle) {

    /**
     * Cancelled when the room session changes, when the room closes and in clear().
     */
    private var chatJob: Job? = null

    // 是否清除过
    private var isCleared = false

    // 已经加载过首次进房间的数据
    private var isDataLoaded = false

    //加房间后群聊天
    val joinInChatLiveData by lazy { MutableLiveData<Boolean>() }

    /**
     * Every `by lazy` holder creates its MutableLiveData only on first access. After that, every
     * reader and writer of that property shares the same instance.
     */
    val houseOwnerInfoLiveData by lazy { MutableLiveData<Any>() }

    val consumerInfoLiveData by lazy { MutableLiveData<Any>() }

    val pitInfoLiveData by lazy { MutableLiveData<List<MikeBean>>() }

    val roomListLiveData by lazy { MutableLiveData<Any>() }

    val uidMapLiveData by lazy { MutableLiveData<Any>() }

    val applyListLiveData by lazy { MutableLiveData<Any>() }

    val msgHistoryLiveData by lazy { MutableLiveData<Any>() }

    val joinMsgLiveData by lazy { MutableLiveData<Any>() }

    val textStatusLiveData by lazy { MutableLiveData<Any>() }

    val redPacketBaseLiveData by lazy { MutableLiveData<Any>() }

    val joinRoomNeedPwdLiveData by lazy { MutableLiveData<Boolean>() }

    val liveFinishLiveData by lazy { MutableLiveData<Boolean>() }

    val singleInfoLiveData by lazy { MutableLiveData<Any>() }

    val bannerLiveData by lazy { MutableLiveData<Any>() }

    val followChatLiveData by lazy { MutableLiveData<Any>() }

    val radioHourInfoLiveData by lazy { MutableLiveData<Any>() }

    val refreshRoomInfoLiveData by lazy { MutableLiveData<Boolean>() }

    val appearLiveData by lazy { MutableLiveData<Any>() }

    val roomUsersLiveData by lazy { MutableLiveData<Any>() }

    val micCountDownLiveData by lazy { MutableLiveData<Int>() }

    val updatePicsMikeLiveData by lazy { MutableLiveData<MikeBean>() }

    // 在直播间切换后的回调
    override fun afterRoomSessionChange(
        roleType: RoleType,
        isFromMin: Boolean,
        roomSession: RoomSession,
        block: (enterRoomSuccess: Boolean) -> Unit
    ) {
        // When the session does not come from the minimized window, the mic is marked closed and
        // chatJob is cancelled. The live state of the session AudioRoomManager currently holds is
        // then reported to the server. Finally the open-live time is stamped with the current
        // wall-clock millis.
        if (!isFromMin) {
            launch(block = {
                micOpen = false
                chatJob?.cancel()
                if (!AudioRoomManager.getRoomSession()?.roomId.isNullOrEmpty()) {
                    // A room of type 2 calls stopLive. Any other type calls enterLive with the
                    // user's own uid and the fixed "1". Either call is skipped when the session
                    // has no roomId.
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
            // On a return from the minimized window, two coroutines subscribe to the host and
            // mic-list flows. They use postValue because the emissions may arrive off the main
            // thread. Each collect keeps running until its coroutine is cancelled, so these values
            // keep updating after the join below finishes.
            launch(block = {
                getService(MicService::class.java).watchRoomUser(roomSession.roomId).collect {
                    getCurrentUser().postValue(it)
                }
            })
            launch(block = {
                getService(MicService::class.java).watchMicList(roomSession.roomId).collect {
                    getAudienceUsers().postValue(it)
                }
            })
            // Only the minimized path calls enterRoom here. The normal path reaches its room setup
            // through handleMinimize and the later steps of the join coroutine.
            enterRoom(isFromMin)
        }
        // Runs on both paths. It fills a ChatRoomInfo with joinChatBean, backdrop and ownInfo,
        // then sets the role. For example, a host_id equal to the own uid gives type_room_owner,
        // and anything else gives type_room_visitor. block(true) is called before roomInfo is
        // published. Errors and failures both end by hiding the loading state.
        launch(block = {
            val chatRoomInfo = RoomCache.RoomUserRegistry.buildChatRoomInfo(roomSession)
            val joinChatBean = if (isFromMin) {
                // A room returned from the minimized window is already joined, so only its detail
                // is reloaded. Otherwise joinRoom is called with the session password.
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
                // On the normal path the host and the mic list are loaded once here. On the
                // minimized path they come from the flows above. In that case the values copied
                // into chatRoomInfo just below are whatever postValue has delivered so far, and
                // may still be null.
                getCurrentUser().value = getService(MicService::class.java).loadHostInfo(roomSession.roomId)
                getAudienceUsers().value = getService(MicService::class.java).loadMicList(roomSession.roomId)
            }
            chatRoomInfo.micList = getAudienceUsers().value
            chatRoomInfo.roomOwnerInfo = getCurrentUser().value
            getRoomUser().value = ownInfo
            micOpen = true
            if (!isFromMin) {
                // On the normal path handleMinimize runs, and the detail is then fetched again.
                // That second fetch replaces the joinChatBean stored by joinRoom earlier in this
                // coroutine.
                handleMinimize(isFromMin)
                val data = getService(MicService::class.java).loadRoomDetail(roomSession.roomId)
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
                // Failure code 1008 first opens the main route and then the room-closing route, so
                // the closing screen sits above main.
                1008 -> {
                    ARouter.getInstance().build("/app/main").navigation()
                    ARouter.getInstance().build("/liveroom/roomClosing").navigation()
                }
                // Failure code 10000 shows the server message only when a password was already
                // supplied. A first attempt without a password shows no toast. In both cases the
                // session is handed to getAudioState().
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

    /**
     * Backs currentUser.
     */
    private val currentUserDelegate = lazy { MutableLiveData<Any>() }

    /**
     * Shared by onlineUsers and roomUser, so both properties point to one MutableLiveData. The
     * apply list written by loadApplyList and the own info written elsewhere land in the same
     * holder.
     */
    private val consumerInfoLiveDataDelegate = lazy { MutableLiveData<MutableList<UserInfo>>() }

    private val audienceListDelegate = lazy { MutableLiveData<Any>() }

    private val redDataDelegate = lazy { MutableLiveData<Any>() }

    /**
     * Shared by needPwdState and audioStateLiveData, which expose the same MutableLiveData.
     */
    private val audioState = lazy { MutableLiveData<Any>() }

    private val followChatLiveDataDelegate = lazy { MutableLiveData<Any>() }

    private val refreshedRoomInfoDelegate = lazy { MutableLiveData<MutableList<UserInfo>>() }

    /**
     * Codes 6014, 6206 and 6208 are treated as an invalid login. The session is cleared and the
     * login route opens with CLEAR_TASK and NEW_TASK, which empties the back stack. Any other code
     * is logged, the room is closed and the user is sent to main.
     */
    override fun onJoinImGroupError(code: Int, msg: String?) {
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

    /**
     * Runs after every successful channel join. It turns off remote voice control and the voice
     * changer, and in-ear monitoring is forced off again on each join, so these settings start the
     * same in every room.
     */
    override fun onJoinChannelSuccess(channel: String, uid: String) {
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

    /**
     * Clears isDataLoaded. onAudioVolumeIndication checks this flag before it publishes anything.
     */
    override fun onMinimizeWindow() {
        isDataLoaded = false
    }

    /**
     * Publishes a map of at most one entry per callback. For example, uid "123" with volume 40
     * gives {"123": 40}. Uid "0" with volume 30 and own uid "77" gives {"77": 30}. Any volume of 0
     * or less gives an empty map, and that empty map is still published.
     */
    override fun onAudioVolumeIndication(uid: String, volume: Int) {
        if (!isDataLoaded) return

        // uid 为 "0" 时表示自己
        val userCounts = HashMap<String, Int>()
        if (uid != "0" && volume > 0) {
            userCounts[uid] = volume
        } else if (UserSession.uid.isNotEmpty() && volume > 0) {
            userCounts[UserSession.uid] = volume
        }

        getUserCounts().value = userCounts
    }

    override fun onClientRoleChanged(newRole: Int) { }

    /**
     * Clears the loaded flag and cancels chatJob before the early returns, so these steps happen
     * even after clear(). The server is told about the leave only when the VM was not cleared, the
     * group is not being deleted, a room id exists and a login token is present.
     */
    override fun onCloseRoom() {
        isDataLoaded = false
        chatJob?.cancel()

        if (isCleared) return
        if (AudioRoomManager.isDeleteGroup) return

        if (null != AudioRoomManager.roomSession && !AudioRoomManager.roomSession?.roomId.isNullOrEmpty()) {
            if (UserSession.loginToken.isNotEmpty()) {
                // The room id is captured before launching. roomType, however, is read inside the
                // coroutine from whatever session is current when it runs. Type 2 calls
                // closeAudioRoom, and other types call leaveRoom with the own uid and "1".
                val roomId = AudioRoomManager.roomSession?.roomId ?: ""
                launchQuietly {
                    if (AudioRoomManager.roomSession?.roomType == 2) {
                        getApi(MicService::class.java).closeAudioRoom(roomId)
                    } else {
                        getApi(MicService::class.java).leaveRoom(roomId, UserSession.uid, "1")
                    }
                }
            }
        }
    }

    /**
     * Announces the user's entry to the IM group. The text is "加入了房间" when noble_name is empty or
     * null, and otherwise the noble name followed by "闪亮登场". The session must be a ChatRoomInfo,
     * or the cast on the ownInfo line throws.
     */
    override fun onJoinImGroupSuccess() {
        // 向群内发送进房消息
        AudioRoomManager.roomSession?.also { roomInfo ->
            val groupId = roomInfo.imGroupId
            val msgType = MsgType.JOIN_CHAT
            val roomId = roomInfo.roomId
            val joinText =
                if (TextUtils.isEmpty(UserSession.userInfo?.noble_name)) {
                    "加入了房间"
                } else {
                    UserSession.userInfo?.noble_name + "闪亮登场"
                }
            val ownInfo = (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo
            val imMessage = ImMessageFactory.createMessage(msgType, roomId, joinText, ownInfo)
            ImMessageSender.sendToGroup(groupId, imMessage, null)
        }
    }

    /**
     * Sets reJoin before the request and writes the fetched detail into the cached list entry at
     * currentPos. currentPos must be a valid index of RoomListManager.roomList. The user lists and
     * the current user are then fetched one after another in the same coroutine, each with "" as
     * the room id when the session is gone.
     */
    fun refreshRoomDetail() {
        launchRequest {
            AudioRoomManager.reJoin = true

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

        // Keeps the cached list entry and the roomUser observers in step with the fetched own
        // info.
        launchRequest {

            val roomUserInfo = getApi(MicService::class.java).getOwnInfo(AudioRoomManager.roomSession!!.roomId)
            RoomListManager.roomList[RoomListManager.currentPos].ownInfo = roomUserInfo
            getRoomUser().value = roomUserInfo

        }

    }

    // 刷新麦上麦下用户
    fun refreshUserList() {
        // Writes the reply into getSeatUsers(). It does not use the audience holder that
        // refreshRoomDetail writes.
        launchRequest {
            getSeatUsers().value = getApi(MicService::class.java).loadUsers(AudioRoomManager.roomSession!!.roomId)
        }
    }

    /**
     * This property shares its name with the loadRoomList function. The function publishes through
     * getRoomList(), not through this field.
     */
    private val loadRoomList: LiveData<RoomListBean> by lazy {
        MutableLiveData<RoomListBean>()
    }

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

    /**
     * roomType picks the list endpoint: 0 is the general list, and 1 and 2 are the typed lists.
     * Any other value yields an empty RoomListBean, so nothing is appended or published. The room
     * type is saved even when the page turns out empty.
     */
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
                    RoomListBean()
                }
            }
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
                        // mutableList is the same list object as roomListBean.list. The bean
                        // published below therefore also lacks the removed room.
                        mutableList.removeAt(index)
                    }
                }
                RoomListManager.roomList.addAll(mutableList)
                getRoomList().setValue(roomListBean)
            }


        })
    }

    /**
     * 锁麦
     */
    fun lockMic(type: Int, memberInfo: UserInfo, way: Int) {
        // Type-2 rooms use their own lock endpoint, and other rooms use the default one. way is
        // sent as the mic position and type as the action. Before the IM message is built,
        // memberInfo.user_id is overwritten with type and memberInfo.type with way, so receivers
        // read the action and the position from those fields.
        launchTask({
            val roomInfo = AudioRoomManager.roomSession
            val lockMic = run {
                val micService = createService(MicService::class.java)
                val roomId = AudioRoomManager.roomSession?.roomId!!
                val micWay = way.toString()
                val action = type.toString()
                if (roomInfo != null && roomInfo.roomType == 2) {
                    micService.lockMicInTypeTwoRoom(roomId, micWay, action)
                } else {
                    micService.lockMic(roomId, micWay, action)
                }
            }
            memberInfo.user_id = type
            memberInfo.type = way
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
        // The ban reply's type is copied into memberInfo.status and way into memberInfo.type. The
        // BAN_MIC message then carries that modified member to the group.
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
        // The toast shows only after the server call returns. A blank UserInfo carries the cleared
        // mic position in its type field to the other clients.
        launchTask({
            val micService = createService(MicService::class.java)
            val roomId = AudioRoomManager.roomSession?.roomId!!
            micService.clearMic(roomId, way.toString())
            toast("清除成功")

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

    val houseOwnerInfo: MutableLiveData<UserInfo> by lazy { MutableLiveData<UserInfo>() }

    val roomInfoLiveData by lazy { MutableLiveData<ChatRoomInfo>() }

    val imMessageLiveData by lazy { MutableLiveData<ImMessage>() }

    /**
     * Toggles the own mic status and tells the room via an IM control message.
     */
    fun toggleMicStatus() {
        // A status of 2 stops the action locally with no request. Otherwise the requested value is
        // the inverse of the current status. Status 1 sends "0" and sets userStatus to 0, and
        // status 0 sends "1" and sets userStatus to 1. ownInfo.status itself is not changed here,
        // so the MIC_CTRL message carries the status from before the request.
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
        // The server reply decides the direction. bean.type 0 means the user is now on the mic at
        // bean.way, and any other type means they left it, which resets micPosition to 0.
        // ownInfo.status takes the reply's status in both cases before any message is sent.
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
            if (!switchMic) {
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
                            // After the group accepts the message, the charm display is refreshed
                            // only in rooms whose charmType is 1.
                            override fun onSuccess() {
                                if (AudioRoomManager.roomSession?.charmType == 1) {
                                    refreshCharm()
                                }
                            }

                            override fun onError(code: Int, msg: String?) {}
                        }
                    )
                    // Shown only after an up-to-mic result when the user was moved to the mic by
                    // someone else. It needs a Context that can still show a dialog.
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

    val onlineUsers by consumerInfoLiveDataDelegate

    val audienceList by audienceListDelegate

    val redData by redDataDelegate

    private val redKnock = lazy(RedKnockLiveDataInitializer.instance)

    val redKnocks by redKnock

    val needPwdState by audioState

    private val liveFinish = lazy(LiveFinishLiveDataInitializer.instance)

    val liveFinished by liveFinish

    private val queueLazy = lazy(RadioHourInfoLiveDataInitializer.instance)

    val queueEvent by queueLazy

    private val textStatus = lazy(TextStatusLiveDataInitializer.instance)

    val textStatusEvent by textStatus

    /**
     * Type-2 rooms call requestMicInRadio and other rooms call requestMic. The success toast and
     * the APPLY_MIC message follow only after the request returns.
     */
    fun applyForMic() {
        CoroutineHelper.launch(this) {
            if (AudioRoomManager.roomSession?.roomType == 2) {
                val service = CoroutineHelper.getService(this@RoomVm, MicService::class.java)
                service.requestMicInRadio(AudioRoomManager.roomSession?.roomId!!)
            } else {
                val service = CoroutineHelper.getService(this@RoomVm, MicService::class.java)
                service.requestMic(AudioRoomManager.roomSession?.roomId!!)
            }
            toast("申请成功")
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

    private var isJoined = false

    /**
     * The apply list is written into onlineUsers. Because that holder is shared with roomUser,
     * roomUser observers also receive it.
     */
    fun loadApplyList() {
        CoroutineHelper.launch(this) {
            onlineUsers.value = if (AudioRoomManager.roomSession?.roomType == 2) {
                val service = CoroutineHelper.getService(this@RoomVm, MicService::class.java)
                service.fetchApplyList(AudioRoomManager.roomSession?.roomId!!)
            } else {
                val service = CoroutineHelper.getService(this@RoomVm, MicService::class.java)
                service.fetchApplyListDefault(AudioRoomManager.roomSession?.roomId!!)
            }.list
        }
    }

    /**
     * The holder starts empty and is passed, together with isFromMin, to MinimizeTask, which runs
     * in this VM's coroutine scope.
     */
    private fun handleMinimize(isFromMin: Boolean) {
        // The task fills in the join message it shares through this reference.
        val joinMsg = Ref.ObjectRef<ChatMessage?>()
        joinMsg.element = null
        CoroutineHelper.launch(this, MinimizeTask(this, joinMsg, isFromMin))

    }

    fun loadRedPacketInfo() {
        CoroutineHelper.launch(this) {
            redData.value =
                CoroutineHelper.getService(
                    this@RoomVm,
                    MicService::class.java
                ).fetchRedPacketInfo(AudioRoomManager.roomSession!!.roomId)
        }
    }

    fun sendTextStatus(content: String) {
        CoroutineHelper.launch(this) {
            textStatusEvent.value = CoroutineHelper.getService(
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
            // The server reply decides whether the user sees a toast, and its text is shown
            // unchanged.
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
     * Turns a history entry into a plain TEXT_MSG chat message. The room id becomes a string, the
     * sender's display fields are copied one by one, and effects is always 0.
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

    /**
     * 清理公屏
     */
    fun clearPublicChat() {
        // Any role except visitor may clear the public chat. Only an IM CLEAR_CHAT message is
        // sent, and no server call is made.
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
        // The permission check runs inside the coroutine, so a visitor gets the toast and no
        // request. type 1 sends CLOSE_CHAT with a blank UserInfo. Every other value, including 0,
        // sends OPEN_CHAT.
        launch {
            if (AudioRoomManager.roleType == RoleType.type_room_visitor) {
                toast("您没有该权限哦")
                return@launch
            }
            getService(MicService::class.java).setChatMode(AudioRoomManager.roomSession?.roomId!!, type.toString())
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
        // selfCloseLive is set before the request, so it stays true even when the request fails.
        // Errors are passed to an empty handler.
        launch({
            AudioRoomManager.selfCloseLive = true
            val data = getService(MicService::class.java).fetchLiveFinish(AudioRoomManager.roomSession?.roomId!!)
            data.icon = joinInChatLiveData.value!!.joinChatBean.host_info.icon
            liveFinish.value = data
        }, {
        })
    }

    /**
     * 处理上麦申请：0 同意，1 拒绝
     */
    fun handleMicRequest(type: Int, userInfo: UserInfo, lifeCircleCallBack: LifeCircleCallBack<MicStatusBean>) {
        // Type-2 rooms call setMicOwner and others call setMicStatus. Type 0 copies the reply's
        // way and status into userInfo before APPLY_MIC_AGREE is sent, and type 1 sends
        // APPLY_MIC_DENY. Any other type sends no message. The callback receives the reply after
        // the message is sent, whatever the type.
        launch {
            var data = if (AudioRoomManager.roomSession?.roomType == 2) {
                getService(MicService::class.java).setMicOwner(AudioRoomManager.roomSession?.roomId!!, type.toString(), userInfo.user_id.toString())
            } else {
                getService(MicService::class.java).setMicStatus(AudioRoomManager.roomSession?.roomId!!, type.toString(), userInfo.user_id.toString())
            }
            when (type) {
                0 -> {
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
            lifeCircleCallBack.onSuccess(data)
        }
    }

    /**
     * 坑位信息
     */
    private val audienceUsers by lazy { MutableLiveData<MutableList<AudienceUser>>() }

    /**
     * 获取用户信息
     */
    fun loadSingleUser(userId: String) {
        // Every value the flow emits is posted to getSingleUser() for as long as the coroutine
        // collects it.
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

    /**
     * A user whose type is 0 is invited, which sends INVITE_TO_MIC after operateMic returns. Any
     * other type removes the user from the mic.
     */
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
                // Removal uses removeMicUser in type-2 rooms and kickMicUser otherwise. The user's
                // type is then set to 0 before REMOVE_MIC is sent.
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

    /**
     * opt 0 toggles the mic ban. A reply of type 0 sets status to 0, and any other reply sets
     * status 2. Other opt values toggle the chat ban through speak. For example, a reply of type 1
     * gives speak 1 and the text "<own nickname>禁言了<nickname>", while type 0 gives
     * "<nickname>禁言解除了".
     */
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
                val content = if (userInfo.speak == 0) {
                    userInfo.nickname + "禁言解除了"
                } else {
                    UserSession.instance.getUserInfo()?.nickname + "禁言了" + userInfo.nickname
                }
                ImMessageSender.sendGroupMsg(
                    AudioRoomManager.roomSession?.imGroupId!!,
                    ImMessageFactory.createRoomMsg(
                        MsgType.BAN_USER_WORD,
                        AudioRoomManager.roomSession?.roomId!!,
                        content, (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo, userInfo
                    ), null
                )
            }

        }
    }

    override val joinInChat: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    /*房主信息*/
    val ownerInfo: MutableLiveData<BaseUserInfo?> by lazy { MutableLiveData<BaseUserInfo?>() }

    /*当前进入用户*/
    override val audienceInfo: MutableLiveData<UserInfo?> by lazy { MutableLiveData<UserInfo?>() }

    val msgHistory: MutableLiveData<RoomMsgResp?> by lazy { MutableLiveData<RoomMsgResp?>() }

    /*红包*/
    val redPacket: MutableLiveData<RedPacketResp?> by lazy { MutableLiveData<RedPacketResp?>() }

    val radioHourInfo: MutableLiveData<RadioHourInfoBean?> by lazy { MutableLiveData<RadioHourInfoBean?>() }

    /*需要密码*/
    val joinRoomNeedPwd: MutableLiveData<String?> by lazy { MutableLiveData<String?>() }

    val appear: MutableLiveData<AppearBean?> by lazy { MutableLiveData<AppearBean?>() }

    /**
     * The toast and the KICK_OUT message follow only after the kickOut request returns. The
     * message carries the kicked user so the other clients can act on it.
     */
    fun kickUser(userInfo: UserInfo) {
        launch {
            service<MicService>().kickOut(
                AudioRoomManager.roomSession!!.roomId, userInfo.user_id.toString()
            )
            toast("踢出成功")
            ImMessageSender.send(
                AudioRoomManager.roomSession?.imGroupId!!, ImMessageFactory.createMessage(
                    type = MsgType.KICK_OUT,
                    roomNo = AudioRoomManager.roomSession?.roomId!!,
                    content = "",
                    ownerInfo = (AudioRoomManager.roomSession as ChatRoomInfo).ownInfo,
                    kickUserInfo = userInfo
                ),
                null
            )
        }
    }

    /**
     * Fetches the common and the anniversary banners one after the other, with each result
     * possibly null. The anniversary banner is appended only when its status is 1 and the common
     * list exists. When the common request yields null, banners receives null.
     */
    private fun loadBanners() {
        launch {
            val commonBanner = asyncErrorNull {
                service<MicService>().getBanners(
                    appContext.getString(R.string.banner_type),
                    if (AudioRoomManager.roomSession?.roomType == 2) AppUserHolder.specialRoomBannerPosition() else AppUserHolder.normalRoomBannerPosition(),
                    AudioRoomManager.roomSession!!.roomId
                )
            }.await()
            val anniversaryBanner = asyncErrorNull {
                service<MicService>().getAnniversaryBanner(AudioRoomManager.roomSession!!.roomId)
            }.await()
            // an active anniversary banner is appended to the common banners
            if (anniversaryBanner != null && anniversaryBanner.status == 1 && commonBanner != null) {
                anniversaryBanner.mold = AppUserHolder.anniversaryBannerMold()
                commonBanner.add(anniversaryBanner)
            }
            banners.value = commonBanner
        }
    }

    fun loadFollowStatus() {
        launch {
            followResult.value =
                service<MicService>().getFollowStatus(AudioRoomManager.roomSession!!.roomId)
        }
    }

    fun loadRadioHour() {
        launch { radioHourInfo.value = service<MicService>().getRadioHourInfo(AudioRoomManager.roomSession!!.roomId) }
    }

    fun loadAppear() {
        launch { appear.value = service<MicService>().getAppear(AudioRoomManager.roomSession!!.roomId) }
    }

    private val textStatusBeanDelegate = lazy { MutableLiveData<String>() }

    /**
     * Keeps only the user ids from the online list and stores them in AudioRoomManager as an
     * ArrayList.
     */
    private fun loadOnlineUserIds() {
        launch({
            val roomSession = AudioRoomManager.roomSession!!
            val service = getService(MicService::class.java)
            val result: List<UserInfo> = service.fetchOnlineUsers(roomSession.roomId)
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
        // A reconnection reply of type 1 makes the client join the room again with the returned
        // password. Detail and own info are refreshed in both cases. Errors go to the callback's
        // onError, and onFinally is called through the third handler.
        launch({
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
        // The countdown string goes to the server first. The SET_MIC_COUNT_DOWN message and the
        // toast follow only after that call returns.
        launch({
            val service = getService(MicService::class.java)
            service.sendCountDown(str, AudioRoomManager.roomSession?.roomId ?: "")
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

    /**
     * Publishes the pit-mic model and then broadcasts a REFRESH_MIKE message built from its mike,
     * own_mike and serial_number fields.
     */
    fun loadPitMike() {
        launch({
            val service = getService(MicService::class.java)
            val model = service.fetchPitMike(AudioRoomManager.roomSession!!.roomId)
            getPitMike().value = model
            sendRefreshMike(MikeBean().apply {
                mike = model.mike
                own_mike = model.own_mike
                serial_number = model.serial_number
            })

        })
    }

    /**
     * Unlike the other sends in this class, this one passes a JSON string of a MikeMsg whose
     * chatId is the room id and whose opt is REFRESH_MIKE.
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

    private var isFromMin = false

    private val roomInfoDelegate =
        lazy { MutableLiveData<ChatRoomInfo>() }

    /**
     * roomInfo, currentUser, roomUser and the holders below are each bound to a private Lazy.
     * Names that share a Lazy share a single MutableLiveData.
     */
    val roomInfo: MutableLiveData<ChatRoomInfo> by roomInfoDelegate

    val currentUser: MutableLiveData<UserInfo> by currentUserDelegate

    val roomUser: MutableLiveData<RoomUserInfo> by consumerInfoLiveDataDelegate

    val audienceUsersList: MutableLiveData<ArrayList<UserInfo>> by audienceUsers

    private val userCountsDelegate =
        lazy { MutableLiveData<HashMap<String, Int>>() }

    val userCounts: MutableLiveData<HashMap<String, Int>> by userCountsDelegate

    private val applyListLiveDataDelegate = lazy {
        MutableLiveData<ArrayList<UserInfo>>()
    }

    private val messageListDelegate = lazy { MutableLiveData<ArrayList<ChatMessage>>() }

    val messageList: MutableLiveData<ArrayList<ChatMessage>> by messageListDelegate

    private val chatMessage = lazy { MutableLiveData<ChatMessage>() }

    val chatMessageData: MutableLiveData<ChatMessage> by chatMessage

    val textStatusBean: MutableLiveData<TextStatusBean> by textStatusBeanDelegate

    val audioStateLiveData: MutableLiveData<RoomSession> by audioState

    private val singleInfoLiveDataDelegate =
        lazy { MutableLiveData<SingleUserInfo>() }

    val singleUser: MutableLiveData<SingleUserInfo> by singleInfoLiveDataDelegate

    private val bannerLiveDataDelegate =
        lazy { MutableLiveData<List<BannerBean>>() }

    val banners: MutableLiveData<List<BannerBean>> by bannerLiveDataDelegate

    val refreshedRoomInfo: MutableLiveData<ChatRoomInfo> by refreshedRoomInfoDelegate

    private val micUsers = lazy { MutableLiveData<List<UserInfo>>() }

    val micUsersList: MutableLiveData<List<UserInfo>> by micUsers

    private val seatUsersDelegate = lazy {
        MutableLiveData<ArrayList<UserInfo>>()
    }

    val seatUsers: MutableLiveData<ArrayList<UserInfo>> by seatUsersDelegate

    private val pitMike =
        lazy { MutableLiveData<PitMikeBean>() }

    val pitMikeData: MutableLiveData<PitMikeBean> by pitMike

    // Fetches the mic list from the service and stores it in the shared cache
    private fun loadCachedList() {
        // The fetched mic list is saved into MicListCache rather than published through LiveData.
        CoroutineHelper.launchTask(this, {
            val service =
                CoroutineHelper.createService(this@RoomVm, MicService::class.java)
            val micList = service.getMicList()
            MicListCache.save(micList)
        })
    }

    /**
     * 主动清除vm
     */
    fun clear() {
        // isCleared is set before onCleared runs. A later onCloseRoom therefore skips the leave or
        // close request, though it still resets its flag and cancels chatJob.
        isCleared = true
        chatJob?.cancel()
        onCleared()
    }

    /**
     * The base handling runs first, and then MusicPlayer is told that the effect has finished.
     */
    override fun onAudioEffectFinished(soundId: Int) {
        super.onAudioEffectFinished(soundId)
        MusicPlayer.getInstance().onEffectFinished()
    }

}
