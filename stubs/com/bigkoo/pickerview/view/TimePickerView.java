/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served: a working
 * date/time picker in a dialog, one NumberPicker wheel per enabled field, kept within the range set on
 * the builder; confirming reports the chosen date to the OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final PickerOptions options;
    private final Calendar current = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[6];
    private Dialog dialog;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        if (options.date != null) current.setTimeInMillis(options.date.getTimeInMillis());
    }

    public void show() {
        if (dialog == null) dialog = createDialog();
        refresh();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private Dialog createDialog() {
        // This stub always opens a Dialog holding android NumberPicker wheels. Android-PickerView
        // is different: by default it lays its own WheelView wheels over the activity's decor view
        // and uses a Dialog only when set to.
        Dialog d = new Dialog(options.context);
        float density = options.context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(options.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button("取消", options.cancelColor);
        TextView title = new TextView(options.context);
        title.setText(options.titleText);
        title.setTextColor(options.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
        title.setGravity(Gravity.CENTER);
        Button submit = button("确定", options.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        View divider = new View(options.context);
        divider.setBackgroundColor(options.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout row = new LinearLayout(options.context);
        row.setGravity(Gravity.CENTER);
        int pad = (int) ((options.lineSpacingMultiplier - 1) * options.contentSize * density);
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) continue;
            final int index = i;
            NumberPicker wheel = new NumberPicker(options.context);
            wheel.setWrapSelectorWheel(false);
            wheel.setPadding(0, Math.max(0, pad), 0, Math.max(0, pad));
            final String label = options.labels[i] == null ? "" : options.labels[i];
            if (!options.centerLabel) wheel.setFormatter(value -> value + label);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> onWheel(index, newVal));
            LinearLayout column = new LinearLayout(options.context);
            column.setGravity(Gravity.CENTER_VERTICAL);
            column.setTranslationX(options.xOffsets[i] * density);
            column.addView(wheel);
            if (options.centerLabel) {
                TextView text = new TextView(options.context);
                text.setText(label);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.contentSize);
                column.addView(text);
            }
            wheels[i] = wheel;
            row.addView(column);
        }
        root.addView(row);

        cancel.setOnClickListener(v -> d.dismiss());
        submit.setOnClickListener(v -> {
            readWheels();
            if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(current.getTime(), v);
            d.dismiss();
        });
        d.setContentView(root);
        return d;
    }

    private Button button(String text, int color) {
        Button b = new Button(options.context);
        b.setText(text);
        b.setTextColor(color);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.subCalSize);
        b.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    private void onWheel(int index, int value) {
        if (index == 1) {
            // A month change keeps the day inside the new month.
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(Calendar.MONTH, value - 1);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else if (index == 0) {
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(Calendar.YEAR, value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            current.set(FIELDS[index], value);
        }
        refresh();
    }

    /** Takes the wheels' values, in order, as the date (kept within the range). */
    private void readWheels() {
        int[] values = new int[6];
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) values[i] = wheels[i].getValue();
        }
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) onWheel(i, values[i]);
        }
    }

    /** Keeps the date within the range and sets each wheel's bounds and value from it. */
    private void refresh() {
        Calendar start = options.startDate, end = options.endDate;
        if (start != null && current.before(start)) current.setTimeInMillis(start.getTimeInMillis());
        if (end != null && current.after(end)) current.setTimeInMillis(end.getTimeInMillis());
        boolean startYear = start != null && current.get(Calendar.YEAR) == start.get(Calendar.YEAR);
        boolean endYear = end != null && current.get(Calendar.YEAR) == end.get(Calendar.YEAR);
        boolean startMonth = startYear && current.get(Calendar.MONTH) == start.get(Calendar.MONTH);
        boolean endMonth = endYear && current.get(Calendar.MONTH) == end.get(Calendar.MONTH);
        setWheel(0, start != null ? start.get(Calendar.YEAR) : 1900, end != null ? end.get(Calendar.YEAR) : 2100,
                current.get(Calendar.YEAR));
        setWheel(1, startYear ? start.get(Calendar.MONTH) + 1 : 1, endYear ? end.get(Calendar.MONTH) + 1 : 12,
                current.get(Calendar.MONTH) + 1);
        setWheel(2, startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? end.get(Calendar.DAY_OF_MONTH) : current.getActualMaximum(Calendar.DAY_OF_MONTH),
                current.get(Calendar.DAY_OF_MONTH));
        setWheel(3, 0, 23, current.get(Calendar.HOUR_OF_DAY));
        setWheel(4, 0, 59, current.get(Calendar.MINUTE));
        setWheel(5, 0, 59, current.get(Calendar.SECOND));
    }

    private void setWheel(int index, int min, int max, int value) {
        NumberPicker wheel = wheels[index];
        if (wheel == null) return;
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
    }
}
