/*
 * Hosts the gift panel, which has two tabs, the full gift list and the backpack, plus a horizontal
 * strip of receivers, a quantity picker, and send and pay actions. Each tab is a ViewPager of
 * GiftChildFragment pages with its own indicator. onRoomChanged is expected before sending: it
 * stores the room, builds the receiver list, creates the gift pages and shows the gift tab.
 * Backpack pages are built only when that tab opens and its list arrives from the server. The
 * selected gift lives in GiftDataManager, which the pages read. A send first calls the server,
 * then reports each receiver to GiftSendListener, and for backpack gifts it also deducts stock
 * from the pages.
 */
package com.elnoren.gift;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.common.util.ToastUtil;
import com.elnoren.common.util.UserInfoManager;
import com.elnoren.common.bean.DiamondsBean;
import com.elnoren.common.core.BaseFragment;
import com.elnoren.common.net.Callback;
import com.elnoren.gift.adapter.GiftPackViewPagerAdapter;
import com.elnoren.gift.adapter.GiftViewPagerAdapter;
import com.elnoren.gift.adapter.UserSelectAdapter;
import com.elnoren.gift.listener.GiftSendListener;
import com.elnoren.gift.listener.NumberSelectListener;
import com.elnoren.gift.bean.GiftBean;
import com.elnoren.gift.bean.GiftInfoBean;
import com.elnoren.gift.net.NetService;
import com.elnoren.gift.view.NumberPopup;
import com.elnoren.gift.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @describe：礼物布局（全部礼物 背包礼物）
 */
public class NewGiftFragment extends BaseFragment implements View.OnClickListener, UserSelectAdapter.SelectionListener, ViewPagerIndicator.OnPageChangeListener {

    /**
     * The same list is handed to giftPagerAdapter, so setupGiftPages refills it in place.
     */
    private List<GiftChildFragment> giftFragments = new ArrayList<>();//全部礼物
    /**
     * Rebuilt on each non-empty backpack load; sendPackGift copies it and updateGift walks it.
     */
    private List<GiftChildFragment> packFragments = new ArrayList<>(); //背包礼物
    /**
     * Also picks which server call sendGifts uses and whether a backpack reply is still applied.
     */
    private int tabType = 0;//0:全部礼物 1：背包
    private ViewPager giftPager, packPager;

    private UserSelectAdapter userAdapter;
    /**
     * Empty until onRoomChanged; it is sent with both give requests.
     */
    private String roomId = "";

    private GiftViewPagerAdapter giftPagerAdapter;
    private TextView giftTabText, packTabText;
    private ImageView giftTabArrow, packTabArrow;
    private ImageView giftTabIcon, packTabIcon;
    private LinearLayout numLayout;
    private TextView sumText;
    private ViewPagerIndicator giftIndicator, packIndicator;
    private NumberPopup numberPopup;
    private GiftSendListener sendListener;
    private Context context;
    private ImageView packEmptyView;
    private TextView moneyText;
    private CheckBox allCheckBox;
    private TextView allSelectedText;
    private ImageView selectedIcon;

    /**
     * Receivers shown in the strip; sendGifts picks out the entries whose selected flag is set.
     */
    private List<GiftInfoBean.ListBean> selectedUsers = new ArrayList<>();

    private List<String> numberOptions = Arrays.asList("1", "10", "38", "66", "99", "188", "520", "1314");//数量选择列表
    private int sendNumber = 1;//礼物赠送数量（单次）

    /**
     * Reset to 0 on each tab switch and set to the page chosen in either indicator.
     */
    private int currentChildIndex;

    public static NewGiftFragment newInstance() {
        return new NewGiftFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.gift_layout_gift_view;
    }

    /**
     * Order matters: views must be bound before initSendNumber writes sumText and showGiftTab
     * toggles them. Gift pages are not built here; they appear after onRoomChanged.
     */
    @Override
    public void initView(View view) {
        context = getContext();
        bindViews(view);
        initSendNumber();
        showGiftTab();
    }

    /**
     * The receivers are set first; then the gift pages are rebuilt from GiftDataManager and the
     * full-list tab is shown.
     */
    public void onRoomChanged(String roomId, int targetUserId, String targetName, String targetFace) {
        this.roomId = roomId;
        setReceiver(targetUserId, targetName, targetFace);
        //设置更新礼物页数
        setupGiftPages();
        //显示礼物界面
        showGiftTab();
    }

