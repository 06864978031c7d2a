/*
 * Hosts the home screen: a banner carousel above a three-page ViewPager with a tab indicator, plus
 * search, ranking and first-recharge entry points. initView builds the pages, sizes and wires the
 * banner, then calls loadBanners, which reuses the cached banner list or asks BannerVm for one and
 * caches a non-empty result. observeUserInfo shows or hides the first-recharge panel on each
 * UserVm update, using the firstRechargeShown flag and a show time kept in AppConfig. The
 * view-model fields are lateinit and filled by HomeFragment_vmBinding, so they must be set before
 * initView or observeUserInfo reads them.
 */
package com.quararen.audioliving.fragment

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.hapi.vmannotation.VmType
import com.hapi.vmannotation.vm
import com.hipi.vm.LifeCircleCallBack
import com.quararen.audioliving.R
import com.quararen.base.BaseFragment
import com.quararen.base.been.BannerBean
import com.quararen.base.commonbz.BannerVm
import com.quararen.base.commonbz.RoomCutVm
import com.quararen.base.commonbz.UserVm
import com.quararen.base.config.AppConfig
import com.quararen.base.util.DateUtil
import com.quararen.base.web.WebActivity
import com.quararen.base.weigdt.DeltaIndicator
import com.quararen.base.weigdt.banner.Banner
import com.quararen.base.weigdt.banner.OnBannerClickListener
import com.quararen.living.dialog.FirstChargeDialog
import com.quararen.prouter.ARouterHelper
import com.quararen.ut.DensityUtil
import com.quararen.ut.ScreenUtil
import java.util.Date

class HomeFragment : BaseFragment() {


    /**
     * Holds the last non-empty banner list, so a later loadBanners on this fragment instance draws
     * it without another request.
     */
    private val banners = arrayListOf<BannerBean>()
    @vm
    lateinit var bannerVm: BannerVm
    /**
     * Turns false once the user closes the first-recharge panel, after which observeUserInfo never
     * shows it again on this fragment instance.
     */
    private var firstRechargeShown = true


    @vm(vmType = VmType.FROM_ACTIVITY)
    lateinit var userVm: UserVm
    override fun observeUserInfo() {
        userVm.loadedUserLiveData.observe(this, Observer {
            requireView().findViewById<FrameLayout>(R.id.first_recharge_fl).let { fl->
                if (fl.visibility == View.VISIBLE) {
                  requireView().findViewById<FrameLayout>(R.id.first_recharge_fl).visibility =
                            if (it.is_first() == 1) View.VISIBLE else View.GONE
                } else {
                    // A hidden panel appears only if is_first() is 1, the user has not closed it,
                    // and the stored show time is not today; for example, if it was shown this
                    // morning, a later hidden state stays hidden for the rest of today.
                    if (it.is_first() == 1 && firstRechargeShown && !DateUtil.isToday(
                            Date(AppConfig.getFirstRechargeShowMills())
                        )) {
                      requireView().findViewById<FrameLayout>(R.id.first_recharge_fl).visibility = View.VISIBLE
                        // Storing the show time now is what limits the panel to appearing at most
                        // once per day.
                        AppConfig.setFirstRechargeShowMills(System.currentTimeMillis())
                    } else {
                      requireView().findViewById<FrameLayout>(R.id.first_recharge_fl).visibility = View.GONE
                    }
                }
            }
        })
    }


    override fun getLayoutId() = com.tongzhuo.voice.R.layout.fragment_home

