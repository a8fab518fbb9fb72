/*
 * Finds the group a workflow belongs to. It locates the properties row of the flow's creation
 * message, loads that message's content, and reads the group id and name attributes. One shared
 * instance is created lazily under the class lock. findInterGroup logs persistence errors and
 * returns null, so an error looks the same to callers as a flow with no group.
 */
package com.eltetec.base.service;

import android.text.TextUtils;

import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.conversation.InterGroup;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImMessageContent;
import com.eltetec.base.db.entity.GXImMessageProperties;
import com.eltetec.base.message.MessageAttribute;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.packets.Message;

import java.util.List;

/**
 * 流程与其所属组。流程创建消息（业务类型 4）在属性 34、35 中带有组 id 和组名，
 * 按流程 id 和组件 id 找到该消息即可得到流程所属的组。
 */
public class GXWorkFlowService {

    /**
     * 流程创建消息的业务类型
     */
    private static final int BUSINESS_TYPE_FLOW_INIT = 4;

    /**
     * A single shared instance, created by getInstance.
     */
    private static GXWorkFlowService instance;

    private GXService gxService;

    private GXWorkFlowService(GXService gxService) {
        this.gxService = gxService;
    }

    /**
     * Only the first call's gxService is kept, like GXFileService.
     */
    public synchronized static GXWorkFlowService getInstance(GXService gxService) {
        if (instance == null) {
            instance = new GXWorkFlowService(gxService);
        }
        return instance;
    }

    /**
     * 流程所属的组；没有该流程的创建消息或消息中没有组 id 时返回 null
     */
    public InterGroup findInterGroup(String flowId, String flowCompId) {
        try {
            // Selects by owner id, owner component id and the creation business type. Only the
            // first returned row is used.
            List<GXImMessageProperties> list = gxService.getEntityService().query(GXImMessageProperties.class,
                    QueryWhereUtil.toWhereClause(GXImMessageProperties.OWN_ID, GXImMessageProperties.OWN_CMP_ID,
                            GXImMessageProperties.BUSI_TYPE),
                    new Object[]{flowId, flowCompId, BUSINESS_TYPE_FLOW_INIT}, null);
            if (list == null || list.isEmpty()) {
                return null;
            }
            // The message content is stored under the same id as its properties row.
            GXImMessageContent content = gxService.getEntityService().get(GXImMessageContent.class, list.get(0).getId());
            if (content == null) {
                return null;
            }
            Message message = content.getMessage();
            String groupId = message.getStringAttribute(MessageAttribute.ATTR_PROCESS_INIT_GROUP_ID);
            // An empty group id means no group. The group name is passed on as read, even when
            // null.
            if (TextUtils.isEmpty(groupId)) {
                return null;
            }
            return new InterGroup(groupId, message.getStringAttribute(MessageAttribute.ATTR_PROCESS_INIT_GROUP_NAME));
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
            return null;
        }
    }
}
