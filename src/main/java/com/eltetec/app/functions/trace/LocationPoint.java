package com.eltetec.app.functions.trace;

import java.io.Serializable;
import java.util.Date;

/**
 * 定位点
 */
public class LocationPoint implements Serializable {

    /**
     * 坐标 百度地图使用，保留小数点后6位
     */
    public int latitude, longitude;

    /**
     * 近期活动时间
     */
    public Date recentTime;

    /**
     * 对方im名称
     */
    public String imName;

    /**
     * 对方im编号
     */
    public String imNumber;

    /**
     * 会话id
     */
    public String sessionId;
}
