/*
 * Shows the home page user list in a pull-to-refresh list and routes taps on its four header
 * buttons. initView sets up the list, the buttons and an optional party listener from the host
 * activity, then loads the first page. Pull-to-refresh reloads from offset 0. Load-more requests
 * the next page from the offset the last response returned. Each response either replaces or
 * appends the adapter's data and ends the matching loading state.
 */
package com.quararen.audioliving.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hapi.vmannotation.vm;
import com.hipi.vm.LifeCircleCallBack;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quararen.audioliving.HomepageVm;
import com.quararen.audioliving.adapter.HomepageAdapter;
import com.quararen.base.BaseFragment;
import com.quararen.base.account.UserSession;
import com.quararen.base.been.HomepageBean;
import com.quararen.base.commonbz.BannerVm;
import com.quararen.base.weigdt.xrecyclerview.XRecyclerView;
import com.quararen.im.listener.ImMessageListener;
import com.quararen.im.message.ImMessage;
import com.quararen.prouter.ARouterHelper;
import com.tongzhuo.voice.R;

import java.util.ArrayList;
import java.util.List;


import org.jetbrains.annotations.NotNull;

/**
 * 首页
 */
@NBSInstrumented
public class HomepageFragment extends BaseFragment implements XRecyclerView.LoadingListener, View.OnClickListener, ImMessageListener {
    private XRecyclerView recyclerView;
    private HomepageAdapter adapter;
    private List<HomepageBean.UsersBean> mData = new ArrayList<>();
    private PartyClickListener partyListener;
    /**
     * Set to false after the first response is handled, so faces is filled from that first
     * response only.
     */
    private boolean firstLoad = true;

    /**
     * 分页偏移量
     */
    private int offset = 1;
    /**
     * 首次加载时的用户头像
     */
    private List<String> faces = new ArrayList<>();

    @vm
    BannerVm bannerVm;

    @vm
    HomepageVm homepageVm;

    public static HomepageFragment newInstance() {
        return new HomepageFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homepage;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        recyclerView = getView().findViewById(R.id.rv_list);
        recyclerView.setPullRefreshEnabled(true);
        // Load-more starts disabled and is switched on only when a response reports a non-zero
        // offset.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HomepageAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // The fragment handles clicks for all four header buttons; onClick tells them apart by
        // view id.
        for (int id : new int[]{R.id.ll_party_btn, R.id.iv_radio_btn, R.id.ll_friend_btn, R.id.search_btn}) {
            getView().findViewById(id).setOnClickListener(this);
        }
        // The party listener is taken from the host activity only when that activity implements
        // PartyClickListener; otherwise it stays null and the party button does nothing.
        if (getActivity() instanceof PartyClickListener) {
            setPartyListener((PartyClickListener) getActivity());
        }
        // The first load uses type 0 with offset 0, which replaces the list exactly as a
        // pull-to-refresh does.
        loadHomepage(0, 0);
        setupRefresh();
    }

    private void setupRefresh(){

    }

    /**
     * Type 0 replaces the adapter data and ends the refresh state; any other type appends the data
     * and ends load-more. The offset parameter is the value sent, while the field of the same name
     * is overwritten with the server's next offset.
     */
    private void loadHomepage(int type, int offset) {
        homepageVm.fetchHomepage(
                UserSession.INSTANCE.getLoginToken(),
                offset,
                new LifeCircleCallBack<>(getLifecycle(),
                        homepageBean -> {
                            if (firstLoad) {
                                for (int i = 0; i < homepageBean.getUsers().size(); i++) {
                                    faces.add(homepageBean.getUsers().get(i).getFace());
                                }
                                firstLoad = false;
                            }
                            // For example, a response offset of 20 enables load-more, and the next
                            // onLoadMore requests offset 20. A response offset of 0 disables
                            // load-more, which ends paging.
                            this.offset = homepageBean.getOffset();
                            if (this.offset == 0) {
                                recyclerView.setLoadingMoreEnabled(false);
                            } else {
                                recyclerView.setLoadingMoreEnabled(true);
                            }
                            if (type == 0) {
                                adapter.setData(homepageBean.getUsers());
                                recyclerView.refreshComplete();
                            } else {
                                adapter.addData(homepageBean.getUsers());
                                recyclerView.loadMoreComplete();
                            }
                            // The callback's function type needs a return value, so null is
                            // returned.
                            return null;
                        }
                )
        );
    }

    @Override
    public void onClick(View view) {
        // Enter and exit instrumentation calls bracket the whole handler, so every branch must
        // fall through to the exit call instead of returning early.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.ll_party_btn) {
            if (partyListener != null) {
                partyListener.onPartyClick(1);
            }
        } else if (id == R.id.iv_radio_btn) {
            ARouterHelper.navigate(getContext(), "/roomlist/radio");
        } else if (id == R.id.ll_friend_btn) {
            ARouterHelper.navigate(getContext(), "/broadcast/makingFriends");
        } else if (id == R.id.search_btn) {
            //搜索
            ARouter.getInstance()
                    .build("/search/search")
                    .withInt("searchType", 1)
                    .navigation();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRefresh() {
        loadHomepage(0, 0);
    }

    @Override
    public void onLoadMore() {
        // Uses the offset stored from the most recent response.
        loadHomepage(1, this.offset);
    }

    @Override
    public boolean onMessage(@NotNull ImMessage imMessage) {
        return true;
    }

    /**
     * Implemented by the host activity to handle the party button; the fragment passes type 1.
     */
    public interface PartyClickListener{
        void onPartyClick(int type);
    }

    public void setPartyListener(PartyClickListener partyListener) {
        this.partyListener = partyListener;
    }
}
