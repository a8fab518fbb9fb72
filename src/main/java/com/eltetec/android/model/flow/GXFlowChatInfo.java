/*
 * Holds the parsed state of a flow chat: its title, display fields, actions, closed flag, plugin
 * id and chat flag. setFields and setActions append entries built from JSON arrays to lists
 * created with the object, so calling either method twice leaves duplicates. setActions uses
 * pluginId as the fallback for actions without their own, so setPluginId has to run first for that
 * fallback to apply. A JSON error is printed and ends the current loop, and entries added before
 * it are kept.
 */
package com.eltetec.android.model.flow;

import com.eltetec.base.utils.InvokeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GXFlowChatInfo implements Serializable {
    /**
     * Filled only by setFields; the getter hands out this same list, not a copy.
     */
    private List<FlowChatDisplayField> displayFields = new ArrayList<>();
    private String title;
    /**
     * Filled by setActions; action ids restart at FUNCTION_0 on each call, so two calls give
     * repeated ids.
     */
    private List<FlowChatAction> chatActions = new ArrayList<>();
    private String customViewDef;
    private boolean closed;//是否为结束状态 true为已结束 false为未结束
    private String flowType;
    private String pluginId;//插件ID
    private boolean isAllowChat;//是否允许审批任务单聊

    public GXFlowChatInfo(boolean closed) {
        this.closed = closed;
    }

    public List<FlowChatDisplayField> getDisplayFields() {
        return displayFields;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<FlowChatAction> getChatActions() {
        return chatActions;
    }

    /**
     * A null array is ignored. Elements missing either name or value are skipped. A non-object
     * element throws inside the loop, which stops it and keeps the fields added so far.
     */
    public void setFields(JSONArray arr) {
        if (arr == null) {
            return;
        }
        try {
            JSONObject jsonObject;
            for (int i = 0; i < arr.length(); i++) {
                jsonObject = arr.getJSONObject(i);
                if (jsonObject.has("name") && jsonObject.has("value")) {
                    getDisplayFields().add(new FlowChatDisplayField(jsonObject.getString("name"), jsonObject.getString("value")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one FlowChatAction per array element. Each absent string key becomes an empty string,
     * except pluginId, which falls back to this object's value, and instanceId, which stays null.
     */
    public void setActions(JSONArray arr) {
        if (arr == null) {
            return;
        }
        try {
            JSONObject jsonObject;
            FlowChatAction action;

            for (int i = 0; i < arr.length(); i++) {
                jsonObject = arr.getJSONObject(i);
                action = new FlowChatAction();
                // The id is the position in this array; for example, the third element gets
                // FUNCTION_2.
                action.set_id("FUNCTION_" +i);
                FlowActionIcon actionIcon = FlowActionIcon.Handle;

                // A missing actionIcon key throws JSONException, and a name that is not an exact,
                // case-sensitive FlowActionIcon constant throws IllegalArgumentException. Catching
                // Exception covers both, so either case leaves Handle.
                try {
                    actionIcon = FlowActionIcon.valueOf(jsonObject.getString("actionIcon"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                action.setActionIcon(actionIcon);

                action.setActionName(jsonObject.has("actionName") ? jsonObject.getString("actionName") : "");
                action.setBeanName(jsonObject.has("beanName") ? jsonObject.getString("beanName") : "");
                action.setMethod(jsonObject.has("method") ? jsonObject.getString("method") : "");
                action.setUrl(jsonObject.has("url") ? jsonObject.getString("url") : "");
                // Without its own pluginId the action takes this object's, which is null if
                // setPluginId has not been called.
                action.setPluginId(jsonObject.has("pluginId") ? jsonObject.getString("pluginId") : getPluginId());
                // An action with no type, or with a type name that is not a FlowChatActionType,
                // gets null.
                try {
                    action.setType(jsonObject.has("type") ? FlowChatActionType.valueOf(jsonObject.getString("type")) : null);
                } catch (IllegalArgumentException e) {
                    action.setType(null);
                }
                // A View action without launchOptions drops to the last branch and gets an empty
                // string.
                if(FlowChatActionType.View == action.getType() && jsonObject.has("launchOptions")) {
                    // 将 beanName/methodName 写入 launchOptions.arguments 后再序列化
                    JSONObject newLaunchOptions = InvokeUtil.getJSONObject(InvokeUtil.getJSONObject(jsonObject, "launchOptions"),"arguments");
                    if(newLaunchOptions != null){
                        newLaunchOptions.put("beanName",action.getBeanName());
                        newLaunchOptions.put("methodName",action.getMethod());
                    }
                    action.setLaunchOptions(jsonObject.has("launchOptions") ? jsonObject.getString("launchOptions") : "");
                }else if(FlowChatActionType.Call == action.getType()){
                    JSONObject launchOptions = InvokeUtil.getJSONObject(jsonObject, "launchOptions");
                    if(launchOptions != null){
                        JSONObject arguments = InvokeUtil.getJSONObject(launchOptions, "arguments");
                        action.setLaunchOptions(arguments == null ? "" : arguments.toString());
                    }
                }else {
                    // Reached by actions with a null type, and by View actions without
                    // launchOptions, which therefore get an empty string.
                    action.setLaunchOptions(jsonObject.has("launchOptions") ? jsonObject.getString("launchOptions") : "");
                }

                // A missing allowConfirm means no confirmation is asked for.
                action.setAllowConfirm(jsonObject.has("allowConfirm") ? jsonObject.getBoolean("allowConfirm") : false);
                action.setConfirmMessage(jsonObject.has("confirmMessage") ? jsonObject.getString("confirmMessage") : "");
                action.setInstanceId(jsonObject.has("instanceId") ? jsonObject.getString("instanceId") :null);

                getChatActions().add(action);
            }
        } catch (JSONException e) {
            // Any JSONException, including one from put above, ends the loop; actions already
            // added stay in the list.
            e.printStackTrace();
        }
    }

    public String getCustomViewDef() {
        return customViewDef;
    }

    public void setCustomViewDef(String customViewDef) {
        this.customViewDef = customViewDef;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public boolean isAllowChat() {
        return isAllowChat;
    }

    public void setAllowChat(boolean allowChat) {
        isAllowChat = allowChat;
    }
}