    override fun initView() {

        // Index 0 is the only page for which onPageSelected shows the banner.
        val fragmentList = arrayListOf<Fragment>().apply {
            this.add(HomeChildFragment.newInstance(HomeChildFragment.defaultType()))
            this.add(HomepageFragment.newInstance())
            this.add(PersonRoomFragment.newInstance())
        }

        //调整banner大小比例
        with(CollapsingToolbarLayout.LayoutParams(ScreenUtil.getScreenWidth() - DensityUtil.dp2px(30f), (ScreenUtil.getScreenWidth() / 3))) {
            // Width is the screen width minus 30dp and height a third of the screen width; on a
            // 1080px screen at density 3 that gives 990 by 360 px.
            gravity = Gravity.CENTER_HORIZONTAL
            requireView().findViewById<Banner>(R.id.banner).layoutParams = this
            requireView().findViewById<Banner>(R.id.banner).setOnBannerClickListener(object : OnBannerClickListener {
                override fun onBannerClick(item: BannerBean) {
                    // If the fragment no longer has a context, the click is dropped instead of
                    // starting WebActivity.
                    WebActivity.start(context ?: return, item.url, item.title)
                }

            })
        }

        requireView().findViewById<Banner>(R.id.banner).visibility = View.VISIBLE
        // With three pages, a limit of 2 keeps every page fragment alive from any selected
        // position.
        requireView().findViewById<ViewPager>(R.id.content_vp).offscreenPageLimit = 2

        requireView().findViewById<ViewPager>(R.id.content_vp).adapter = object :
                FragmentPagerAdapter(childFragmentManager) {
                // Returns the prebuilt instances, so each position always maps to the same
                // fragment object.
                override fun getItem(position: Int): Fragment {
                    return fragmentList[position]
                }

                override fun getCount(): Int = fragmentList.size
            }
        requireView().findViewById<ViewPager>(R.id.content_vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Only the first page shows the banner; selecting any other page hides it.
                if (position != 0) {
                    requireView().findViewById<Banner>(R.id.banner).visibility = View.GONE
                } else {
                    requireView().findViewById<Banner>(R.id.banner).visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        //ViewPager绑定Indicator
        requireView().findViewById<DeltaIndicator>(R.id.tab_layout).setViewPager(requireView().findViewById<ViewPager>(R.id.content_vp))

        //创建房间按钮
        requireView().findViewById<ImageButton>(R.id.create_chat_btn).setOnClickListener {
            var postcard = ARouter.getInstance().build("/rank/rank")
            postcard.withInt("roomType", 0)
            ARouterHelper.navigate(context, postcard)
        }
        //搜索按钮
        requireView().findViewById<ImageButton>(R.id.search_btn).setOnClickListener {
            ARouter.getInstance().build("/search/search").withInt("searchType", 2)
                .navigation()
        }

        requireView().findViewById<ImageView>(R.id.close_iv).setOnClickListener {
            firstRechargeShown = false
            requireView().findViewById<FrameLayout>(R.id.first_recharge_fl).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.first_recharge_iv).setOnClickListener {
            // Shown through childFragmentManager so the dialog is attached to this fragment.
            FirstChargeDialog().showDialog(childFragmentManager)
        }

        // Runs after the banner view is sized and wired, because a cached list is drawn into it
        // straight away.
        loadBanners()
    }


    private fun showBanners(banners: ArrayList<BannerBean>) {
        with(requireView().findViewById<Banner>(R.id.banner)) {
            setBannerList(banners)
            start()
        }
    }

    private fun getBannerSuccess(banners: List<BannerBean>) {
        // An empty result leaves both the cache and the banner view untouched, so any earlier list
        // keeps showing.
        if (banners.isNotEmpty()) {
            this.banners.clear()
            // Copying into the field lets the next loadBanners skip the request.
            this.banners.addAll(banners)
            with(requireView().findViewById<Banner>(R.id.banner)) {
                setBannerList(this@HomeFragment.banners)
                start()
            }
        }
    }

    private fun loadBanners() {
        if (banners.size > 0) {
            showBanners(banners)
        } else {
            // Requests banners of type 6; the callback is wrapped with the fragment's lifecycle
            // and feeds getBannerSuccess.
            bannerVm.loadBannersByType(6, LifeCircleCallBack(lifecycle, ::getBannerSuccess))
        }
    }

    /**
     * Called from HomeFragment_vmBinding with a newly created RoomCutVm.
     */
    fun setRoomCutVm(roomCutVm: RoomCutVm) {
        // RoomCutVm is not kept by this fragment
    }

    companion object {

        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
}