    /**
     * Every switch to the backpack reloads it from the server, so the pages show the current
     * stock.
     */
    private void showPackTab() {
        currentChildIndex = 0;
        giftPager.setVisibility(View.GONE);
        packPager.setVisibility(View.VISIBLE);
        giftIndicator.setVisibility(View.GONE);
        packIndicator.setVisibility(View.VISIBLE);
        tabType = 1;
        giftTabIcon.setVisibility(View.GONE);
        giftTabText.setSelected(false);
        giftTabArrow.setSelected(false);

        packTabIcon.setVisibility(View.VISIBLE);
        packTabText.setSelected(true);
        packTabArrow.setSelected(true);
        loadPackGifts();
    }

    private void loadPackGifts() {
        NetService.getInstance(context).getAllPack(new Callback<List<GiftBean.DataBean>>() {
            @Override
            public void onSuccess(int code, List<GiftBean.DataBean> data, int statusCode) {
                // The reply is dropped if the user has gone back to the gift tab, so backpack
                // pages are not built while the other tab is showing.
                if (isAlive()) {
                    showPackGifts(data);
                }
            }

            @Override
            public boolean isAlive() {
                return tabType == 1;
            }

            @Override
            public void onError(String msg, Throwable errorException, int code) {
                ToastUtil.INSTANCE.showToast(context, msg);
            }
        });
    }

    private void bindViews(View view) {
        giftTabIcon = view.findViewById(R.id.iv_type_gift_tab);
        giftTabText = view.findViewById(R.id.tv_type_gift);
        giftTabArrow = view.findViewById(R.id.iv_type_gift);

        // The tab rows, the send-all row, the count row, the checkbox, pay and send all go to
        // onClick.
        view.findViewById(R.id.rl_type_gift).setOnClickListener(this);
        packPager = view.findViewById(R.id.vp_pack);
        packEmptyView = view.findViewById(R.id.iv_pack_empty);

        packTabIcon = view.findViewById(R.id.iv_type_pack_tab);
        packTabText = view.findViewById(R.id.tv_type_pack);
        packTabArrow = view.findViewById(R.id.iv_type_pack);
        view.findViewById(R.id.rl_type_pack).setOnClickListener(this);

        giftPager = view.findViewById(R.id.vp_gift);
        TextView sendText = view.findViewById(R.id.tv_send);
        moneyText = view.findViewById(R.id.tv_money);
        allCheckBox = view.findViewById(R.id.iv_all_selected);
        allSelectedText = view.findViewById(R.id.tv_all_seleted);
        selectedIcon = view.findViewById(R.id.iv_selected);
        giftIndicator = view.findViewById(R.id.vpi_gift);
        packIndicator = view.findViewById(R.id.vpi_pack);
        LinearLayout sendAllLayout = view.findViewById(R.id.ll_send_all);
        sumText = view.findViewById(R.id.tv_sum);
        numLayout = view.findViewById(R.id.ll_num);

        final RecyclerView userRecycler = view.findViewById(R.id.rv_user);

        sendAllLayout.setOnClickListener(this);
        numLayout.setOnClickListener(this);
        allCheckBox.setOnClickListener(this);
        // Both indicators report page changes to onPageSelected.
        giftIndicator.setOnSelectedPageListener(this);

        packIndicator.setOnSelectedPageListener(this);

        TextView chargeText = view.findViewById(R.id.tv_pay);
        chargeText.setOnClickListener(this);
        sendText.setOnClickListener(this);

        //礼物赠送对象初始化
        userAdapter = new UserSelectAdapter(getContext());
        userAdapter.setSelectionListener(this);
        // The pack pager gets its adapter later, in showPackGifts, because its pages depend on a
        // server reply.
        giftPagerAdapter = new GiftViewPagerAdapter(getChildFragmentManager(), giftFragments);
        giftPager.setAdapter(giftPagerAdapter);
        final LinearLayoutManager userLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        userRecycler.setLayoutManager(userLayoutManager);
        userRecycler.setAdapter(userAdapter);
    }


    /**
     * Scratch lists that sendGifts rebuilds on each send from the selected receivers.
     */
    private List<String> selectedUserIds = new ArrayList<>();

