/*
 * Hosts the app's main screen: a three-page ViewPager (party, messages, mine) driven by a bottom
 * bar, wired to the audio-room, login, unread-message and IM layers. initViewData registers this
 * activity as a room monitor and as an unread and login listener, starts the IM handler, builds
 * the pages and acts on route arguments injected by ARouter. onDestroy undoes those registrations,
 * releases the IM client and closes any open room. Room-monitor callbacks drive a floating window:
 * minimizing shows it, and closing, resuming or a session change removes it. The back key either
 * confirms leaving a room or needs a second press within 3 seconds to exit.
 */
package com.quararen.audioliving

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hapi.asbroom.RoomMonitor
import com.hapi.asbroom.RoomSession
import com.hapi.asbroom.RoomStatus
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.hapi.vmannotation.vm
import com.hipi.vm.LifeCircleCallBack
import com.imuxuan.floatingview.FloatingMagnetView
import com.imuxuan.floatingview.FloatingView
import com.imuxuan.floatingview.MagnetViewListener
import com.networkbench.agent.impl.NBSAppAgent
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.quararen.audioliving.dialog.UnlockDiamondsDialog
import com.quararen.audioliving.fragment.HomeFragment
import com.quararen.audioliving.fragment.HomepageFragment
import com.quararen.base.BaseActivity
import com.quararen.base.account.LoginManager
import com.quararen.base.account.RoomJoinHelper
import com.quararen.base.account.UserSession
import com.quararen.base.account.unread.UnreadMsgManager
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.LoginModel
import com.quararen.base.been.im.MsgBean
import com.quararen.base.been.im.MsgGiftMsg
import com.quararen.base.been.im.MsgType
import com.quararen.base.commonbz.UserVm
import com.quararen.base.commonbz.VersionVm
import com.quararen.base.config.AppConfig
import com.quararen.base.config.HostConfig
import com.quararen.base.dialog.ConfirmCallback
import com.quararen.base.dialog.ConfirmDialog
import com.quararen.base.service.ChatServiceHelper
import com.quararen.base.util.AppManager
import com.quararen.base.util.DateUtil
import com.quararen.base.util.ImageLoader
import com.quararen.base.web.WebActivity
import com.quararen.base.weigdt.BottomItem
import com.quararen.c2cmsg.conversation.ConversationFragment
import com.quararen.gift.GetGifListVm
import com.quararen.im.handler.ImMessageHandler
import com.quararen.im.model.ChatMessage
import com.quararen.living.MiniRoomVm
import com.quararen.living.dialog.RoomClosedDialog
import com.quararen.living.music.MusicPlayer
import com.quararen.user.MineFragment
import com.quararen.user.NewUserGiftPackDialog
import com.quararen.user.NewUserGiftPackVm
import com.quararen.user.PerfectPersonInfoActivity
import com.quararen.ut.StatusBarUtil
import com.tencent.bugly.crashreport.CrashReport
import com.tongzhuo.voice.R
import kotlinx.android.synthetic.main.activity_main.*
import java.util.Date

