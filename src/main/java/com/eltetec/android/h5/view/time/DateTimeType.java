package com.eltetec.android.h5.view.time;

/**
 * Selects the picker's fields; date_time shows date and time together.
 */
public enum DateTimeType {
    /** 年月日 */
    date,
    /** 时分 */
    time,
    /** 年月日时分 */
    date_time
}
