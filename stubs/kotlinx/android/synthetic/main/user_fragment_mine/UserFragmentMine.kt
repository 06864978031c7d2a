/*
 * Stand-in for the kotlin-android-extensions accessors of layout user_fragment_mine (generated code of a
 * compiler plugin this build can't run): the views MineFragment uses, looked up in its view.
 */
package kotlinx.android.synthetic.main.user_fragment_mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tongzhuo.voice.R

/**
 * The plug-in's accessors give null when the fragment has no view yet, while this throws a
 * NullPointerException; it also looks the view up on every read, without the plug-in's cache.
 */
private fun <T : View> Fragment.find(id: Int): T = view!!.findViewById(id)

val Fragment.rl_family_level: View get() = find(R.id.rl_family_level)
val Fragment.iv_noble_center: View get() = find(R.id.iv_noble_center)
val Fragment.anchor_center_tv: TextView get() = find(R.id.anchor_center_tv)
val Fragment.tv_my_diamond: TextView get() = find(R.id.tv_my_diamond)
val Fragment.tv_my_profit: TextView get() = find(R.id.tv_my_profit)
val Fragment.rl_level: View get() = find(R.id.rl_level)
val Fragment.rl_user_information: View get() = find(R.id.rl_user_information)
val Fragment.sign_in_tv: TextView get() = find(R.id.sign_in_tv)
val Fragment.open_broadcasting_station_tv: TextView get() = find(R.id.open_broadcasting_station_tv)
val Fragment.rl_gift_history: View get() = find(R.id.rl_gift_history)
val Fragment.id_copy_tv: TextView get() = find(R.id.id_copy_tv)
val Fragment.setting_tv: TextView get() = find(R.id.setting_tv)
val Fragment.rl_fans: View get() = find(R.id.rl_fans)
val Fragment.rl_follow: View get() = find(R.id.rl_follow)
val Fragment.customer_service_tv: TextView get() = find(R.id.customer_service_tv)
val Fragment.swipe_content: SwipeRefreshLayout get() = find(R.id.swipe_content)
val Fragment.iv_liang: View? get() = view?.findViewById(R.id.iv_liang)
val Fragment.tv_user_name: TextView get() = find(R.id.tv_user_name)
val Fragment.tv_user_id: TextView get() = find(R.id.tv_user_id)
val Fragment.iv_user_icon: ImageView get() = find(R.id.iv_user_icon)
val Fragment.tv_fans_nub: TextView get() = find(R.id.tv_fans_nub)
val Fragment.tv_follow_nub: TextView get() = find(R.id.tv_follow_nub)
