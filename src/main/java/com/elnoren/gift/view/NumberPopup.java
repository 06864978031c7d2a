/*
 * Builds a vertical list of TextViews, one per option string, inside a focusable PopupWindow that
 * a tap outside closes. A tap on an item reports that option to the NumberSelectListener and then
 * dismisses the window. show measures the content and places the window just above its anchor.
 */
package com.elnoren.gift.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.gift.R;
import com.elnoren.gift.listener.NumberSelectListener;

import java.util.List;

/** A list of the given counts over its anchor; picking one reports it and closes the list. */
public class NumberPopup {

    private final PopupWindow window;

    public NumberPopup(Context context, List<String> options, final NumberSelectListener listener) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(context.getResources().getColor(R.color.gift_popup_bg));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.gift_popup_padding);
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the window takes touches outside it and closes on them.
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.gift_popup_bg)));
        window.setOutsideTouchable(true);
        for (final String option : options) {
            TextView item = new TextView(context);
            item.setText(option);
            item.setTextColor(context.getResources().getColor(R.color.gift_text));
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(v -> {
                listener.onNumberSelected(option);
                window.dismiss();
            });
            list.addView(item);
        }
    }

    public void show(View anchor) {
        View content = window.getContentView();
        // The content has not been laid out yet, so it is measured here to get its height.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown puts the window's top at the anchor's bottom; moving it up by the anchor
        // height plus the content height puts its bottom at the anchor's top, so 40 + 200 gives
        // -240.
        window.showAsDropDown(anchor, 0, -(anchor.getHeight() + content.getMeasuredHeight()));
    }
}
