/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served: the time
 * picker's selection callback, as the app's date pickers use it.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** The chosen date; v is the view that confirmed it. */
    void onTimeSelect(Date date, View v);
}
