/*
 * Lists the entries offered by the chat's expandable action panel, from sending files, media,
 * locations and logs to task, notification and approval workflow steps, each tagged through
 * @StringValue with the Chinese label shown for it.
 */
package com.eltetec.app.chat;

import com.eltetec.base.db.annotations.StringValue;

/**
 * Declaration order sets each constant's ordinal, so inserting an entry shifts the ordinals of
 * those after it.
 */
public enum ChatTypeEnum {
    @StringValue("文件")
    type_file, @StringValue("图片")
    type_photo, @StringValue("拍照")
    type_camera, @StringValue("视频")
    type_video, @StringValue("位置")
    type_send_location, @StringValue("你在哪")
    type_ask_location, @StringValue("日志")
    type_send_logcat, @StringValue("关闭")
    type_task_close, @StringValue("申请关闭")
    type_task_queraclose, @StringValue("发任务")
    type_task_sned, @StringValue("邀请同事")
    type_task_invite, @StringValue("扫一扫")
    type_task_code, @StringValue("发通知")
    type_send_notification, @StringValue("关闭通知")
    type_close_notification, @StringValue("审批")
    bpm_approval, @StringValue("处理")
    bpm_handle, @StringValue("退回")
    bpm_return, @StringValue("修改")
    bpm_modify, @StringValue("知会")
    bpm_participants, @StringValue("行程/签到")
    TravReimburse, @StringValue("作废")
    bpm_cancel, @StringValue("更多帮助")
    Gx_Service_and_Help, @StringValue("")
    ct_function;

}
