package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;
import java.util.Date;

/**
 * 待办通知（通知类型 91），按通知 id 存储；点击会话列表中的待办时据此打开 H5 页面。
 */
@Entity(table = GXTodoNotificationEntity.TABLE_NAME)
public class GXTodoNotificationEntity implements Serializable {

    public final static String TABLE_NAME = "GX_TODO_NOTIFICATION";

    /**
     * Column-name constants, each used by one annotation below. Changing a value changes which
     * column the property is stored in.
     */
    public final static String NOTIFICATION_ID = "NOTIFICATION_ID";
    public final static String ALTER_TYPE = "ALTER_TYPE";
    public final static String TITLE = "TITLE";
    public final static String CONTENT = "CONTENT";
    public final static String ORG_ID = "ORG_ID";
    public final static String INSTANCE_ID = "INSTANCE_ID";
    public final static String PLUGIN_ID = "PLUGIN_ID";
    public final static String URL = "URL";
    public final static String INIT_PARAM = "INIT_PARAM";
    public final static String AUTO_URL = "AUTO_URL";
    public final static String AUTO_INIT_PARAM = "AUTO_INIT_PARAM";
    public final static String SEND_TIME = "SEND_TIME";

    private String notificationId;
    /**
     * This is a boxed Integer, so an absent type stays null. Unboxing it, for example comparing it
     * with an int 1, throws when it is null.
     */
    private Integer alterType;  //1 时收到后直接打开 autoUrl 页面
    private String title;
    private String content;
    private String orgId;
    private String instanceId;
    private String pluginId;
    private String url;
    private String initParam;  //打开 url 时的 launchOptions
    private String autoUrl;
    private String autoInitParam;
    /**
     * This field is a java.util.Date rather than the long millisecond value used elsewhere, so the
     * entity layer must be able to map a Date column.
     */
    private Date sendTime;  //服务器发送时间

    public GXTodoNotificationEntity() {
    }

    /**
     * The notification id is the primary key. A lookup by this id returns at most one row.
     */
    @Id(NOTIFICATION_ID)
    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Nullable, unlike the int fields of other entities, so callers must check for null before
     * treating the value as a number.
     */
    @Column(ALTER_TYPE)
    public Integer getAlterType() {
        return alterType;
    }

    public void setAlterType(Integer alterType) {
        this.alterType = alterType;
    }

    @Column(TITLE)
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Column(CONTENT)
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Column(ORG_ID)
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Column(INSTANCE_ID)
    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    @Column(PLUGIN_ID)
    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    @Column(URL)
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The url/initParam pair and the autoUrl/autoInitParam pair are stored separately, so each URL
     * keeps its own parameters.
     */
    @Column(INIT_PARAM)
    public String getInitParam() {
        return initParam;
    }

    public void setInitParam(String initParam) {
        this.initParam = initParam;
    }

    @Column(AUTO_URL)
    public String getAutoUrl() {
        return autoUrl;
    }

    public void setAutoUrl(String autoUrl) {
        this.autoUrl = autoUrl;
    }

    @Column(AUTO_INIT_PARAM)
    public String getAutoInitParam() {
        return autoInitParam;
    }

    public void setAutoInitParam(String autoInitParam) {
        this.autoInitParam = autoInitParam;
    }

    @Column(SEND_TIME)
    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }
}