    private List<GiftInfoBean.ListBean> selectedReceivers = new ArrayList<>();


    /**
     * 赠送数量初始值设置
     */
    private void initSendNumber() {

        // The first option, "1", is the default count.
        sumText.setText(numberOptions.get(0));
        sendNumber = Integer.valueOf(numberOptions.get(0));
    }

    /**
     * 设置赠送对象
     *
     * @param id
     * @param name
     * @param face
     */
    private void setReceiver(int id, String name, String face) {
        // The balance shown is the cached value from GiftDataManager, refreshed on each room
        // change.
        moneyText.setText(String.valueOf(GiftDataManager.getInstance().getBalance()));

        // With a nonzero id found among the receivers, that user is selected. A nonzero id that is
        // not found replaces the list with one entry built from id, name and face. Id 0 selects
        // the first receiver, and an empty list always gets the built entry. E.g. receivers 5 and
        // 7 with id 9 leave only user 9.
        selectedUsers.clear();

        selectedUsers.addAll(GiftDataManager.getInstance().getReceivers());

        if (selectedUsers.size() > 0) {
            boolean isSelect = false;
            if (id != 0) {
                for (GiftInfoBean.ListBean mUser : selectedUsers) {
                    if (mUser.getUser_id() == id) {
                        mUser.setSelected(true);
                        isSelect = true;
                        break;
                    }
                }
                if (!isSelect) {
                    //添加赠送对象
                    GiftInfoBean.ListBean mUserBean = new GiftInfoBean.ListBean();
                    mUserBean.setType(-1);
                    mUserBean.setFace(face);
                    mUserBean.setNickname(name);
                    mUserBean.setUser_id(id);
                    mUserBean.setSelected(true);
                    selectedUsers.clear();
                    selectedUsers.add(mUserBean);
                }
            } else {
                selectedUsers.get(0).setSelected(true);
            }
        } else {
            //添加赠送对象
            GiftInfoBean.ListBean mUserBean = new GiftInfoBean.ListBean();
            mUserBean.setType(-1);
            mUserBean.setFace(face);
            mUserBean.setNickname(name);
            mUserBean.setUser_id(id);
            mUserBean.setSelected(true);
            selectedUsers.clear();
            selectedUsers.add(mUserBean);
        }
        userAdapter.setUsers(selectedUsers);
    }

    public void setSendListener(GiftSendListener giftSendListener) {
        this.sendListener = giftSendListener;
    }

    /**
     * 设置全部礼物界面
     */
    private void setupGiftPages() {
        GiftDataManager.getInstance().initGifts();
        int pageCount = GiftDataManager.getInstance().getGiftPageCount();
        giftFragments.clear();
        // The indicator gets the count first; each page is then created with type 0 and its index,
        // e.g. a count of 3 gives pages 0, 1 and 2.
        giftIndicator.setViewPager(giftPager, pageCount);
        //礼物数据记载，
        for (int i = 0; i < pageCount; i++) {
            GiftChildFragment mGiftFragment = GiftChildFragment.newInstance(0, i);
            giftFragments.add(mGiftFragment);
        }
        giftPagerAdapter.notifyDataSetChanged();
        // Keeping every page alive lets reload in updateGift reach each page's grid; pages not yet
        // built load their data in initView instead.
        giftPager.setOffscreenPageLimit(pageCount);
        giftPager.setCurrentItem(0);
    }

    /**
     * Unlike showPackTab, this does not reload; the gift pages come only from setupGiftPages.
     */
    private void showGiftTab() {
        currentChildIndex = 0;
        packEmptyView.setVisibility(View.GONE);
        giftPager.setVisibility(View.VISIBLE);
        packPager.setVisibility(View.GONE);
        giftIndicator.setVisibility(View.VISIBLE);
        packIndicator.setVisibility(View.GONE);
        tabType = 0;
        giftTabIcon.setVisibility(View.VISIBLE);
        giftTabText.setSelected(true);
        giftTabArrow.setSelected(true);

        packTabIcon.setVisibility(View.GONE);
        packTabText.setSelected(false);
        packTabArrow.setSelected(false);

    }

