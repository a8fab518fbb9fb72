/*
 * A NumberPicker driven by a WheelAdapter. setAdapter turns the items into displayed strings with
 * a label and sets the value range to 0..count-1. The picker's value is therefore always an item
 * index. setCurrentItem and getCurrentItem map to setValue and getValue, and value changes are
 * forwarded to OnItemSelectedListener as that index.
 */
package com.eltetec.android.h5.view.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.eltetec.android.h5.view.time.adapter.WheelAdapter;
import com.eltetec.android.h5.view.time.listener.OnItemSelectedListener;
import com.eltetec.android.h5.view.time.model.IPickerViewData;

/**
 * 滚轮：显示 WheelAdapter 的各项，选中项改变时通知 OnItemSelectedListener
 */
public class WheelView extends NumberPicker {

    private WheelAdapter adapter;
    /**
     * Appended only when setAdapter builds the strings, so setLabel must run before setAdapter to
     * take effect.
     */
    private String label = "";
    private OnItemSelectedListener onItemSelectedListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stops the picker's text field from taking focus, so values can only be scrolled, not
        // typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onItemSelectedListener != null) {
                    // newVal is an item index, not the displayed number.
                    onItemSelectedListener.onItemSelected(newVal);
                }
            }
        });
    }

    /**
     * 每项文字后面附加的单位，如"年"、"月"
     */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    /**
     * Replaces the items; the selection is kept when still in range, otherwise it moves to the
     * last item.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter.getItemsCount();
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            Object item = adapter.getItem(i);
            // Items that implement IPickerViewData supply their own text; anything else uses
            // String.valueOf.
            String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            // 个位数补零，如 5 → 05
            if (item instanceof Integer && (Integer) item >= 0 && (Integer) item < 10) {
                text = "0" + text;
            }
            // For example, item 5 with label "月" becomes "05月".
            values[i] = text + label;
        }
        // 先清除旧的显示值，否则范围缩小时旧数组与新范围不一致
        setDisplayedValues(null);
        setMinValue(0);
        // An empty adapter leaves the range at 0..0 with no displayed values.
        setMaxValue(Math.max(count - 1, 0));
        setDisplayedValues(count > 0 ? values : null);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        // NumberPicker's wrap flag makes the last item scroll on to the first.
        setWrapSelectorWheel(cyclic);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }
}
