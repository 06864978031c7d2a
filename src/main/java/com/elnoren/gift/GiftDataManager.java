package com.elnoren.gift;

import com.elnoren.gift.bean.GiftBean;
import com.elnoren.gift.bean.GiftInfoBean;
import com.elnoren.gift.net.NetService;
import com.quararen.ut.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The state the gift panel and its pages share: the full gift list and the backpack, each shown in pages,
 * the selected gift of each, the diamond balance and the receivers offered.
 */
public class GiftDataManager {

    /** A page is a grid of 4 columns and 2 rows. */
    private static final int PAGE_SIZE = 8;

    private static final GiftDataManager instance = new GiftDataManager();

    private final List<GiftBean.DataBean> gifts = new ArrayList<>();
    private final List<GiftBean.DataBean> packGifts = new ArrayList<>();
    private final List<GiftInfoBean.ListBean> receivers = new ArrayList<>();
    private GiftBean.DataBean selectedGift;
    private GiftBean.DataBean selectedPackGift;
    private int balance;

    public static GiftDataManager getInstance() {
        return instance;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    /** The receivers offered; the host fills this list with the people in the room. */
    public List<GiftInfoBean.ListBean> getReceivers() {
        return receivers;
    }

    /** Loads the full gift list from the server once; waits for it, and tries again next time if it failed. */
    public void initGifts() {
        if (!gifts.isEmpty()) {
            return;
        }
        List<GiftBean.DataBean> list = NetService.getInstance(AppContext.getContext()).getGifts();
        if (list != null) {
            gifts.addAll(list);
        }
    }

    public int getGiftPageCount() {
        return pageCount(gifts);
    }

    public List<GiftBean.DataBean> getGiftPage(int page) {
        return page(gifts, page);
    }

    public void setPackGifts(List<GiftBean.DataBean> data) {
        packGifts.clear();
        packGifts.addAll(data);
    }

    public int getPackPageCount() {
        return pageCount(packGifts);
    }

    public List<GiftBean.DataBean> getPackPage(int page) {
        return page(packGifts, page);
    }

    public GiftBean.DataBean getSelectedGift() {
        return selectedGift;
    }

    public GiftBean.DataBean getSelectedPackGift() {
        return selectedPackGift;
    }

    public void selectGift(GiftBean.DataBean gift) {
        selectedGift = gift;
    }

    public void selectPackGift(GiftBean.DataBean gift) {
        selectedPackGift = gift;
    }

    /** Whether the item is the selected gift of its tab (the two tabs hold different objects). */
    public boolean isSelected(GiftBean.DataBean gift) {
        return gift != null && (gift == selectedGift || gift == selectedPackGift);
    }

    private static int pageCount(List<GiftBean.DataBean> list) {
        return (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /** The items of one page: a new list holding the shared items. */
    private static List<GiftBean.DataBean> page(List<GiftBean.DataBean> list, int page) {
        int from = page * PAGE_SIZE;
        if (page < 0 || from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(from + PAGE_SIZE, list.size())));
    }
}
