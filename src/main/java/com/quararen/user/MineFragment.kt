/*
 * Shows the signed-in user's profile page. User info is reloaded through UserVm on every resume
 * and on pull-to-refresh, bound into the views and kept in mBean. Binding also runs at most once a
 * day per prompt: the adolescent-mode dialogs and a sign-in check fetched through MineVm. All taps
 * go through one onClick, and most of its actions need mBean to be set, which means a load must
 * have succeeded first. openRoom decides between creating and joining a room based on the user's
 * identity status.
 */
package com.quararen.user

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.hapi.vmannotation.VmType
import com.hapi.vmannotation.vm
import com.hipi.vm.LifeCircleCallBack
import com.elnoren.voice.ui.mine.adolescent.AdolescentModelDialog
import com.elnoren.voice.ui.mine.adolescent.AdolescentModelInputDialog
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.quararen.base.BaseFragment
import com.quararen.base.account.RoomJoinHelper
import com.quararen.base.account.UserSession
import com.quararen.base.been.BaseBean
import com.quararen.base.been.SignatureBean
import com.quararen.base.been.UserInfo
import com.quararen.base.commonbz.UserVm
import com.quararen.base.config.AppConfig
import com.quararen.base.dialog.ConfirmCallback
import com.quararen.base.dialog.ConfirmDialog
import com.quararen.base.util.ClipboardUtils
import com.quararen.base.util.DateUtil
import com.quararen.base.util.ImageLoader
import com.quararen.base.util.LocationHelper
import com.quararen.base.util.ToastUtils
import com.quararen.base.web.WebActivity
import com.quararen.prouter.ARouterHelper
import com.quararen.user.home.UserHomepageActivity
import com.qizhou.customerservicemodule.CustomerFactoryManager
import kotlinx.android.synthetic.main.user_fragment_mine.*
import java.util.Date
import kotlin.jvm.JvmStatic

