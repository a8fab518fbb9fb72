/*
 * Keeps group join requests as GXImNewGroup records through the entity service, converting them to
 * and from GXGroupApply. A record is identified by the pair of group id and user id. The where
 * clauses come from QueryWhereUtil over the column names, with values bound in the same order as
 * the columns. PersistException is printed and swallowed, so failed calls change nothing and
 * return null, 0 or an empty list.
 */
package com.eltetec.base.service;

import android.content.ContentValues;
import android.text.TextUtils;

import com.eltetec.android.enums.GXGroupApplyStatus;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImNewGroup;
import com.eltetec.base.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GXGroupApplyService {
    private GXService gxService;

    public GXGroupApplyService(GXService gxService) {
        this.gxService = gxService;
    }

    /**
     * 保存一条gx群聊请求
     */
    public void saveGroupApply(GXGroupApply groupApply) {
        if (groupApply != null) {
            try {
                gxService.getEntityService().persist(apply2ImGroup(groupApply));
            } catch (PersistException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取想要的群聊请求
     */
    public GXGroupApply getGXGroupApply(String groupId, String userId) {
        // Only userId is tested for null; groupId goes into the query as given. Returns null when
        // nothing matches or the lookup throws.
        if (userId != null) {
            try {
                GXImNewGroup imNewGroup = gxService.getEntityService().get(GXImNewGroup.class, QueryWhereUtil.toWhereClause(
                        new String[]{"GROUP_ID", "USER_ID"}), new Object[]{groupId, userId});
                if (imNewGroup != null) {
                    return imNewGroup.toGXGroupApply();
                }
            } catch (PersistException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 删除指定id的群聊请求
     */
    public void deleteGroupApply(String groupId, String userId) {
        // Both ids are required; if either is null, nothing is deleted.
        if (groupId != null && userId != null) {
            try {
                gxService.getEntityService().delete(GXImNewGroup.class, QueryWhereUtil.toWhereClause(
                        new String[]{"GROUP_ID", "USER_ID"}), new Object[]{groupId, userId});
            } catch (PersistException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新群聊请求状态信息
     */
    public void updateGroupApply(GXGroupApply groupApply) {
        if (groupApply != null) {
            try {
                // Inserts the request when no record matches the group and user pair; otherwise
                // updates only the columns collected below.
                GXImNewGroup imNewGroup = gxService.getEntityService().get(GXImNewGroup.class, QueryWhereUtil.toWhereClause(
                        new String[]{"GROUP_ID", "USER_ID"}), new Object[]{groupApply.getGroupId(), groupApply.getUserId()});
                if (imNewGroup == null) saveGroupApply(groupApply);
                else {
                    // The stored user name overwrites the incoming one, so USER_NAME is written
                    // back unchanged and the caller's name is dropped; this also modifies the
                    // caller's object.
                    groupApply.setUserName(imNewGroup.getUserName());
                    ContentValues values = new ContentValues();
                    // Empty strings and null enums are left out of the values so they do not blank
                    // stored columns.
                    if (!TextUtils.isEmpty(groupApply.getUserName())) {
                        values.put("USER_NAME", groupApply.getUserName());
                    }
                    if (!TextUtils.isEmpty(groupApply.getUserId())) {
                        values.put("USER_ID", groupApply.getUserId());
                    }
                    if (!TextUtils.isEmpty(groupApply.getRemark())) {
                        values.put("APPLY_REMARK", groupApply.getRemark());
                    }
                    if (groupApply.getApplyStatus() != null) {
                        values.put("APPLY_STATUS", groupApply.getApplyStatus().name());
                    }
                    if (groupApply.getApplyType() != null) {
                        values.put("APPLY_TYPE", groupApply.getApplyType().name());
                    }
                    if (!TextUtils.isEmpty(groupApply.getGroupName())) {
                        values.put("GROUP_NAME", groupApply.getGroupName());
                    }
                    // UN_READ is written on every update, since a boolean has no empty case to
                    // skip.
                    values.put("UN_READ", groupApply.isUnread());
                    gxService.getEntityService().update(GXImNewGroup.class, values, QueryWhereUtil.toWhereClause(
                            new String[]{"GROUP_ID", "USER_ID"}), new Object[]{groupApply.getGroupId(), groupApply.getUserId()});
                }
            } catch (PersistException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新群聊请求为已读状态
     */
    public void updateGroupApply(String groupId) {
        // Marks every request of the group as read and HANDLED, whatever its user; the logged
        // count is the number of rows changed.
        ContentValues values = new ContentValues();
        values.put("UN_READ", false);
        values.put("APPLY_STATUS", GXGroupApplyStatus.HANDLED.name());
        try {
            long count = gxService.getEntityService().update(GXImNewGroup.class, values,
                    QueryWhereUtil.toWhereClause(new String[]{"GROUP_ID"}), new Object[]{groupId});
            LoggerUtil.d("updateGroupApply: count = " + count);
        } catch (PersistException e) {
            e.printStackTrace();
            LoggerUtil.d("updateGroupApply failed");
        }
    }

    /**
     * Counts records with UN_READ equal to 1, whatever their status.
     */
    public int findUnreadMsg() {
        int unreadMsg = 0;
        try {
            unreadMsg = gxService.getEntityService().count(GXImNewGroup.class,
                    QueryWhereUtil.toWhereClause(new String[]{"UN_READ"}), new Object[]{1});
        } catch (PersistException e) {
            e.printStackTrace();
            LoggerUtil.e(e.getMessage());
        }
        return unreadMsg;
    }

    /**
     * 查询所有请求信息
     */
    public List<GXGroupApply> findAllGroupApply() {
        List<GXGroupApply> groupApplyList = new ArrayList<>();
        try {
            // Reads all stored group requests with no query arguments and converts each one; the
            // returned list is a new ArrayList.
            List<GXImNewGroup> imNewGroups = Collections.unmodifiableList(gxService.getEntityService().query(
                    GXImNewGroup.class, null, null, null));
            for (GXImNewGroup gxImNewGroup : imNewGroups) {
                groupApplyList.add(gxImNewGroup.toGXGroupApply());
            }
        } catch (PersistException e) {
            e.printStackTrace();
            LoggerUtil.e(e.getMessage());
        }
        return groupApplyList;
    }

    /**
     * 清楚所有申请信息
     */
    public void clearAllGroupApply() {
        try {
            // Deletes every stored group request.
            gxService.getEntityService().delete(GXImNewGroup.class);
        } catch (PersistException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将gx群聊请求转为im gx 群聊请求
     */
    private GXImNewGroup apply2ImGroup(GXGroupApply gxGroupApply) {
        // Copies field by field; remark maps to applyRemark, applyStatus to status and applyType
        // to type.
        if (gxGroupApply == null) {
            return null;
        }
        GXImNewGroup imNewGroup = new GXImNewGroup();
        imNewGroup.setUserName(gxGroupApply.getUserName());
        imNewGroup.setUserId(gxGroupApply.getUserId());
        imNewGroup.setApplyRemark(gxGroupApply.getRemark());
        imNewGroup.setStatus(gxGroupApply.getApplyStatus());
        imNewGroup.setType(gxGroupApply.getApplyType());
        imNewGroup.setGroupId(gxGroupApply.getGroupId());
        imNewGroup.setGroupName(gxGroupApply.getGroupName());
        imNewGroup.setUnread(gxGroupApply.isUnread());
        return imNewGroup;
    }

}
