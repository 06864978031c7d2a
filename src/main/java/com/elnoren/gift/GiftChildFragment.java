/*
 * Shows one page of gifts in a four-column grid, taken from the full gift list (type 0) or the
 * backpack (type 1), with type and page passed in through fragment arguments. The items for that
 * page come from GiftDataManager. A tap is forwarded to the parent NewGiftFragment through
 * updateGift, which records the selection and calls reload on every page of the same type. The
 * parent calls deductNumber after a backpack send, which lowers the stock of the matching item in
 * place.
 */
package com.elnoren.gift;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.elnoren.common.core.BaseFragment;
import com.elnoren.common.view.GridSpacingItemDecoration;
import com.elnoren.gift.adapter.GiftAdapter;
import com.elnoren.gift.listener.OnGiftClickListener;
import com.elnoren.gift.bean.GiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe：礼物布局（全部礼物 背包礼物）
 */
public class GiftChildFragment extends BaseFragment {

    /**
     * Backing list for the grid; loadGifts refills this same instance in place rather than
     * replacing it, because the adapter is built around it.
     */
    private List<GiftBean.DataBean> gifts = new ArrayList<>();
    private GiftAdapter adapter;

    private static final String GIFT_TYPE = "GIFT_TYPE";
    private static final String GIFT_PAGE = "GIFT_PAGE";

    private int giftType = 0;  //1:背包礼物
    private int page = 0;

    @Override
    public int getLayoutId() {
        return R.layout.gift_fragment_gift_child;
    }

    /**
     * Type and page go into the argument bundle, so they come back when the system recreates the
     * fragment; initView reads them.
     */
    public static GiftChildFragment newInstance(int giftType, int page) {
        GiftChildFragment mGiftFragment = new GiftChildFragment();
        Bundle args = new Bundle();
        args.putInt(GIFT_TYPE, giftType);
        args.putInt(GIFT_PAGE, page);
        mGiftFragment.setArguments(args);
        return mGiftFragment;
    }

    @Override
    public void initView(View view) {

        // Without arguments both stay 0, so the fragment shows the first page of the full gift
        // list.
        if (getArguments() != null) {
            giftType = getArguments().getInt(GIFT_TYPE);
            page = getArguments().getInt(GIFT_PAGE);
        }

        RecyclerView rvGifts = view.findViewById(R.id.rv_gift);

        adapter = new GiftAdapter(getContext(), gifts);
        // The decoration is given the same column count, 4, as the grid layout manager.
        rvGifts.addItemDecoration(new GridSpacingItemDecoration(4, 20, false));
        rvGifts.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rvGifts.setAdapter(adapter);
        adapter.setOnGiftClickListener(new OnGiftClickListener() {
            @Override
            public void onGiftClick(GiftBean.DataBean bean) {
                // The cast assumes the host is NewGiftFragment; with no parent fragment the tap is
                // dropped.
                if (getParentFragment() != null) {
                    ((NewGiftFragment) getParentFragment()).updateGift(giftType, bean);
                }
            }
        });

        loadGifts();

    }

    /**
     * 更新礼物数量
     *
     * @param giftId
     * @param number
     */
    public void deductNumber(int giftId, int number) {
        // Only backpack gifts carry a stock count, so deductions are ignored on the full gift tab.
        // If giftId matches no item, nothing changes but the grid is still redrawn once it exists.
        if (giftType == 1) {
            for (GiftBean.DataBean mGift : gifts) {
                if (giftId == mGift.getId()) {
                    // Only the first matching item is reduced, e.g. a stock of 12 with number 5
                    // leaves 7.
                    mGift.setNumber(mGift.getNumber() - number);
                    break;
                }
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    public void loadGifts() {
        gifts.clear();

        // Any type other than 0 or 1 leaves the grid empty.
        if (giftType == 0) {
            gifts.addAll(GiftDataManager.getInstance().getGiftPage(page));
        }
        if (giftType == 1) {
            gifts.addAll(GiftDataManager.getInstance().getPackPage(page));
        }
        // Before initView the adapter is null, so only the list is filled; initView calls this
        // again once the adapter exists.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void reload() {
        loadGifts();
    }
}
