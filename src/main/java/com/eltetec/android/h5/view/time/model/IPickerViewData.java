package com.eltetec.android.h5.view.time.model;

/**
 * Items implementing this supply their own display text to a picker.
 */
public interface IPickerViewData {
    /**
     * @return the text to be displayed
     */
    String getPickerViewText();
}
