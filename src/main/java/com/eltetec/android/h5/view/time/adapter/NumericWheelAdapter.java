/*
 * Maps index i to minValue + i. For example, (1, 12) has 12 items and index 0 → 1, while (0, 59)
 * gives minutes by index.
 */
package com.eltetec.android.h5.view.time.adapter;

/**
 * Wheel items are the whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index;
        }
        // An out-of-range index yields 0 instead of throwing.
        return 0;
    }

    @Override
    public int indexOf(Integer o) {
        // Inverse of getItem with no range check: with (1, 12), indexOf(3) is 2.
        return o - minValue;
    }
}
