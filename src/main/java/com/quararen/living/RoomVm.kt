package com.quararen.living

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.hapi.asbroom.audiolive.AbsRoomVm
import com.quararen.base.been.MikeBean
import kotlinx.coroutines.Job

/**
 * The bundle may be null and is passed to AbsRoomVm unchanged, so this class adds no requirement
 * on it.
 */
class RoomVm(application: Application, bundle: Bundle?) :
    AbsRoomVm(application, bundle) {

    private var chatJob: Job? = null

    // 是否清除过
    private var isCleared = false

    // 已经加载过首次进房间的数据
    private var isDataLoaded = false

    //加房间后群聊天
    val joinInChatLiveData by lazy { MutableLiveData<Boolean>() }

    /**
     * Each holder is built by a synchronized lazy on first access, so observers and posters on any
     * thread always get the same instance, and unused holders are never created.
     */
    val houseOwnerInfoLiveData by lazy { MutableLiveData<Any>() }

    val consumerInfoLiveData by lazy { MutableLiveData<Any>() }

    /**
     * Carries the whole seat list at once, while updatePicsMikeLiveData carries a single MikeBean.
     */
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

    /**
     * Holds a plain Int, so observers get only the number and no unit.
     */
    val micCountDownLiveData by lazy { MutableLiveData<Int>() }

    val updatePicsMikeLiveData by lazy { MutableLiveData<MikeBean>() }

}
