/*
 * Keeps friend requests as GXImNewFriend records through the entity service, converting them to
 * and from GXFriendApply. Single records are addressed by user id. The bulk read also checks each
 * requester against the contact service and marks those already in contacts as BEEN_FRIENDS.
 * PersistException is printed and swallowed, so callers get no change, null, 0 or an empty list
 * instead of an error.
 */
package com.eltetec.base.service;

import android.content.ContentValues;

import com.eltetec.android.enums.GXFriendApplyStatus;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImNewFriend;
import com.eltetec.base.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GXFriendsApplyService {

    private GXService gxService;

    public GXFriendsApplyService(GXService gxService) {
        this.gxService = gxService;
    }

    /**
     * 保存一条gx好友请求
     */
    public void saveFriendsApply(GXFriendApply friendApply) {
        // A null request is ignored.
        if (friendApply != null) {
            try {
                gxService.getEntityService().persist(friendApply2ImFriend(friendApply));
            } catch (PersistException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取想要的好友请求
     */
    public GXFriendApply getGXFriendApply(String userId) {
        // Returns null for a null id, when no record is stored, or when the lookup throws.
        if (userId != null) {
            try {
                GXImNewFriend imNewFriend = gxService.getEntityService().get(GXImNewFriend.class, userId);
                if (imNewFriend != null) {
                    return imNewFriend.toGXFriendApply();
                }
            } catch (PersistException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 删除指定id的好友请求
     */
    public void deleteFriendsApply(String userId) {
        if (userId != null) {
            try {
                gxService.getEntityService().delete(GXImNewFriend.class, userId);
            } catch (PersistException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新好友请求状态信息
     */
    public void updateFriendsApply(GXFriendApply friendApply) {
        if (friendApply != null) {
            try {
                // Inserts when no record exists for the user id; otherwise writes the whole
                // converted entity over the stored one.
                GXImNewFriend imNewFriend = gxService.getEntityService().get(GXImNewFriend.class, friendApply.getUserId());
                if (imNewFriend == null) saveFriendsApply(friendApply);
                else gxService.getEntityService().update(friendApply2ImFriend(friendApply));
            } catch (PersistException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新好友请求状态信息
     */
    public void updateFriendApply(String friendId) {
        // Marks every record whose USER_ID matches as read and BEEN_FRIENDS; the logged count is
        // the number of rows changed.
        ContentValues values = new ContentValues();
        values.put("UN_READ", false);
        values.put("APPLY_STATUS", GXFriendApplyStatus.BEEN_FRIENDS.name());
        try {
            long count = gxService.getEntityService().update(GXImNewFriend.class, values,
                    QueryWhereUtil.toWhereClause(new String[]{"USER_ID"}), new Object[]{friendId});
            LoggerUtil.d("updateFriendApply: count = " + count);
        } catch (PersistException e) {
            e.printStackTrace();
            LoggerUtil.d("updateGroupApply failed");
        }
    }

    /**
     * 查询未读请求的信息数
     */
    public int findUnreadMsg() {
        int unreadMsg = 0;
        try {
            // Counts only records that are both unread and still SUSPENDING, with the two values
            // bound to the columns in the listed order.
            unreadMsg = gxService.getEntityService().count(GXImNewFriend.class,
                    QueryWhereUtil.toWhereClause(new String[]{"UN_READ", "APPLY_STATUS"}),
                    new Object[]{1, GXFriendApplyStatus.SUSPENDING});
        } catch (PersistException e) {
            e.printStackTrace();
            LoggerUtil.e(e.getMessage());
        }
        return unreadMsg;
    }

    /**
     * 查询所有请求信息 and 更新已经是好友关系的申请状态
     */
    public List<GXFriendApply> findAllFriendsApply() {
        List<GXFriendApply> friendsApplyList = new ArrayList<>();
        try {
            List<GXImNewFriend> imNewFriends = Collections.unmodifiableList(gxService.getEntityService().query(
                    GXImNewFriend.class, null, null, null));
            for (GXImNewFriend gxImNewFriend : imNewFriends) {
                // Converted before the status update below, so a request moved to BEEN_FRIENDS
                // here still carries its old status and unread flag in the returned list; the
                // change shows on the next read.
                GXFriendApply gxFriendApply = gxImNewFriend.toGXFriendApply();
                // The status check skips records already marked, so they cause no write on each
                // call.
                if (isFriend(gxImNewFriend.getUserId()) && gxImNewFriend.getStatus() != GXFriendApplyStatus.BEEN_FRIENDS) {
                    //更新关系
                    updateFriendApply(gxFriendApply.getUserId());
                }
                friendsApplyList.add(gxFriendApply);
            }
        } catch (PersistException e) {
            e.printStackTrace();
            LoggerUtil.e(e.getMessage());
        }
        return friendsApplyList;
    }

    /**
     * 根据对方id判断是否已经是好友
     */
    private boolean isFriend(String userId) {
        // Any contact found for the id counts as an existing friendship.
        return gxService.getContactService().getContact(userId) != null;
    }

    /**
     * 清楚所有申请信息
     */
    public void clearAllFriendsApply() {
        try {
            // Deletes every stored friend request.
            gxService.getEntityService().delete(GXImNewFriend.class);
        } catch (PersistException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将gx好友请求转为im gx 好友请求
     */
    private GXImNewFriend friendApply2ImFriend(GXFriendApply friendApply) {
        // Field names differ between the two types: remark maps to applyRemark, applyStatus to
        // status and applyType to type.
        if (friendApply == null) {
            return null;
        }
        GXImNewFriend imNewFriend = new GXImNewFriend();
        imNewFriend.setUserName(friendApply.getUserName());
        imNewFriend.setUserId(friendApply.getUserId());
        imNewFriend.setApplyRemark(friendApply.getRemark());
        imNewFriend.setStatus(friendApply.getApplyStatus());
        imNewFriend.setType(friendApply.getApplyType());
        imNewFriend.setSourceType(friendApply.getSourceType());
        imNewFriend.setAddInfo(friendApply.getAddInfo());
        imNewFriend.setUnread(friendApply.isUnread());
        return imNewFriend;
    }
}
