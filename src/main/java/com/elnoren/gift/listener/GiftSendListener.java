package com.elnoren.gift.listener;

import com.elnoren.gift.bean.GiftBean;

/** What the host of the gift panel is told. */
public interface GiftSendListener {

    /** The recharge text was tapped. */
    void onPay();

    void onInsufficientBalance();

    void onSendError(String msg);

    /** Once per receiver of a sent gift, with the count each receiver got. */
    void onSend(GiftBean.DataBean gift, String nickname, int userId, String face, int number);
}