@Route(path = "/app/main")
@NBSInstrumented
class MainActivity : BaseActivity(), RoomMonitor, HomepageFragment.PartyClickListener, LoginManager.LoginListener,
    UnreadMsgManager.UnreadMsgListener {

    @vm
    lateinit var versionVm: VersionVm

    @vm
    lateinit var gifListVm: GetGifListVm

    @vm
    lateinit var miniRoomVm: MiniRoomVm

    @vm
    lateinit var newUserGiftPackVm: NewUserGiftPackVm

    @vm
    lateinit var userVm: UserVm

    /**
     * Filled by ARouter's inject in initViewData: 1 joins roomId, 2 opens webUrl titled webTitle,
     * and any other value (default 0) does neither.
     */
    @Autowired
    @JvmField
    var jumpType = 0

    /**
     * Message tab of the bottom bar, kept so setUnreadMsgCount can update its badge; assigned in
     * initViewData.
     */
    private lateinit var msgItem: BottomItem
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private var lastBackPressTime: Long = 0

    @Autowired
    @JvmField
    var roomId: String = ""

    @Autowired
    @JvmField
    var webTitle = ""

    @Autowired
    @JvmField
    var webUrl = ""

    /**
     * Held as a field and placed as the second pager page.
     */
    private var conversationFragment = ConversationFragment()

    private var homepageFragment = HomepageFragment()


    override fun observeLiveData() {
        // Only DELETE_GROUP and INVITE_TO_MIC actions are handled; other room events are ignored.
        miniRoomVm.roomEventLiveData.observe(this, Observer<ChatMessage> { value ->
            if (value.getAction() == MsgType.DELETE_GROUP.value) {
                if (AudioRoomManager.getRoomSession() != null)
                    // The dialog shows only while a session still exists; the cast requires a
                    // ChatRoomInfo, and the !! calls throw if the join bean or host info is null.
                    RoomClosedDialog((AudioRoomManager.getRoomSession() as ChatRoomInfo).getJoinChatBean()!!.host_info!!.icon).show(supportFragmentManager)
            } else if (value.getAction() == MsgType.INVITE_TO_MIC.value) {
                // No listener is set, so neither button triggers any action beyond the dialog
                // itself.
                ConfirmDialog().apply {
                    setTitle("提示")
                    setMessage("你已被抱上麦，快去聊天吧")
                    attach(this@MainActivity)
                    setCancelText("取消")
                    setConfirmText("确定")
                }.build().show()
            }

        })
        userVm.loadedUserLiveData.observe(this, Observer {
            // Limits the dialog to once per calendar day: shown at 09:00 and stamped, a later load
            // the same day skips it, and the next day's load shows and restamps it.
            if (it.is_frozen_diamonds && !DateUtil.isToday(
                    Date(
                        AppConfig.getFrozenDiamondsShowMills()
                    )
                )
            ) {
                UnlockDiamondsDialog().show(supportFragmentManager)
                AppConfig.setFrozenDiamondsShowMills(System.currentTimeMillis())
            }
        })
    }

    override fun initViewData() {
        StatusBarUtil.setLightMode(this, true)
        CrashReport.putUserData(this, "userId", UserSession.getUid())
        ChatServiceHelper.init(application)
        // Each registration here is removed in onDestroy.
        AudioRoomManager.addMonitor(this)
        UnreadMsgManager.addListener(this)
        LoginManager.addListener(this)
        // Must run before the jumpType checks below, which read the injected fields.
        ARouter.getInstance().inject(this)
        imClient.init()
        // Uses the host config's group ID, falling back to the built-in constant when the config
        // or its develop bean is null.
        imClient.groupId = HostConfig.getInstance()?.developBean?.imBigGroupID ?: "@TGS#bTE3MI7FP"
        registerImHandlers()

        NBSAppAgent.setUserIdentifier(UserSession.getUid())


        /** 初始化fragment */
        val fragmentList = arrayListOf<Fragment>(
            HomeFragment.newInstance(),
            conversationFragment,
            MineFragment.newInstance()
        )
        /** 配置 ViewPage */
        main_vp.offscreenPageLimit = fragmentList.size - 1
        // Position maps straight to the list index, 0 to 2.
        main_vp.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int) = fragmentList[position]

            override fun getCount() = fragmentList.size

        }

        // Tabs are added in fragment order, because setupWithViewPager links tab and page by
        // position.
        msgItem =
            createBottomItem(R.drawable.main_msg_uncheck, R.drawable.main_msg_checked, "消息")
        val builder = main_bottom.custom()
        builder.addItem(
            createBottomItem(R.drawable.main_chat_uncheck, R.drawable.main_chat_checked, "派对")
        )
            .addItem(msgItem)
            .addItem(
                createBottomItem(R.drawable.main_mine_uncheck, R.drawable.main_mine_checked, "我的")
            )
        builder.build().setupWithViewPager(main_vp)

        main_vp.offscreenPageLimit = fragmentList.size - 1
        versionVm.checkVersion(false)


        if (jumpType == 1) {// 直接进入语音房直播间
            RoomJoinHelper.joinRoom(this, roomId)
        }
        if (jumpType == 2) {
            WebActivity.start(this, webUrl, webTitle)
        }
        // Stamping the frozen-diamonds time here also suppresses the unlock dialog from
        // observeLiveData for the rest of today.
        if (AppConfig.isNewUser()) {
            newUserGiftPackVm.fetchGiftPack(LifeCircleCallBack(lifecycle) {
                NewUserGiftPackDialog(it).show(supportFragmentManager)
                AppConfig.setFrozenDiamondsShowMills(System.currentTimeMillis())
            })
        }
    }

    override fun onStart() {
        // NBS calls bracket the super call here and in the other lifecycle overrides.
        NBSApplicationStateMonitor.getInstance().activityStarted(MainActivity::class.java.name);
        super.onStart()
        // The visibility flag is set true in onStart and onResume and false in onPause.
        ChatServiceHelper.setAppVisible(true)
        NBSAppInstrumentation.activityStartEndIns();
    }


    override fun onPause() {
        super.onPause()
        ChatServiceHelper.setAppVisible(false)
    }

    override fun getLayoutId() = R.layout.activity_main

    private fun createBottomItem(unCheckIcon: Int, checkedIcon: Int, text: String) =
        BottomItem(this).apply {
            initialize(unCheckIcon, checkedIcon, text)
        }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, MainActivity::class.java.getName())
        // All three branches consume the back key by returning true; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            //如果处于派对
            if (AudioRoomManager.getRoomSession() != null) {
                // On confirm the room is exited through the view model, closed in
                // AudioRoomManager, and the floating window is removed.
                ConfirmDialog().apply {
                    attach(this@MainActivity)
                    setMessage("您当前还在聊天，是否退出")
                    setTitle("提示")
                    setCancelText("取消")
                    setConfirmText("确定")
                    setListener(object : ConfirmCallback {
                        override fun onConfirm() {
                            miniRoomVm.exitRoom()
                            AudioRoomManager.closeRoom()
                            FloatingView.get().remove()
                        }
                    })
                }.build().show()
            } else if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()
            } else {
                AppManager.getInstance().exitApp(this)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 房间最小化
     */
    override fun onMinimizeWindow() {
        // Called when the room is minimized; the floating window shows the current room.
        showFloatingWindow()
    }




    override fun onCloseRoom() {
        // If ChatServiceHelper returns a service, its foreground notification is dropped and a new
        // one from buildNotification is posted under id 111.
        MusicPlayer.getInstance().stop()
        FloatingView.get().remove()
        ChatServiceHelper.getService(application, true)?.apply {
            stopForeground(true)
            startForeground(111, buildNotification())
        }
    }


    override fun onResumeFromMin(roomSession: RoomSession) {
        FloatingView.get().remove()

    }

    /**
     * 监听房间信息改变
     */
    override fun onRoomSessionChange(roomSession: RoomSession) {
        FloatingView.get().remove()
    }


    /**
     * Requires the current session to be a ChatRoomInfo whose join bean and host info are
     * non-null; otherwise the cast or the !! calls throw.
     */
    private fun showFloatingWindow() {
        FloatingView.get().apply {
            customView(R.layout.main_view_chatting_float)
            add()
        }
        val params =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM or Gravity.END
        // Margins are in pixels: 13 on the left and 300 at the bottom, keeping the bubble off the
        // bottom-right corner; top and right stay at the params' defaults.
        params.setMargins(13, params.topMargin, params.rightMargin, 300)
        FloatingView.get().layoutParams(params)
        val roomSession = AudioRoomManager.getRoomSession() as ChatRoomInfo
        val hostInfo = roomSession.getJoinChatBean()!!.host_info
        val hostInfoIcon = hostInfo!!.icon ?: ""
        ImageLoader.loadCircleImage(
            applicationContext,
            hostInfoIcon,
            FloatingView.get().view.findViewById<ImageView>(R.id.icon)
        )
        (FloatingView.get().view.findViewById(R.id.chatting_name) as TextView).text =
            hostInfo.name
        (FloatingView.get().view.findViewById(R.id.chatting_room_id) as TextView).text =
            (if (hostInfo.room_good_number == 0) roomSession.room_id else hostInfo.room_good_number).toString()
        (FloatingView.get().view.findViewById(R.id.chatting_room_id) as TextView)
            .setCompoundDrawablesWithIntrinsicBounds(
                if (hostInfo.room_good_number == 0) 0 else R.drawable.base_icon_liang, 0, 0, 0
            )
        // Closing from the bubble runs the same exit sequence as the back-key dialog.
        FloatingView.get().view.findViewById<ImageView>(R.id.close_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    NBSActionInstrumentation.onClickEventEnter(view, this)
                    miniRoomVm.exitRoom()
                    AudioRoomManager.closeRoom()
                    FloatingView.get().remove()
                    NBSActionInstrumentation.onClickEventExit()
                }
            })
        // Tapping the bubble rejoins the room id captured when the window was built.
        FloatingView.get().listener(object : MagnetViewListener {
            override fun onClick(magnetView: FloatingMagnetView?) {
                RoomJoinHelper.joinRoom(this@MainActivity, roomSession.getRoomId())
            }
        })
    }

    private fun registerImHandlers() {
        // Every full-service message is added to the broadcast list; one whose type is 1 also
        // becomes the top message.
        imClient.addHandler(MsgType.FULL_SERVICE_MSG.value) { msg: MsgBean ->
            AppConfig.addBroadcastMsg(msg)
            if (msg.type == 1) {
                AppConfig.setTopMsg(msg)
            }
        }
        imClient.addHandler(MsgType.FULL_SERVICE_GIFT.value) { msg: MsgGiftMsg ->
            AppConfig.addFullGift(msg)
        }
        // Only acts when the message targets the current user; a null toUserInfo turns into the
        // string "null", which is then compared with the uid.
        imClient.addHandler(MsgType.BAN_ACCOUNT.value) { msg: MsgBean ->
            if (msg.toUserInfo?.user_id.toString() == UserSession.getUid()){
                UserSession.clearSession()
                // The flags clear the task, so the login screen becomes the only activity.
                ARouter.getInstance().build("/login/login")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
            }
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // If ChatServiceHelper returns a service, its foreground notification is removed.
        ChatServiceHelper.getService(application, true)?.apply {
            stopForeground(true)
        }
        FloatingView.get().remove()
        AudioRoomManager.closeRoom()
        AudioRoomManager.removeMonitor(this)
        UnreadMsgManager.removeListener(this)
        LoginManager.removeListener(this)
        imClient.release()
    }

    // 跳转到派对
    override fun onPartyClick(index: Int) {
        main_vp.currentItem = 0
        findViewById<ViewPager>(R.id.content_vp).currentItem = 0
    }

    override fun onLoginSucceeded(user: LoginModel) {

    }

    override fun onLoginChanged(user: LoginModel) {
        // A minimized room is exited in the view model first; any non-default status is then
        // closed, so a minimized room gets both steps.
        if (AudioRoomManager.getRoomStatus() === RoomStatus.status_min_window)
            miniRoomVm.exitRoom()
        if (AudioRoomManager.getRoomStatus() !== RoomStatus.status_default)
            AudioRoomManager.closeRoom()
    }

    override fun onPageReset() {

    }


    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MainActivity::class.java.getName());
        super.onResume()
        ChatServiceHelper.setAppVisible(true)
        // Runs on every resume, so the profile screen keeps opening while AppConfig reports a new
        // user.
        if (AppConfig.isNewUser()) {
            PerfectPersonInfoActivity.start(this)
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }


    /**
     * Property initializers run at construction, so this handler already exists when initViewData
     * uses it.
     */
    private val imClient = ImMessageHandler()



    /**
     * Forwards the unread count to the message tab badge.
     */
    override fun setUnreadMsgCount(num: Int) {
        msgItem.setUnReadNum(num)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracing(
            MainActivity::class.java.getName()
        );
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns();
    }


    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MainActivity::class.java.getName());
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns();
    }


    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MainActivity::class.java.name);
        super.onStop()
    }


}
