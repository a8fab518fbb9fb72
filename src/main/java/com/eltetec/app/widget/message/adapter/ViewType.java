/*
 * Integer view-type codes that getItemViewType returns and onCreateViewHolder dispatches on, one
 * receive and one send code per message content type plus header and unknown. All values are
 * distinct, which RecyclerView needs to pick the matching holder.
 */
package com.eltetec.app.widget.message.adapter;

/**
 * ViewType 的类型常量
 */
public class ViewType {
    /**
     * 未知的消息
     */
    public static final int TYPE_UNKNOWN = -1;
    /**
     * 头部视图
     */
    public static final int TYPE_HEAD_VIEW = 0x9;

    public static final int TYPE_RECEIVE_TEXT = 0x1;
    public static final int TYPE_SEND_TEXT = 0x2;

    public static final int TYPE_RECEIVE_PHOTO = 0x3;
    public static final int TYPE_SEND_PHOTO = 0x4;

    public static final int TYPE_RECEIVE_VIDEO = 0x5;
    public static final int TYPE_SEND_VIDEO = 0x6;

    /**
     * Unlike most pairs, audio (and file below) puts the send code before the receive code; only
     * distinctness matters.
     */
    public static final int TYPE_SEND_AUDIO = 0x7;
    public static final int TYPE_RECEIVE_AUDIO = 0x8;

    public static final int TYPE_RECEIVE_FILE = 0xd;
    public static final int TYPE_SEND_FILE = 0xc;

    public static final int TYPE_RECEIVE_SHARE = 0xe;
    public static final int TYPE_SEND_SHARE = 0xf;

    public static final int TYPE_RECEIVE_LOCATION = 0xa;
    public static final int TYPE_SEND_LOCATION = 0xb;

    public static final int TYPE_SEND_WORK_FLOW = 0x10;
    public static final int TYPE_RECEIVE_WORK_FLOW = 0x11;

}
