/*
 * Names the icon kinds a flow chat action can show and maps each to a drawable resource id through
 * toImgId. GXFlowChatInfo.setActions picks a constant by its exact name in the action JSON, so
 * renaming a constant changes which input matches it.
 */
package com.eltetec.android.model.flow;

import com.eltetec.android.R;

public enum FlowActionIcon {
    Default,	//默认
    Approve,		//审批
    Handle,		//处理
    Back,		//回退
    Modify,		//编辑
    Notify,		//通知
    SignIn,		//签到
    Cancel,		//撤销

    ;

    public int toImgId(){
        switch (this)
        {
            case Approve:
                return R.drawable.expand_chat_ways_bpm_approve;
            case Handle:
                return R.drawable.expand_chat_ways_bpm_handle;
            case Back:
                return R.drawable.expand_chat_ways_bpm_return;
            case Modify:
                return R.drawable.expand_chat_ways_bpm_modify;
            case Notify:
                return R.drawable.expand_chat_ways_bpm_notify;
            case SignIn:
                return R.drawable.expand_chat_ways_send_location;
            case Cancel:
                return R.drawable.expand_chat_ways_bpm_cancel;
            // Default has no case of its own and lands here, as would any constant added later
            // without a case.
            default:
                return R.drawable.expand_chat_ways_bpm_ct;
        }
    }
}
