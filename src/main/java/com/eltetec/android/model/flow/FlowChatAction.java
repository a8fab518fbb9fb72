/*
 * Serializable bean for one action on a flow chat message: its _id, a FlowActionIcon, a display
 * name, a bean name and method, a url, plugin and instance ids, launch options, a confirmation
 * message, a FlowChatActionType and an allowConfirm switch. Accessors only copy values in and out.
 * No combination of fields is checked, so, for example, type may be set while url, beanName and
 * pluginId are all null.
 */
package com.eltetec.android.model.flow;

import java.io.Serializable;

/**
 * 流程聊天中的一个操作按钮，由 GXFlowChatInfo.setActions 从服务端 JSON 生成
 */
public class FlowChatAction implements Serializable {

    /**
     * The leading underscore is kept in the field and in get_id and set_id, so mapping by property
     * name must use _id.
     */
    private String _id;
    private FlowActionIcon actionIcon;
    private String actionName;
    private String beanName;
    private String method;
    private String url;
    private String pluginId;
    private String launchOptions;
    private String confirmMessage;
    private String instanceId;
    private FlowChatActionType type;
    /**
     * Primitive, so an action whose flag was never set reads false; confirmMessage is stored
     * separately, and nothing here requires it to be non-null when allowConfirm is true.
     */
    private boolean allowConfirm;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public FlowActionIcon getActionIcon() {
        return actionIcon;
    }

    public void setActionIcon(FlowActionIcon actionIcon) {
        this.actionIcon = actionIcon;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getLaunchOptions() {
        return launchOptions;
    }

    public void setLaunchOptions(String launchOptions) {
        this.launchOptions = launchOptions;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public FlowChatActionType getType() {
        return type;
    }

    public void setType(FlowChatActionType type) {
        this.type = type;
    }

    public boolean isAllowConfirm() {
        return allowConfirm;
    }

    public void setAllowConfirm(boolean allowConfirm) {
        this.allowConfirm = allowConfirm;
    }
}
