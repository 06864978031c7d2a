/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served: the
 * settings a TimePickerBuilder collects for its TimePickerView.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};
    public int[] xOffsets = new int[6];
    public boolean centerLabel = true;
    public String titleText = "";
    public int titleColor = 0xff000000;
    public int titleSize = 18;
    public int cancelColor = 0xff057dff;
    public int submitColor = 0xff057dff;
    public int subCalSize = 17;
    public int contentSize = 18;
    public int dividerColor = 0xffd5d5d5;
    public float lineSpacingMultiplier = 1.6f;
}
