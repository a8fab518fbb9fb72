/*
 * Serves flow conversations. Local GXImMessageProperties rows are matched on the conversation's
 * OWN_ID and OWN_CMP_ID, and BUSI_TYPE 4 marks the flow's initial message, which getFlowInitMsg
 * reads and findMessageCount leaves out. Remote calls go through the enterprise command call of
 * Invoke, and their JSON replies are turned into InvokeCallback success or error calls.
 * getFlowChatInfo uses the "flowChat" bean, while invokeAction uses the plug-in, bean and method
 * carried by the action. requestOfflineMsg hands the conversation's ids to the offline message
 * handler.
 */
package com.eltetec.android.service;

import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.Invoke;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.flow.FlowChatAction;
import com.eltetec.android.model.flow.GXFlowChatInfo;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImMessageProperties;
import com.eltetec.base.invoke.CommandIds;
import com.eltetec.base.invoke.FailureCallback;
import com.eltetec.base.invoke.GXCmdUrl;
import com.eltetec.base.invoke.SuccessCallback;
import com.eltetec.base.message.businessofflinemsg.BusinessOfflineMsg;
import com.eltetec.base.utils.InvokeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GXWorkFlowManager {
    public static final String COMP_ID = "flow-comp.";
    public static final String BEAN_NAME = "flowChat";
    private GXClient gxClient;

    public GXWorkFlowManager(GXClient gxClient) {
        this.gxClient = gxClient;
    }

    /**
     * 获取流程初始消息，显示到流程里面然后直接展示
     * @param conversation
     */
    public GXMessage getFlowInitMsg(GXConversation conversation) {
        try {
            // get returns a single row, and BUSI_TYPE 4 selects the flow's initial message. The
            // result is null when no row matches or the store throws.
            GXImMessageProperties gxImMessageProperties = gxClient.getGxService().getEntityService().get(GXImMessageProperties.class
                    , "OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE =?"
                    , new Object[]{conversation.getId(), conversation.getComponentId(), 4});
            if(gxImMessageProperties!=null) {
                return gxImMessageProperties.toGXMessage(conversation);
            }
        } catch (PersistException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
    /**
     * 查询一个会话的所有消息对象
     *
     * @param conversation
     *            消息会话
     * @param start
     *            开始下标（游标）
     * @param limit
     *            查询条数
     * @param orderBy
     *            排序标识
     * @return
     */
    public List<GXMessage> findMessageByConversation(GXConversation conversation, int start, int limit, String orderBy) {
        List<GXMessage> gxMessages = new ArrayList<>();
        // Paging and ordering are handled by the message service. Each row is converted against
        // the same conversation, in the order it was returned.
        List<GXImMessageProperties> messagePropertiesList = gxClient.getGxService().getMessageService().findMessageListByFlow(conversation, start, limit, orderBy);
        for (GXImMessageProperties m : messagePropertiesList) {
            gxMessages.add(m.toGXMessage(conversation));
        }
        return gxMessages;
    }

    /**
     * 请求离线消息
     * @param conversation
     */

    public void requestOfflineMsg(GXConversation conversation){
        BusinessOfflineMsg businessOfflineMsg= gxClient.getGxService().getOfflineMsgServer().getAbsentMsg(CommandIds.GET_OFFLINE_MSG);
        // The handler lookup happens before the conversation check. Either value being null makes
        // the call return silently.
        if(businessOfflineMsg == null || conversation ==null) return;
        businessOfflineMsg.setOrgId(conversation.getOrgId());
        // The component id is passed as both the first and the third argument.
        businessOfflineMsg.requestAbsentMsg(conversation.getComponentId(),conversation.getId(),conversation.getComponentId());
    }
    /**
     * 获取一个流程的所有消息数量
     *
     * @param conversation 消息会话
     * @return
     */
    public int findMessageCount(GXConversation conversation) {
        try {
            // BUSI_TYPE <> 4 leaves the initial message out of the count. A PersistException
            // returns -1, so callers can tell a failure apart from zero messages.
            return gxClient.getGxService().getEntityService().count(GXImMessageProperties.class,
                    "OWN_ID=? AND OWN_CMP_ID=? AND BUSI_TYPE <> ?",
                    new Object[] { conversation.getId(),conversation.getComponentId(), 4 });
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 执行动作
     * @param flowId
     * @param orgId
     * @param compId
     * @param action
     * @param callback
     */
    public void invokeAction(String flowId,String orgId,String compId,FlowChatAction action,InvokeCallback callback){
        Invoke invoke = new Invoke(GXClient.getInstance());
        JSONObject jsonObject;
        // Without launch options the payload is {"id": flowId}. Options are parsed as a JSON
        // object and sent as they are, for example {"id":"7","step":2}. Text that is not valid
        // JSON falls back to the id-only payload.
        if(TextUtils.isEmpty(action.getLaunchOptions())){
             jsonObject = InvokeUtil.toJsonObject("id", flowId);//没有启动参数就传id
        }else{
            try {
                jsonObject = new JSONObject(action.getLaunchOptions());
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = InvokeUtil.toJsonObject("id", flowId);
            }
        }
        invoke.getEntCommandCall(orgId, compId).jsonInvoke(action.getPluginId(), action.getBeanName(), action.getMethod(), jsonObject, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // The reply's content is discarded, and success is reported with null.
                callback.onSuccess(null);
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * plugin-消息-获取会话显示信息
     *
     * @param pluginId  插件id
     * @param flowId    流程id
     * @param orgId     组织引用id
     * @param compId    组件id
     * @param invokeCallback  回调
     */
    public void getFlowChatInfo(String pluginId, String flowId, String orgId, String compId, InvokeCallback<GXFlowChatInfo> invokeCallback) {
        Invoke invoke = new Invoke(GXClient.getInstance());
        // The method name comes from the GXCmdUrl.getFlowChatInfo enum constant. The payload
        // carries the flow id and the current user id, which may be null when no user info is
        // present.
        invoke.getEntCommandCall(orgId, compId).jsonInvoke(pluginId, BEAN_NAME, GXCmdUrl.getFlowChatInfo.name(),
                InvokeUtil.toJsonObject("id", flowId,"userId",gxClient.getUserInfoManager().getUserId()), new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            // A reply without "success" throws JSONException, which the catch
                            // below turns into onError.
                            boolean success = ret.getBoolean("success");
                            if (success) {
                                // When success is true but "messages" is absent, neither callback
                                // is invoked.
                                if (ret.has("messages")) {
                                    final JSONObject messages = ret.getJSONObject("messages");
                                    // "actions" and "displayFields" are required. If either is
                                    // missing, getJSONArray throws and the caller gets onError.
                                    JSONArray actionJsons = messages.getJSONArray("actions");
                                    JSONArray fieldJsons = messages.getJSONArray("displayFields");
                                    Boolean isClosed = InvokeUtil.getBoolean(messages, "isClosed");
                                    GXFlowChatInfo cusChatInfo = new GXFlowChatInfo(isClosed);
                                    cusChatInfo.setTitle(InvokeUtil.getString(messages,"subject"));
                                    cusChatInfo.setFlowType(InvokeUtil.getString(messages,"flowType"));
                                    cusChatInfo.setPluginId(InvokeUtil.getString(messages,"pluginId"));
                                    // true is passed as the fallback argument for "isAllowChat".
                                    cusChatInfo.setAllowChat(InvokeUtil.getBoolean(messages,"isAllowChat",true));
                                    // customViewDef is set only when the key is present.
                                    if(messages.has("customViewDef"))
                                        cusChatInfo.setCustomViewDef(messages.getString("customViewDef"));
                                    cusChatInfo.setFields(fieldJsons);
                                    cusChatInfo.setActions(actionJsons);
                                    invokeCallback.onSuccess(cusChatInfo);
                                }
                            } else {
                                // The server's "errors" string becomes the message of the
                                // exception that is passed on.
                                invokeCallback.onError(new Exception(ret.getString("errors")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            invokeCallback.onError(e);
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable exception) {
                        invokeCallback.onError(exception);
                    }
                });
    }
}
