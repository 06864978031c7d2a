package com.quararen.living

import androidx.lifecycle.MutableLiveData
import com.hapi.asbroom.audiolive.AbsRoomVm
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.hipi.vm.asyncErrorNull
import com.quararen.base.account.im.ImMessageFactory
import com.quararen.base.account.im.ImMessageSender
import com.quararen.base.been.BannerBean
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.MsgType
import com.quararen.base.config.AppUserHolder
import com.quararen.base.ext.launch
import com.quararen.base.ext.service
import com.quararen.base.service.room.MicService

class RoomVm : AbsRoomVm() {

    override val joinInChat: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    /*房主信息*/
    val ownerInfo: MutableLiveData<BaseUserInfo?> by lazy { MutableLiveData<BaseUserInfo?>() }

    /*当前进入用户*/
    override val audienceInfo: MutableLiveData<UserInfo?> by lazy { MutableLiveData<UserInfo?>() }

    val msgHistory: MutableLiveData<RoomMsgResp?> by lazy { MutableLiveData<RoomMsgResp?>() }

    /*关注*/
    val followResult: MutableLiveData<FollowResultBean?> by lazy { MutableLiveData<FollowResultBean?>() }

    /*红包*/
    val redPacket: MutableLiveData<RedPacketResp?> by lazy { MutableLiveData<RedPacketResp?>() }

    val radioHourInfo: MutableLiveData<RadioHourInfoBean?> by lazy { MutableLiveData<RadioHourInfoBean?>() }

    /*需要密码*/
    val joinRoomNeedPwd: MutableLiveData<String?> by lazy { MutableLiveData<String?>() }

    val appear: MutableLiveData<AppearBean?> by lazy { MutableLiveData<AppearBean?>() }

    fun kickUser(userInfo: UserInfo) {
        launch {
            service<MicService>().kickOut(
                AudioRoomManager.roomSession!!.roomId, userInfo.user_id.toString()
            )
            // This is reached only if kickOut returned without throwing, so the group hears of the
            // kick only after the server accepted it.
            toast("踢出成功")
            // The KICK_OUT message carries the owner taken from the session as ChatRoomInfo, plus
            // the kicked user.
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
     * Room type 2 asks for banners at the special-room position, and every other type uses the
     * normal position.
     */
    private fun loadBanners() {
        launch {
            // asyncErrorNull gives null when the request fails, so a failed banner call leaves the
            // room without banners instead of ending the coroutine.
            val commonBanner = asyncErrorNull {
                service<MicService>().getBanners(
                    appContext.getString(R.string.banner_type),
                    if (AudioRoomManager.roomSession?.roomType == 2) AppUserHolder.specialRoomBannerPosition() else AppUserHolder.normalRoomBannerPosition(),
                    AudioRoomManager.roomSession!!.roomId
                )
            }.await()
            // This request is started only after the common banners have been awaited, and it can
            // fail on its own without affecting them.
            val anniversaryBanner = asyncErrorNull {
                service<MicService>().getAnniversaryBanner(AudioRoomManager.roomSession!!.roomId)
            }.await()
            // an active anniversary banner is appended to the common banners
            if (anniversaryBanner != null && anniversaryBanner.status == 1 && commonBanner != null) {
                // The mold is set before adding, so the banner list shows the anniversary entry
                // with its own mold.
                anniversaryBanner.mold = AppUserHolder.anniversaryBannerMold()
                commonBanner.add(anniversaryBanner)
            }
            // This can be null when the common request failed. The anniversary banner is then
            // dropped too, because it is only ever added to an existing list.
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
}
