/*
 * Told which gift bean's cell was tapped on a gift page.
 */
package com.elnoren.gift.listener;

import com.elnoren.gift.bean.GiftBean;

public interface OnGiftClickListener {
    void onGiftClick(GiftBean.DataBean bean);
}