@NBSInstrumented
class MineFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set to true after the first bind for a user that is not new, even if neither adolescent
     * dialog was shown, so later refreshes skip both checks.
     */
    private var adolescentShown: Boolean = false
    /**
     * Assigned only in bindUserInfo. onClick checks isInitialized before using it, so taps that
     * come before the first successful load are ignored, except for settings.
     */
    private lateinit var mBean: UserInfo

    @vm(vmType = VmType.FROM_ACTIVITY)
    lateinit var userVm: UserVm

    @vm
    lateinit var editinfoVm: EditinfoVm

    @vm
    lateinit var mineVm: MineVm

    /**
     * Registers this fragment as the single listener for every tappable view, and onClick tells
     * them apart by id. Pull-to-refresh runs the same load as onResume.
     */
    override fun initView() {
        rl_family_level.setOnClickListener(this)
        iv_noble_center.setOnClickListener(this)
        anchor_center_tv.setOnClickListener(this)
        tv_my_diamond.setOnClickListener(this)
        tv_my_profit.setOnClickListener(this)
        rl_level.setOnClickListener(this)
        rl_user_information.setOnClickListener(this)
        sign_in_tv.setOnClickListener(this)
        open_broadcasting_station_tv.setOnClickListener(this)
        rl_gift_history.setOnClickListener(this)
        id_copy_tv.setOnClickListener(this)
        setting_tv.setOnClickListener(this)
        rl_fans.setOnClickListener(this)
        rl_follow.setOnClickListener(this)
        customer_service_tv.setOnClickListener(this)
        swipe_content.setOnRefreshListener {
            loadUserInfo()
        }
    }

    override fun initData() {
    }

    /**
     * Reloads every time the page becomes visible, so data changed on other screens shows up on
     * return.
     */
    override fun onResume() {
        super.onResume()
        loadUserInfo()
    }

    private fun bindUserInfo(
            bean: UserInfo
    ) {
        mBean = bean
        // Stores the server's young_pwd locally before the checks below read it.
        AppConfig.setYoungModelSetting(bean.young_pwd)
        // Adolescent mode prompts are shown at most once per fragment instance
        if (adolescentShown == false && AppConfig.isNewUser() == false) {
            // With young_pwd 0, the intro dialog is shown only when the stored timestamp is not
            // from today. The timestamp is then set to now, even if context was null and no dialog
            // appeared.
            if (bean.young_pwd == 0 && !DateUtil.isToday(Date(AppConfig.getYoungModelShowToday()))) {
                context?.let {
                    AdolescentModelDialog().show(childFragmentManager)
                }
                AppConfig.setYoungModelShowToday(System.currentTimeMillis())
            }
            // With young_pwd 1 during DateUtil's adolescent period, a password dialog blocks the
            // page. Cancelling dismisses it and finishes the host activity.
            if (bean.young_pwd == 1 && DateUtil.isAdolescentPeriod()) {
                context?.let {
                    val dialog = AdolescentModelInputDialog()
                    dialog.setListener(object :
                            AdolescentModelInputDialog.Listener {
                        override fun onCancel() {
                            dialog.dismiss()
                            activity?.finish()
                        }

                        override fun onConfirm(
                                password: String
                        ) {
                            // Calls youngModelSetting with false and the password. A reply code of
                            // 0 dismisses the dialog and records the setting as 0 locally. Any
                            // other code shows the message as a toast and leaves the dialog open.
                            mineVm.youngModelSetting(false, password) {
                                if (it.code == 0) {
                                    dialog.dismiss()
                                    AppConfig.setYoungModelSetting(0)
                                } else {
                                    ToastUtils.showToast(requireContext(), it?.msg)
                                }
                            }
                        }
                    })
                    dialog.show(childFragmentManager)
                }
            }
            adolescentShown = true
        }
        // The sign-in check does not depend on adolescentShown, and it is limited to once per
        // calendar day. The date is saved right away, before fetchSignature replies, so a failed
        // fetch is not retried that day.
        if (DateUtil.isToday(Date(AppConfig.getSignInDialogShowToday())) == false && AppConfig.isNewUser() == false) {
            showUserSignInCheck()
            AppConfig.setSignInDialogShowToday(System.currentTimeMillis())
        }
        // The iv_liang badge is visible only when good_number_state is 1.
        if (bean.good_number_state == 1) {
            iv_liang!!.visibility = View.VISIBLE
        } else {
            iv_liang!!.visibility = View.GONE
        }
        // The anchor center entry is shown only when legend is 9.
        anchor_center_tv.visibility = if (bean.legend == 9) View.VISIBLE else View.GONE
        tv_user_name.text = bean.nickname
        tv_user_id.text = "ID:" + bean.good_number
        context?.let {
            ImageLoader.loadCircleImage(it, bean.face, iv_user_icon)
        }
        // Profit is shown only for identify_status 2. Any value other than 0, 1 or 2 leaves its
        // visibility as it was.
        when (bean.identify_status) {
            0 ->
                tv_my_profit.visibility = View.GONE

            1 ->
                tv_my_profit.visibility = View.GONE

            2 ->
                tv_my_profit.visibility = View.VISIBLE
        }
        tv_fans_nub.text = bean.fans_count
        tv_follow_nub.text = bean.follower_count
    }

    private fun loadUserInfo() {
        // The callback is bound to this fragment's lifecycle. On success it stops the spinner,
        // binds the data, and fills in a missing city.
        userVm.loadUserInfoWithCallback(object : LifeCircleCallBack<UserInfo>(lifecycle, {
            // The spinner is stopped here for both refresh and resume loads; onError below stops
            // it after a failed load.
            swipe_content.isRefreshing = false
            bindUserInfo(it)
            // When the user has no city, LocationHelper resolves one and it is written back to the
            // server through editinfoVm. The empty callback means the result of that update is
            // ignored.
            if (TextUtils.isEmpty(mBean.city))
                LocationHelper.getCity(requireActivity().applicationContext, object : LocationHelper.Callback {
                    override fun onResult(city: String) {
                        mBean.city = city
                        editinfoVm.updateUserInfo(mBean, LifeCircleCallBack<BaseBean>(lifecycle) { })
                    }
                })
        }) {
            override fun onError(e: Throwable) {
                // The view check stops the spinner from being touched when the error arrives after
                // the view is gone.
                if (view != null) swipe_content.isRefreshing = false
            }
        })
    }

    /**
     * The NBS enter and exit calls wrap the whole handler. Settings is handled before the mBean
     * check because it needs no user data.
     */
    override fun onClick(v: View) {
        NBSActionInstrumentation.onClickEventEnter(v, this)
        if (v.id == R.id.setting_tv) {
            ARouterHelper.navigate(
                    context, ARouter.getInstance().build("/userCenter/setting")
                    .withString("customServiceQq", "")
                    .withString("familyEntryQq", "")
            )
        }
        if (::mBean.isInitialized) {
            if (v.id == R.id.tv_my_profit) {
                ARouterHelper.navigate(
                        context, "/income/balance"
                )
            } else if (v.id == R.id.rl_user_information) {
                startActivity(UserHomepageActivity.newIntent(context, UserSession.getUid()))
            } else if (v.id == R.id.tv_my_diamond) {
                ARouterHelper.navigate(context, "/app/pay")
            } else if (v.id == R.id.rl_level) {
                ARouterHelper.navigate(
                        context, "/userCenter/level"
                )
            } else if (v.id == R.id.rl_family_level) {
                ARouterHelper.navigate(
                        context,
                        "/userCenter/dress")
            } else if (v.id == R.id.rl_gift_history) {
                ARouterHelper.navigate(context, "/userCenter/giftHistory")
            } else if (v.id == R.id.sign_in_tv) {
                // Opens the welfare page in WebActivity by joining welfare_url, "?token=" and the
                // current login token.
                context?.let {
                    WebActivity.start(
                            it, mBean.welfare_url + "?token=" + UserSession.getLoginToken(), "福利任务"
                    )
                }
            } else if (v.id == R.id.open_broadcasting_station_tv) {
                // Passes 0, so openRoom uses room_id rather than radio_room_id.
                openRoom(0)
            } else if (v.id == R.id.anchor_center_tv) {
                context?.let {
                    WebActivity.start(
                            it, mBean.anchor_url + "?token=" + UserSession.getLoginToken(), "主播中心"
                    )
                }
            } else if (v.id == R.id.id_copy_tv) {
                // Copies good_number, the same value shown after "ID:", to the clipboard.
                ClipboardUtils.copyToClipboard(mBean.good_number, requireContext())
                Toast.makeText(requireActivity(), "ID复制成功", Toast.LENGTH_SHORT).show()
            } else if (v.id == R.id.iv_noble_center) {
                // Passes rank_id so the noble center can open at the user's current rank.
                ARouterHelper.navigate(
                        context, ARouter.getInstance().build("/userCenter/nobleCenter")
                        .withInt("rankId", mBean.rank_id)
                )
            } else if (v.id == R.id.rl_fans) {
                // The fans and follow rows open the same friend screen, and isSelectFans picks
                // which list it shows.
                ARouterHelper.navigate(
                        context, ARouter.getInstance().build("/userCenter/friend")
                        .withBoolean("isSelectFans", true)
                )
            } else if (v.id == R.id.rl_follow) {
                ARouterHelper.navigate(
                        context, ARouter.getInstance().build("/userCenter/friend")
                        .withBoolean("isSelectFans", false)
                )
            } else if (v.id == R.id.customer_service_tv) {
                // Passes the user's id, nickname and face. The last four arguments are empty
                // strings.
                CustomerFactoryManager.getInstance().openCustomerService(activity, mBean.user_id, mBean.nickname, mBean.face, "", "", "", "");
            }
        }
        NBSActionInstrumentation.onClickEventExit()
    }

    /**
     * For identify_status 0, a confirm dialog offers to go to identity authentication. For 1, a
     * toast says the review is still pending. For 2, the room is opened. Any other status does
     * nothing.
     */
    private fun openRoom(roomType: Int) {
        when (mBean.identify_status) {
            0 -> {
                val confirmDialog = ConfirmDialog()
                confirmDialog.setTitle("身份认证")
                confirmDialog.setMessage("您还未认证身份证，请先认证")
                confirmDialog.attach(context)
                confirmDialog.setCancelText("取消")
                confirmDialog.setConfirmText("去认证")
                confirmDialog.setListener(object : ConfirmCallback {
                    override fun onConfirm() {
                        ARouterHelper.navigate(context, "/userCenter/identityAuthentication")
                    }
                })
                confirmDialog.build().show()
            }

            1 ->
                ToastUtils.showToast(requireContext(), "您的身份证信息还在审核中...")
            // A roomType of 2 uses radio_room_id, and any other value uses room_id. A room id of
            // "0" means there is no room yet, so createRoom opens with the matching type;
            // otherwise RoomJoinHelper joins the existing room.
            2 ->
                if (roomType == 2) {
                    if ("0" == mBean.radio_room_id) {
                        ARouterHelper.navigate(
                                context,
                                ARouter.getInstance().build("/liveroom/createRoom")
                                        .withInt("type", 2)
                        )
                    } else {
                        RoomJoinHelper
                                .joinRoom(requireContext(), mBean.radio_room_id)
                    }
                } else {
                    if ("0" == mBean.room_id) {
                        ARouterHelper.navigate(
                                context,
                                ARouter.getInstance().build("/liveroom/createRoom")
                                        .withInt("type", 0)
                        )
                    } else {
                        RoomJoinHelper
                                .joinRoom(requireContext(), mBean.room_id)
                    }
                }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_mine
    }

    /**
     * Reads signature_data at sign_offset, so sign_offset must be a valid index. The SignInDialog
     * appears only when that entry is 2 and the fragment still has a context.
     */
    private fun onUserSignSuccess(bean: SignatureBean) {
        val context = this@MineFragment.context
        if (bean.signature_data[bean.sign_offset] == 2 && context != null) {
            SignInDialog(bean).show(childFragmentManager)
        }
    }

    private fun showUserSignInCheck() {
        // The method reference is wrapped in a lifecycle-bound callback, so onUserSignSuccess runs
        // only while this fragment's lifecycle allows it.
        mineVm.fetchSignature(LifeCircleCallBack(lifecycle, this::onUserSignSuccess))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns a new fragment with no arguments, since all of its data is loaded in onResume.
         */
        @JvmStatic
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

}