    /**
     * 展示背包礼物界面
     *
     * @param data
     */
    private void showPackGifts(List<GiftBean.DataBean> data) {
        // An empty reply only shows the empty image; the old pack pages and adapter stay in place.
        if (data.size() > 0) {
            GiftDataManager.getInstance().setPackGifts(data);
            int packPageCount = GiftDataManager.getInstance().getPackPageCount();
            packFragments.clear();
            packEmptyView.setVisibility(View.GONE);
            packIndicator.setViewPager(packPager, packPageCount);
            for (int i = 0; i < packPageCount; i++) {
                GiftChildFragment mGiftFragment = GiftChildFragment.newInstance(1, i);
                packFragments.add(mGiftFragment);
            }
            // If the fragment was detached while waiting, getChildFragmentManager cannot be used,
            // so the new page list is kept but no adapter is set.
            if (!isAdded()) return;
            // A new adapter is made on every load, which replaces the previous pack pages.
            GiftPackViewPagerAdapter packageGiftsAdapter = new GiftPackViewPagerAdapter(getChildFragmentManager(), packFragments);
            packPager.setAdapter(packageGiftsAdapter);
            packPager.setCurrentItem(0);
        } else {
            packEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each id matches at most one branch, so these separate ifs act as a switch.
        int id = v.getId();
        if (id == R.id.rl_type_gift) {
            showGiftTab();
        }
        if (id == R.id.rl_type_pack) {
            showPackTab();
        }
        if (id == R.id.ll_send_all || id == R.id.iv_all_selected) {
            // The checkbox's selected state, not its checked state, is the toggle;
            // onSelectionChanged keeps it in step when users are picked one by one.
            if (allCheckBox.isSelected()) {
                userAdapter.unselectAll();
                allCheckBox.setSelected(false);
                selectedIcon.setVisibility(View.GONE);
                allSelectedText.setSelected(false);
            } else {
                userAdapter.selectAll();
                allCheckBox.setSelected(true);
                selectedIcon.setVisibility(View.VISIBLE);
                allSelectedText.setSelected(true);
            }
        }
        if (id == R.id.ll_num) {
            // Created once and reused; the listener updates both the shown text and sendNumber.
            if (numberPopup == null) {
                numberPopup = new NumberPopup(getContext(), numberOptions, new NumberSelectListener() {
                    @Override
                    public void onNumberSelected(String number) {
                        sumText.setText(number);
                        // Options come only from numberOptions, so the values always parse as ints.
                        sendNumber = Integer.valueOf(number);
                    }
                });
            }
            numberPopup.show(numLayout);
        }
        if (id == R.id.tv_send) {
            // Teen mode value 1 blocks sending before any receiver check.
            if (UserInfoManager.INSTANCE.getTeenMode() == 1) {
                ToastUtil.INSTANCE.showToast(context, "您当前处于青少年模式，无法进行该操作");
            } else {
                sendGifts();
            }
        }
        if (id == R.id.tv_pay) {
            if (sendListener != null) {
                sendListener.onPay();
            }
        }
    }


    /**
     * 赠送礼物
     */
    private void sendGifts() {
        selectedReceivers.clear();
        selectedUserIds.clear();
        for (GiftInfoBean.ListBean mUser : selectedUsers) {
            if (mUser.isSelected()) {
                selectedReceivers.add(mUser);
                selectedUserIds.add(String.valueOf(mUser.getUser_id()));
            }
        }

        // Nothing is sent without a receiver; with no selected gift the method returns silently.
        if (selectedReceivers.size() == 0) {
            ToastUtil.INSTANCE.showToast(context, "请选择收礼人");
            return;
        }
        if (tabType == 0) {
            final GiftBean.DataBean selectedGift = GiftDataManager.getInstance().getSelectedGift();
            if (selectedGift == null) {
                return;
            }
            sendWithBalance(selectedGift);
        } else {
            final GiftBean.DataBean selectedGift = GiftDataManager.getInstance().getSelectedPackGift();
            if (selectedGift == null) {
                return;
            }
            // The deduction counts every receiver: 3 receivers at count 10 take 30 from stock.
            sendPackGift(selectedGift, selectedUserIds.size() * sendNumber);
        }
    }

    /**
     * Runs only after the server accepts the send and calls onSend once per selected receiver with
     * the per-receiver count.
     */
    private void dispatchGift(GiftBean.DataBean selectedGift) {
        if (sendListener != null) {
            for (GiftInfoBean.ListBean mUser : selectedReceivers) {
                sendListener.onSend(selectedGift, mUser.getNickname(), mUser.getUser_id(), mUser.getFace(), sendNumber);
            }
        }
    }

    private void sendWithBalance(final GiftBean.DataBean selectedGift) {
        // Receiver ids go in the list's toString form, e.g. "[12, 34]", and the price goes as
        // text.
        NetService.getInstance(context).give(roomId, sendNumber, String.valueOf(selectedGift.getPrice()), String.valueOf(UserInfoManager.INSTANCE.getUserId()), selectedUserIds.toString(), String.valueOf(selectedGift.getId()), new Callback<DiamondsBean>() {
            @Override
            public void onSuccess(int code, DiamondsBean data, int statusCode) {
                // The new balance is cached and shown before listeners hear of the gift.
                GiftDataManager.getInstance().setBalance(Integer.valueOf(data.getBalance()));
                moneyText.setText(data.getBalance());
                dispatchGift(selectedGift);
            }

            @Override
            public void onError(String msg, Throwable errorException, int code) {
                // Code 1004 goes to onInsufficientBalance, 1006 is ignored, and any other code
                // reaches onSendError.
                if (1004 == code) {
                    if (sendListener != null) {
                        sendListener.onInsufficientBalance();
                    }
                } else if (1006 == code) {
                    return;
                } else {
                    if (sendListener != null) {
                        sendListener.onSendError(msg);
                    }
                }
            }

            @Override
            public boolean isAlive() {
                return true;
            }
        });
    }

    private void sendPackGift(final GiftBean.DataBean selectedGift, final int giftNumber) {
        // The pages are captured before the request starts. The deduction then hits the page that
        // holds the gift, whichever page is on screen when the reply arrives.
        final List<GiftChildFragment> mGiftFragments = new ArrayList<>(packFragments);
        NetService.getInstance(context).givePackGift(roomId, sendNumber, String.valueOf(selectedGift.getPrice()), String.valueOf(UserInfoManager.INSTANCE.getUserId()), selectedUserIds.toString(), String.valueOf(selectedGift.getId()), new Callback<DiamondsBean>() {
            @Override
            public void onSuccess(int code, DiamondsBean data, int statusCode) {
                // Each copied page checks the id itself, so only the page holding that gift
                // changes.
                for (GiftChildFragment mGiftFragment : mGiftFragments) {
                    mGiftFragment.deductNumber(selectedGift.getId(), giftNumber);
                }
                dispatchGift(selectedGift);
            }

            @Override
            public void onError(String msg, Throwable errorException, int code) {
                // As with balance sends, 1006 is silent; there is no separate insufficient-balance
                // path here.
                if (1006 == code) {
                    return;
                }
                if (sendListener != null) {
                    sendListener.onSendError(msg);
                }
            }

            @Override
            public boolean isAlive() {
                return true;
            }
        });
    }

    @Override
    public void onSelectionChanged(List<GiftInfoBean.ListBean> users) {
        // Brings the send-all controls in line with the adapter after any single selection change.
        if (userAdapter.isAllSelected()) {//全选
            allCheckBox.setSelected(true);
            selectedIcon.setVisibility(View.VISIBLE);
            allSelectedText.setSelected(true);
        } else {
            allCheckBox.setSelected(false);
            selectedIcon.setVisibility(View.GONE);
            allSelectedText.setSelected(false);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Both indicators share this field, so the index refers to whichever tab is showing.
        currentChildIndex = position;
    }


    /**
     * 更新选中礼物并刷新礼物列表
     */
    public void updateGift(int giftType, GiftBean.DataBean mGift) {
        // The selection is stored in GiftDataManager, and every page of that tab reloads, not only
        // the tapped one.
        if (giftType == 0) {
            GiftDataManager.getInstance().selectGift(mGift);
            for (GiftChildFragment mGiftFragmentChild : giftFragments) {
                mGiftFragmentChild.reload();
            }
        } else {
            GiftDataManager.getInstance().selectPackGift(mGift);
            for (GiftChildFragment mGiftFragmentChild : packFragments) {
                mGiftFragmentChild.reload();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing drops the references to the page fragments once the panel is destroyed.
        super.onDestroy();
        packFragments.clear();
        giftFragments.clear();
    }

}
