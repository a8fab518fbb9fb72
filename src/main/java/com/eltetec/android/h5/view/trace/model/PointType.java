package com.eltetec.android.h5.view.trace.model;

/**
 * NORMAL is the default removeInvalidPoint gives every point.
 */
public enum PointType {
    NORMAL,
    //原始点的特殊点
    SPECIAL,
    //处理后的中心点
    CENTER,
    //处理后的中心点 特殊 三个连起来的。点
    SPECIALCE_CENTER;
}
