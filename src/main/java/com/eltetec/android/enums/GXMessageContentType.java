/*
 * Message content kinds, each mapped to an integer through @IntegerValue. AUDIO, IMAGE, FILE and
 * VIDEO all carry 1, so that value groups media content rather than naming one kind.
 */
package com.eltetec.android.enums;

import com.eltetec.base.db.annotations.IntegerValue;

/**
 * Declaration order does not follow the integer values: CUSTOM (31) comes before NOTIFICATION (9)
 * and NOTIFICATION_CONFIRM (10), so ordinal() and the annotated value differ.
 */
public enum GXMessageContentType {

    /**
     * 文本类型
     */
    @IntegerValue(0)
    TEXT,

    /**
     * 音频类型，包括语音和音频
     */
    @IntegerValue(1)
    AUDIO,

    /**
     * 图片类型
     */
    @IntegerValue(1)
    IMAGE,

    /**
     * 文件类型
     */
    @IntegerValue(1)
    FILE,

    /**
     * 视频类型
     */
    @IntegerValue(1)
    VIDEO,

    /**
     * 工作流(链接)类型
     */
    @IntegerValue(2)
    SHARE,

    /**
     * 位置类型
     */
    @IntegerValue(3)
    LOCATION,

    /**
     * 工作流新建
     */
    @IntegerValue(4)
    WORK_FLOW_INIT,

    /**
     * 工作流tip消息
     */
    @IntegerValue(5)
    TIP,

    /**
     * 工作流流动
     */
    @IntegerValue(6)
    WORK_FLOW_MSG,

    /**
     * 普通文件同步消息
     */
    @IntegerValue(7)
    FILE_SYNC,

    /**
     * 以工作流加入新的成员
     */
    @IntegerValue(8)
    WORK_FLOW_ADD_PARTICIPANT,

    /**
     * 自定义(自定义整个消息体的格式，而非消息体下的content格式，json类型)
     */
    @IntegerValue(31)
    CUSTOM,

    /**
     * 通知(JSON)
     */
    @IntegerValue( 9 )
    NOTIFICATION,

    /**
     * 通知确认(JSON)
     */
    @IntegerValue( 10 )
    NOTIFICATION_CONFIRM
}
