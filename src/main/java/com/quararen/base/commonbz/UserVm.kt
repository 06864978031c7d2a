/*
 * Loads and changes the signed-in user's account data through UserService, inside the base view
 * model's coroutine launchers, and hands results to LiveData fields or LifeCircleCallBack callers.
 * Each user-info load stores the result in UserSession before posting it to both LiveData fields.
 * Calls that need a token read UserSession.getLoginToken() when the coroutine body runs. Toggling
 * a follow can also send a randomly chosen greeting through ImMessageSender.
 */
package com.quararen.base.commonbz

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.hipi.vm.BaseViewModel
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.account.im.ImMessageSender
import com.quararen.base.account.UserSession
import com.quararen.base.been.BaseBean
import com.quararen.base.been.FollowBean
import com.quararen.base.been.FrozenDiamondsBean
import com.quararen.base.been.LoveBean
import com.quararen.base.been.UserInfo
import com.quararen.base.coroutine.getService
import com.quararen.base.coroutine.launch
import com.quararen.base.coroutine.launchQuiet
import com.quararen.base.coroutine.launchWith
import com.quararen.base.service.user.UserService
import java.util.Random

class UserVm(app: Application, bundle: Bundle?) : BaseViewModel(app, bundle) {

    /**
     * A failed load in loadUserInfo or loadUserInfoWithCallback posts null here, so observers must
     * handle null, unlike loadedUserLiveData.
     */
    val userLiveData: MutableLiveData<UserInfo> by lazy { MutableLiveData<UserInfo>() }

    /** The loaded user only: a failed load posts nothing here. */
    val loadedUserLiveData: MutableLiveData<UserInfo> by lazy { MutableLiveData<UserInfo>() }


    fun loadUserInfo() {

        launch({
            val userInfo =
                getService(UserService::class.java).getUserInfo(appContext.packageName)
            // The session is updated before either post, so an observer that reads UserSession
            // when notified already sees the new user.
            UserSession.setUserInfo(userInfo)
            userLiveData.postValue(userInfo)
            loadedUserLiveData.postValue(userInfo)
        }) {
            // Only userLiveData receives null; loadedUserLiveData keeps whatever value it last
            // held.
            userLiveData.postValue(null)
        }
    }

    fun loadUserInfoWithCallback(callBack: LifeCircleCallBack<UserInfo>) {

        launchWith({
            val userInfo =
                getService(UserService::class.java).getUserInfo(appContext.packageName)
            UserSession.setUserInfo(userInfo)
            userLiveData.postValue(userInfo)
            loadedUserLiveData.postValue(userInfo)
            callBack.onSuccess(userInfo)
        }, {
            // A failure reaches observers of userLiveData as null and callBack's onError.
            userLiveData.postValue(null)
            callBack.onError(it)
        })
    }

    fun loadBaseBean(callBack: LifeCircleCallBack<BaseBean>) {
        launch({
            // The token is read when the coroutine runs, not when loadBaseBean is called.
            val baseBean = getService(UserService::class.java).getBaseBean(
                UserSession.getLoginToken()
            )
            callBack.onSuccess(baseBean)
        }, {
            callBack.onError(it)
        })
    }

    fun toggleFollow(
        needMsg: Boolean,
        uid: String,
        callback: LifeCircleCallBack<FollowBean>
    ) {
        launch({
            val followBean = getService(UserService::class.java).follow(
                UserSession.getLoginToken(),
                uid
            )
            // A value of 1 means the toggle left the user followed; any other value takes the
            // unfollow branch, which sends no message even when needMsg is true.
            if (followBean.is_follow == 1) {
                if (needMsg) {
                    val tips = arrayOf(
                        "斯人若彩虹 遇上方知有 你好 我关注你了",
                        "听见你声音的那一刻起，我便被你吸引了～",
                        "我在等风，也在等你。哈喽，我关注你了～",
                        "与君初相识，犹如故人归。我觉得我们在哪遇到过，我关注你了～",
                        "世间所有的相遇，都是久别重逢。我关注你了～",
                        "我追寻了半生的夏天，你一笑便是了。我关注你了～",
                        "无论明天如何，我们已经拥有今天了。哈喽，我关注你了……",
                        "你的过去我来不及参与，你的未来我奉陪到底。你好，我关注你了～",
                        "你静静地居住在我的心里，如同满月居于夜空。你好，我关注你了～",
                        "你笑起来真像好天气。哈喽，我关注你了～"
                    )
                    val random = Random()
                    // nextInt(tips.size) returns 0 to 9 for the ten entries, so the index is
                    // always in range.
                    val index = random.nextInt(tips.size)
                    // The chosen text is written into followBean before the callback, so the
                    // caller receives the same text that was sent.
                    followBean.content = tips[index]

                    ImMessageSender.sendMessage(uid, followBean.content)

                }

                callback.onSuccess(followBean)
                toast("关注成功")
            } else {
                toast("取消关注")
                callback.onSuccess(followBean)
            }
        }, {
            toast("关注失败")
            // The callback gets a new Exception instead of the original error, so the cause never
            // reaches the caller.
            callback.onError(Exception())
        })
    }


    fun loadLoveInfo(uid: String, callback: LifeCircleCallBack<LoveBean>) {
        // No second block is passed here, so this method never calls callback.onError; what
        // happens on failure depends on launch.
        launch({
            val loveInfo = getService(UserService::class.java).getLoveInfo(uid)
            callback.onSuccess(loveInfo)
        })
    }

    fun blockUser(roomId: String, userId: String) {
        launchQuiet({
            // The arguments go in as userId then roomId, the reverse of this method's parameter
            // order, and the result is discarded.
            getService(UserService::class.java).block(userId, roomId)
            toast("拉黑成功")
        })
    }

    fun blockUserWithCallback(
        roomId: String,
        userId: String,
        callBack: LifeCircleCallBack<BaseBean>
    ) {
        launchQuiet({
            val baseBean =
                getService(UserService::class.java).block(userId, roomId)
            toast("拉黑成功")
            // onSuccess runs after the toast, and no failure block is passed, so callBack never
            // receives onError from here.
            callBack.onSuccess(baseBean)
        })
    }

    fun loadFrozenDiamonds(callBack: LifeCircleCallBack<FrozenDiamondsBean>) {
        launch({
            val frozenDiamonds = getService(UserService::class.java).getFrozenDiamonds(
                UserSession.getLoginToken()
            )
            callBack.onSuccess(frozenDiamonds)
        })
    }
}
