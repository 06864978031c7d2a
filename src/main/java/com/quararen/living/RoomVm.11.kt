package com.quararen.living

import androidx.lifecycle.MutableLiveData

import com.hapi.asbroom.RoomSession
import com.hapi.asbroom.audiolive.AbsRoomVm
import com.quararen.base.been.BannerBean
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.PitMikeBean
import com.quararen.base.been.SingleUserInfo
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.RedPacketBaseBean
import com.quararen.base.been.room.AppearBean
import com.quararen.base.been.room.FollowResultBean
import com.quararen.base.been.room.LiveFinishBean
import com.quararen.base.been.room.RadioHourInfoBean
import com.quararen.base.been.room.RoomListBean
import com.quararen.base.been.room.RoomUserInfo
import com.quararen.base.been.room.TextStatusBean
import com.quararen.base.coroutine.CoroutineHelper
import com.quararen.base.service.mic.MicService
import com.quararen.base.util.MicListCache
import com.quararen.im.message.ChatMessage
import com.quararen.living.music.MusicPlayer

import kotlinx.coroutines.Job

/**
 * Room view model that exposes one LiveData stream per kind of room state: room info, users, mic
 * seats, messages, red packets and audio session.
 */
class RoomVm : AbsRoomVm() {
    private var chatJob: Job? = null

    private var isFromMin = false

    private var isCleared = false

    /**
     * Each LiveData sits behind its own Lazy object. It is created only on first access of the
     * public property, so streams never observed cost nothing. Keeping the Lazy instance in a
     * separate field also allows isInitialized() to be checked without forcing creation.
     */
    private val joinInChatLiveDataDelegate =
        lazy { MutableLiveData<ChatRoomInfo>() }

    val roomInfo: MutableLiveData<ChatRoomInfo> by joinInChatLiveDataDelegate

    private val sessionLazy =
        lazy { MutableLiveData<UserInfo>() }

    val currentUser: MutableLiveData<UserInfo> by sessionLazy

    private val consumerInfoLiveDataDelegate =
        lazy { MutableLiveData<RoomUserInfo>() }

    val roomUser: MutableLiveData<RoomUserInfo> by consumerInfoLiveDataDelegate

    private val audienceUsers = lazy { MutableLiveData<ArrayList<UserInfo>>() }

    val audienceUsersList: MutableLiveData<ArrayList<UserInfo>> by audienceUsers


    private val audienceLive =
        lazy { MutableLiveData<RoomListBean>() }

    val roomList: MutableLiveData<RoomListBean> by audienceLive


    private val ownInfoLive =
        lazy { MutableLiveData<HashMap<String, Int>>() }

    val userCounts: MutableLiveData<HashMap<String, Int>> by ownInfoLive

    private val applyListLiveDataDelegate = lazy {
        MutableLiveData<ArrayList<UserInfo>>()
    }

    val onlineUsers: MutableLiveData<ArrayList<UserInfo>> by applyListLiveDataDelegate

    private val lazyHelper = lazy { MutableLiveData<ArrayList<ChatMessage>>() }

    val messageList: MutableLiveData<ArrayList<ChatMessage>> by lazyHelper

    private val chatMessage = lazy { MutableLiveData<ChatMessage>() }

    val chatMessageData: MutableLiveData<ChatMessage> by chatMessage

    private val followResultSource = lazy {
        MutableLiveData<TextStatusBean>()
    }

    val textStatusBean: MutableLiveData<TextStatusBean> by followResultSource


    private val chatRepoLazy = lazy {
        MutableLiveData<RedPacketBaseBean>()
    }

    val redPacket: MutableLiveData<RedPacketBaseBean> by chatRepoLazy

    private val audioState =
        lazy { MutableLiveData<RoomSession>() }

    val audioStateLiveData: MutableLiveData<RoomSession> by audioState


    private val liveFinish =
        lazy { MutableLiveData<LiveFinishBean>() }

    val liveFinishLiveData: MutableLiveData<LiveFinishBean> by liveFinish

    private val singleInfoLiveDataDelegate =
        lazy { MutableLiveData<SingleUserInfo>() }

    val singleUser: MutableLiveData<SingleUserInfo> by singleInfoLiveDataDelegate

    private val bannerLiveDataDelegate =
        lazy { MutableLiveData<List<BannerBean>>() }

    val banners: MutableLiveData<List<BannerBean>> by bannerLiveDataDelegate

    private val followChatLiveDataDelegate =
        lazy { MutableLiveData<FollowResultBean>() }

    val followResult: MutableLiveData<FollowResultBean> by followChatLiveDataDelegate

    private val queueLazy = lazy { MutableLiveData<RadioHourInfoBean>() }

    val radioHourInfo: MutableLiveData<RadioHourInfoBean> by queueLazy

    private val micListLive =
        lazy { MutableLiveData<ChatRoomInfo>() }

    /**
     * This is separate from roomInfo, so a refresh can be observed apart from the initial join
     * result.
     */
    val refreshedRoomInfo: MutableLiveData<ChatRoomInfo> by micListLive

    private val appear = lazy { MutableLiveData<AppearBean>() }

    val appearData: MutableLiveData<AppearBean> by appear

    private val micUsers = lazy { MutableLiveData<List<UserInfo>>() }

    val micUsersList: MutableLiveData<List<UserInfo>> by micUsers


    private val micCountDownLiveDataDelegate = lazy {
        MutableLiveData<ArrayList<UserInfo>>()
    }

    val seatUsers: MutableLiveData<ArrayList<UserInfo>> by micCountDownLiveDataDelegate

    private val pitMike =
        lazy { MutableLiveData<PitMikeBean>() }

    val pitMikeData: MutableLiveData<PitMikeBean> by pitMike

    // Fetches the mic list from the service and stores it in the shared cache
    private fun loadCachedList() {
        // The fetch runs as a task scoped to this view model, so it does not outlive it. The cache
        // is written only after getMicList returns, so a failed call leaves the previous cached
        // list in place.
        CoroutineHelper.launchTask(this, {
            val service =
                CoroutineHelper.createService(this@RoomVm, MicService::class.java)
            val micList = service.getMicList()
            MicListCache.Companion.save(micList)
        })
    }

    /**
     * 主动清除vm
     */
    fun clear() {
        // The flag is set before cancelling and tearing down, so code that checks isCleared while
        // the job winds down already sees the view model as cleared.
        isCleared = true
        // Only the chat job is cancelled here. Other coroutines started through CoroutineHelper
        // with this view model are left to onCleared.
        chatJob?.cancel()
        // onCleared is normally invoked by the framework. It is called directly here so teardown
        // happens when clear() is requested.
        onCleared()
    }

    override fun onAudioEffectFinished(soundId: Int) {
        // The base class handles the effect first. Then the shared MusicPlayer instance is
        // notified so its own effect state stays in step with the room engine.
        super.onAudioEffectFinished(soundId)
        MusicPlayer.Companion.getInstance().onEffectFinished()
    }

}
