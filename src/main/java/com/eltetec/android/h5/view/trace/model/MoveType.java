package com.eltetec.android.h5.view.trace.model;

//暂定3种。。
public enum MoveType {
    //移动
    MOVE,
    //停留
    STOP,
    //待定
    UNDEFINED;
}
