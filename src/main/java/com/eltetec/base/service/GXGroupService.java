/*
 * Keeps the local database copy of IM groups and their members in line with server notifications
 * and answers queries about them. All reads and writes go through the entity service of the
 * GXService given to the constructor. Groups and members are mostly marked unavailable rather than
 * deleted, and most queries filter on AVAILABLE = 1; deleteOrgGroups is the one place that issues
 * real DELETE statements. Methods that change rows call fireGroupChange, which posts to the main
 * looper so registered GXGroupListener instances get onGroupsChanged on the UI thread. The
 * groupIds field caches available group IDs and is filled lazily or by the update methods.
 */
package com.eltetec.base.service;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.eltetec.android.enums.GXGroupMemberRole;
import com.eltetec.android.enums.GXGroupType;
import com.eltetec.android.listener.GXGroupListener;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.GXEntityService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImGroup;
import com.eltetec.base.db.entity.GXImGroupMember;
import com.eltetec.base.db.entity.GXImGroupMemberId;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.constant.GroupType;
import com.eltetec.im.protocol.constant.nenum.GroupMemberRole;
import com.eltetec.im.protocol.dto.notifyinfo.GroupAddInfo;
import com.eltetec.im.protocol.dto.notifyinfo.GroupMemberInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IM 群组信息
 * 
 */
public class GXGroupService {

    /** 群组会话窗口的聊天组件ID. */
    public static final String COMP_ID_GROUP_CHAT = "groupchat."; //$NON-NLS-1$
    
    /**
     * Cached IDs of available groups, null until first filled. getGroupIds hands out this list
     * object itself, so in-place refills by updateGroupIds show through to holders, but
     * updateGroups may replace it with a different list.
     */
    private List<String> groupIds;

    private GXService gxService;
    /**
     * Listeners notified by fireGroupChange; their callback runs later on the main thread, not on
     * the caller's thread.
     */
    private GXEventListenerList<GXGroupListener> listeners = new GXEventListenerList<GXGroupListener>();

    public GXGroupService(GXService gxService) {
        this.gxService = gxService;
    }

    /**
     * 添加组事件监听器.
     * 
     * @param listener
     *            the listener
     */
    public void addGroupListener(GXGroupListener listener) {
        listeners.addListener(listener);
    }

    /**
     * 移除组事件监听器.
     * 
     * @param listener
     *            the listener
     */
    public void removeGroupListener(GXGroupListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * 获取组事件监听器列表.
     * 
     * @return 组事件监听器列表
     */
    public GXEventListenerList<GXGroupListener> getListeners() {
        return listeners;
    }
    
    /**
     * 获得有效群组 ID 列表的引用(初始化).
     * 
     * @return the  ID 列表的引用(初始化)
     */
    public List<String> getGroupIds() {
    	// First access loads the IDs from the database; afterwards the cached list is returned
    	// without a query.
    	if(groupIds == null){
    		updateGroupIds();
    	}
        return groupIds;
    }
    
    /**
     * 更新有效群组 ID 列表的引用.
     */
    public void updateGroups(List<String> newGroupIds) {
        // Starting from an empty list makes the removal loop below do nothing on the first call
        // instead of failing on null.
        if (groupIds == null) {
            groupIds = new ArrayList<String>();
        }
        if(newGroupIds != null){
        	// Each cached ID missing from the new list is marked unavailable through removeGroup,
        	// and each such call fires its own change event. For example, cached [a, b] with new
        	// [b, c] marks only a unavailable; c gets no database row here.
        	for (String groupId : groupIds) {
				if(!newGroupIds.contains(groupId)){
					removeGroup(groupId);
				}
			}
        	// The caller's list becomes the cache itself, not a copy, so later edits by the caller
        	// show up in getGroupIds.
        	groupIds = newGroupIds;
        }else{
        	// A null argument means reload the IDs from the database instead.
        	updateGroupIds();
        }
    }
    
    /**
     * 更新有效群组 ID 列表.(全量查询)
     */
    public void updateGroupIds() {
        try {
        	if (groupIds == null) {
        		groupIds = new ArrayList<String>();
        	}
            GXEntityService entityService = gxService
                    .getEntityService();
            // Loads every available group, with no ordering, before the cache is touched.
            List<GXImGroup> groupList = Collections.unmodifiableList(entityService.query(GXImGroup.class, 
            		QueryWhereUtil.toWhereClause("AVAILABLE"),
                    new Object[]{Integer.valueOf(1)}, 
                    null));
            // Clearing happens only after the query returned, so a PersistException leaves the
            // previous IDs in place.
            groupIds.clear();
            for (GXImGroup group : groupList) {
            	// Null rows and rows without an ID are skipped rather than stored as null entries.
            	if(group != null && group.getId() != null){
            		groupIds.add(group.getId());
            	}
			}
        } catch (PersistException e) {
        	LoggerUtil.e(e.getMessage(), e);
        }
    }
    
    /**
     * 查找有效的所以类型群组.
     */
    public List<GXImGroup> findValidGroups() {
        try {
            GXEntityService entityService = gxService
                    .getEntityService();
            // Same AVAILABLE = 1 filter as updateGroupIds, ordered by TYPE ascending; the caller
            // gets a read-only view.
            return Collections.unmodifiableList(entityService.query(GXImGroup.class, 
            		QueryWhereUtil.toWhereClause("AVAILABLE"), 
                    new Object[]{Integer.valueOf(1)}, 
                    "TYPE ASC "));
        } catch (PersistException e) {
        }
		// A PersistException yields an empty read-only list with nothing logged, so callers see
		// failure the same way as having no groups.
		return Collections.unmodifiableList(new ArrayList<GXImGroup>(0));
    }
    
    /**
     * 查找有效的群组(D 类型).
     */
    public List<GXImGroup> findValidDeptGroups() {
        try {
        	GXEntityService entityService = gxService
                    .getEntityService();
            // Filters on both AVAILABLE = 1 and TYPE = D; the ordering clause is kept from
            // findValidGroups.
            return Collections.unmodifiableList(entityService.query(GXImGroup.class, 
            		QueryWhereUtil.toWhereClause("AVAILABLE", "TYPE"), 
                    new Object[]{Integer.valueOf(1), "D"}, 
                    "TYPE ASC "));
        } catch (PersistException e) {
        }
		return Collections.unmodifiableList(new ArrayList<GXImGroup>(0));
    }
    
    /**
     * 根据名称有效的群组.
     */
    public GXImGroup findValidDeptGroupByName(final String name) {
        try {
        	GXEntityService entityService = gxService
                    .getEntityService();
            
            // Matches an available D group whose GROUP_NAME equals the given name; the result is
            // null when nothing matches or the query fails.
            return entityService.get(GXImGroup.class, 
            		QueryWhereUtil.toWhereClause("AVAILABLE", "TYPE", "GROUP_NAME"), 
                    new Object[]{Integer.valueOf(1), "D", name});
        } catch (PersistException e) {
        	LoggerUtil.e(e.getMessage());
        }
		return null;
    }
    
    /**
     * 根据群组ID查找所有有效的群组成员.
     */
    public List<GXImGroupMember> findAvailabledGroupMember(String groupId) {
    	try {
    		GXEntityService entityService = gxService
    				.getEntityService();
    		// Available members of one group as a read-only view; on failure the error message is
    		// logged and an empty read-only list returned.
    		return Collections.unmodifiableList(entityService.query(GXImGroupMember.class, 
    				QueryWhereUtil.toWhereClause("AVAILABLE", "GROUP_ID"), 
    				new Object[]{Integer.valueOf(1), groupId}, null));
    	} catch (PersistException e) {
    		LoggerUtil.e(e.getMessage());
    	}
    	return Collections.unmodifiableList(new ArrayList<GXImGroupMember>(0));
    }
    
    /**
     * Looks the member up by the composite key of group ID and member ID; any exception is logged
     * and turns into null.
     */
    public GXImGroupMember getGroupMember(String groupId, String memberId) {
    	GXImGroupMember groupMemb = null;
    	try {
    		groupMemb = gxService.getEntityService().get(GXImGroupMember.class, 
    				new GXImGroupMemberId(groupId, memberId));
    	} catch (Exception e) {
    		LoggerUtil.e(e.getMessage());
    	}
    	return groupMemb;
    }
    
    /**
     * Display name rule: the member's group remark when it is non-empty, otherwise the member ID.
     * For example, a stored row with an empty remark for member u1 gives u1, as do a missing row
     * and a failed lookup.
     */
    public String getGroupMemberShowName(String groupId, String memberId) {
    	try {
    		GXImGroupMember groupMemb = gxService.getEntityService().get(GXImGroupMember.class, 
    				new GXImGroupMemberId(groupId, memberId));
    		if (groupMemb == null) {
    			return memberId;
    		} else {
    			if (!TextUtils.isEmpty(groupMemb.getGroupRemark())) {
    				return groupMemb.getGroupRemark();
    			}
    		}
    	} catch (Exception e) {
    		LoggerUtil.e(e.getMessage());
    	}
    	return memberId;
    }
    
    /**
     * Same rule for an already loaded member, but with the empty string as fallback for a null
     * member or an empty remark.
     */
    public String getGroupMemberShowName(GXImGroupMember groupMemb) {
    	try {
    		if (groupMemb == null) {
    			return "";
    		} else {
    			if (!TextUtils.isEmpty(groupMemb.getGroupRemark())) {
    				return groupMemb.getGroupRemark();
    			}
    		}
    	} catch (Exception e) {
    		LoggerUtil.e(e.getMessage());
    	}
    	return "";
    }
    
    /**
     * 是否有权限修改群信息
     * @param groupId
     * @return
     */
    public boolean hasEditGroupPermission(String groupId) {
    	// The current user lookup is outside any try, so a failure there reaches the caller; the
    	// two role checks themselves return false on error.
    	String curUser = gxService.getUserService().getUserInfo().getUserId();
    	if (isGroupAdmin(groupId, curUser)) {
    		return true;
    	}
    	if (isGroupCreator(groupId, curUser)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * 判断当前用户是否是群的创建者
     * @param groupId
     * @return
     */
    public boolean isGroupCreator(String groupId, String userId) {
    	try {
    		// Compares against the first CREATOR found among available members; a group with no
    		// such member gives false.
    		GXImGroupMember groupMember = getGroupCreator(groupId);
    		if (groupMember != null && !TextUtils.isEmpty(groupMember.getMemberId()) && 
    				groupMember.getMemberId().equals(userId)) {
    			return true;
    		}
    	} catch (Exception e) {
    		LoggerUtil.e(e.getMessage());
    	}
    	return false;
    }
    
    /**
     * 判断当前用户是否是群管理员
     * @param groupId
     * @return
     */
    public boolean isGroupAdmin(String groupId, String userId) {
    	try {
    		// Matches the user against every available ADMIN member, so a group may have several
    		// admins and any of them passes.
    		List<GXImGroupMember> groupMemberList = findGroupAdmins(groupId);
    		for (GXImGroupMember m : groupMemberList) {
    			if (!TextUtils.isEmpty(m.getMemberId()) && 
    					m.getMemberId().equals(userId)) {
    				return true;
    			}
    		}
    	} catch (Exception e) {
    		LoggerUtil.e(e.getMessage());
    	}
    	return false;
    }
    
    /**
     * 获取群所有成员列表
     * @param groupId
     * @return
     */
    public List<GXImGroupMember> findGroupMembers(String groupId) {
    	try {
    		GXEntityService entityService = gxService.getEntityService();
    		// Unlike findAvailabledGroupMember, the query result is returned without an
    		// unmodifiable wrapper, and failure gives a new mutable empty list; the filter is the
    		// same with the columns in the other order.
    		return entityService.query(GXImGroupMember.class, 
    				QueryWhereUtil.toWhereClause("GROUP_ID", "AVAILABLE"), 
    				new Object[]{groupId, Integer.valueOf(1)}, 
    				null);
    	} catch (PersistException e) {
    		LoggerUtil.e(e.getMessage());
    	}
    	return new ArrayList<GXImGroupMember>();
    }
    
    /**
     * 获得群组的创建人.
     * @param groupId
     * @return
     */
    public GXImGroupMember getGroupCreator(String groupId) {
    	// Returns the first CREATOR in query order, or null when the group has none or the query
    	// failed.
    	List<GXImGroupMember> groupMemberList = findGroupMembers(groupId);
    	for (GXImGroupMember member : groupMemberList) {
    		if (GXGroupMemberRole.CREATOR == member.getRole()) {
    			return member;
    		}
    	}
    	return null;
    }
    
    /**
     * 获取群的管理员列表
     * @param groupId
     * @return
     */
    public List<GXImGroupMember> findGroupAdmins(String groupId) {
    	// Collects every ADMIN member into a new list; members with any other role are left out.
    	List<GXImGroupMember> admins = new ArrayList<GXImGroupMember>();
    	List<GXImGroupMember> groupMemberList = findGroupMembers(groupId);
    	for (GXImGroupMember member : groupMemberList) {
    		if (GXGroupMemberRole.ADMIN == member.getRole()) {
    			admins.add(member);
    		}
    	}
    	return admins;
    }
    
    /**
     * 群组新增成员.
     * @param groupId
     * @param member
     * @throws PersistException 
     */
    public void groupAddMember(String groupId, final GroupMemberInfo member) throws PersistException {
    	// Inserts or revives one member row keyed by group ID and member ID, marking it available
    	// and copying role and org fields from the notification.
    	GXImGroupMember m = gxService.getEntityService().get(GXImGroupMember.class, 
				new GXImGroupMemberId(groupId, member.getMemberId()));
		if (m != null) {
			m.setId(new GXImGroupMemberId(groupId, member.getMemberId()));
    		m.setAvailable(true);
    		// Here the group remark is filled from the org name, as in the new-member branch
    		// below.
    		m.setGroupRemark(member.getOrgName());
    		m.setNickName(member.getRemarkName());
    		m.setRole(getGroupMemberRole(member.getRole()));
    		m.setOrgID(member.getOrgId());
    		m.setOrgName(member.getOrgName());
			gxService.getEntityService().update(m);
		}else{
			// Only for a new member is the group checked; an existing member row is updated even
			// if its group row is absent.
			GXImGroup group = gxService.getEntityService().get(GXImGroup.class, groupId);
			// A member of a group not stored locally is dropped: no row, no event, and any pending
			// apply is left alone.
			if (group == null) return;
			m = new GXImGroupMember();
			m.setId(new GXImGroupMemberId(groupId, member.getMemberId()));
			m.setAvailable(true);
			m.setGroupRemark(member.getOrgName());
			m.setNickName(member.getRemarkName());
			m.setRole(getGroupMemberRole(member.getRole()));
			m.setOrgID(member.getOrgId());
    		m.setOrgName(member.getOrgName());
			gxService.getEntityService().persist(m);
		}
		// Records the member as the group's admin or creator. Any exception here, such as the
		// group row being absent, is only printed, so the member change still stands and the event
		// still fires.
		try {
			GXImGroup group  = gxService.getEntityService().get(GXImGroup.class, groupId);
			if (GXGroupMemberRole.ADMIN == m.getRole()) {
				group.setAdminId(m.getMemberId());
			}
			if (GXGroupMemberRole.CREATOR == m.getRole()) {
				group.setCreatorId(m.getMemberId());
			}
			gxService.getEntityService().update(group);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fireGroupChange();
		// Runs after the event is posted; the member's pending join apply for this group is
		// removed.
		gxService.getGroupApplyService().deleteGroupApply(groupId, member.getMemberId());
    }

    /**
     * 更新群信息.
     * @param groupInfo
     * @throws PersistException 
     */
    public void updateGroupInfos(final GroupAddInfo groupInfo) throws PersistException {
    	// Updates an existing group's fields from a notification; members are not touched here.
    	GXImGroup group = gxService.getEntityService().get(GXImGroup.class, 
    			groupInfo.getGroupId());
    	// An unknown group ID is ignored without an event.
    	if (group == null) return;
    	
		String oldName = group.getName();
		group.setId(groupInfo.getGroupId());
		group.setGroupSize(groupInfo.getGroupSize());
		group.setName(groupInfo.getGroupName());
		group.setRemark(groupInfo.getGroupRemark());
		group.setType(getGroupType(groupInfo.getGroupType()));
		group.setJoinNeedAdminAllow(groupInfo.isJoinNeedAdminAllow());
		gxService.getEntityService().update(group);
		
		if (!oldName.equals(groupInfo.getGroupId()));
		// The change event is posted after every stored update of a known group.
		fireGroupChange();
    }
    
    /**
     * 转换群组类型(IM 群组类型转 DB 对象实体).
     * @param g
     * @return
     */
    public GXGroupType getGroupType(GroupType g) {
    	// Maps the protocol group type to the stored type; null or any unlisted value falls back
    	// to P.
    	if (g == GroupType.PERSON) {
			return GXGroupType.P;
		} else if (g == GroupType.ORG_GROUP) {
			return GXGroupType.E;
		} else if (g == GroupType.DEPT_GROUP) {
			return GXGroupType.D;
		} else if (g == GroupType.PLATFORM_GROUP) {
			return GXGroupType.M;
		} else {
			return GXGroupType.P;
		}
    }
    
    /**
     * 转换群组成员角色(IM 群组成员角色转 DB 对象实体).
     * @param g
     * @return
     */
    public GXGroupMemberRole getGroupMemberRole(GroupMemberRole g) {
    	// Maps the protocol member role; null or any other role becomes NORMAL.
    	if (g == GroupMemberRole.ADMIN) {
			return GXGroupMemberRole.ADMIN;
		} else if (g == GroupMemberRole.CREATOR) {
			return GXGroupMemberRole.CREATOR;
		} else {
			return GXGroupMemberRole.NORMAL;
		}
    }
    
    /**
     * 更新群成员昵称列表.
     * @param imNumber
     * @param nickName
     * @throws PersistException 
     */
    public void updateMemberNickName(String imNumber, String nickName) throws PersistException {
    	// Sets NICK_NAME on every member row with this member ID, across all groups and regardless
    	// of AVAILABLE.
    	ContentValues values = new ContentValues();
		values.put("NICK_NAME", nickName);
		GXEntityService entityService = gxService
				.getEntityService();
		// The event fires only when at least one row changed, so an unknown member ID stays
		// silent.
		if(entityService.update(GXImGroupMember.class, values, 
				QueryWhereUtil.toWhereClause("MEMBER_ID"), 
				new Object[]{imNumber}) > 0){
			fireGroupChange();
		}
    }
    
    /**
     * 群信息成员信息更新.
     * @param groupId
     * @param member
     * @throws PersistException 
     */
    public void updateGroupMemberInfo(String groupId, GroupMemberInfo member) throws PersistException{
    	// Member info changes reuse the add path, which updates the row in place when it already
    	// exists.
    	groupAddMember(groupId, member);
    }

    /**
     * 添加群.
     */
    public void addGroupsFromGroupInfo(GroupAddInfo[] groupAddInfos) {
        try {
            // Adds each group and refreshes its apply state in order; the first PersistException
            // stops the loop, leaving earlier groups stored.
            for (final GroupAddInfo groupInfo : groupAddInfos) {
                addGroup(groupInfo);
                gxService.getGroupApplyService().updateGroupApply(groupInfo.getGroupId());
            }
        } catch (PersistException e) {
        	LoggerUtil.e(e.getMessage(), e);
        }
        // Exactly one change event is posted per call, whether the loop finished or stopped early.
        fireGroupChange();
    }

    /**
     * 删除群.
     * @param groupId 群组ID
     * 
     */
    public void removeGroup(final String groupId) {
        try {
        	ContentValues values = new ContentValues();
    		// Soft delete: the group row stays with AVAILABLE false, and its member rows are not
    		// changed.
    		values.put("AVAILABLE", Boolean.valueOf(false));
    		GXEntityService entityService = gxService
    				.getEntityService();
    		entityService.update(GXImGroup.class, values, 
    				QueryWhereUtil.toWhereClause("GROUP_ID"), 
    				new Object[]{groupId});
    		
    		// Posted after the update returns, even if no row matched the ID.
    		fireGroupChange();
        } catch (PersistException e) {
        	LoggerUtil.e(e.getMessage(), e);
        }
    }
    
    /**
     * 群成员不可用.
     * @param groupId
     * @param memberId
     * 
     */
    public void setGroupMemberUnvailable(String groupId, 
    		String memberId) {
        try {
        	ContentValues values = new ContentValues();
    		values.put("AVAILABLE", Boolean.valueOf(false));
    		GXEntityService entityService = gxService
    				.getEntityService();
    		// The event fires only when a row was actually changed.
    		if(entityService.update(GXImGroupMember.class, values, 
    				QueryWhereUtil.toWhereClause("GROUP_ID", "MEMBER_ID"), 
    				new Object[]{groupId, memberId}) > 0){
    			fireGroupChange();
    		}
        } catch (PersistException e) {
        	LoggerUtil.e(e.getMessage(), e);
        }
        // Outside the try, so the pending apply is deleted even when the member update failed.
        gxService.getGroupApplyService().deleteGroupApply(groupId, memberId);
    }

    public void fireGroupChange() {
    	// 在主线程中通知监听器
    	Handler handlerMain = new Handler(Looper.getMainLooper()){
    		@Override
			public void handleMessage(Message msg) {
    			listeners.fireListener(new GXEventListenerList.ListenerCallable<GXGroupListener>() {
    				@Override
    				public void call(GXGroupListener listener) {
    					listener.onGroupsChanged();
    				}
    			});
    		}
    	};
		// Delivery is queued, so listeners run after the caller returns even when called on the
		// main thread; each call posts its own message, so three changes give three
		// onGroupsChanged calls.
		handlerMain.sendEmptyMessage(0);
    }

    /**
     * 获得群组名称.
     * @param groupId 群组ID
     * @return 群组名称
     */
    public String getGroupName(String groupId){
    	try {
    		// A missing group makes getName throw, which is caught, so the caller gets the group
    		// ID back as the name.
    		return gxService
                    .getEntityService()
                    .get(GXImGroup.class, groupId).getName();
		} catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.e(e.getMessage());
        }
    	return groupId;
    }
    
    /**
     * 获取群组对象.
     * @param groupId
     * @return
     */
    public GXImGroup getGroup(String groupId){
    	try {
    		// Returns the stored group whether available or not; lookup errors are logged and give
    		// null.
    		return gxService
                    .getEntityService()
                    .get(GXImGroup.class, groupId);
		} catch (Exception e) {
            LoggerUtil.e(e.getMessage());
        }
    	return null;
    }
    
    /**
     * Upserts one group and its full member list from a server notification; callers handle the
     * PersistException.
     */
    private void addGroup(final GroupAddInfo groupInfo)
            throws PersistException {
    	
    	GXImGroup group;
    	group = gxService
                    .getEntityService()
                    .get(GXImGroup.class, groupInfo.getGroupId());
        // Existing group: refresh its fields, then rebuild member availability from the given
        // list.
        if (group != null) {
            /** 更新群信息 */
            group.setAvailable(true);
            group.setId(groupInfo.getGroupId());
            group.setGroupSize(groupInfo.getGroupSize());
            group.setName(groupInfo.getGroupName());
            group.setRemark(groupInfo.getGroupRemark());
            group.setJoinNeedAdminAllow(groupInfo.isJoinNeedAdminAllow());
            GXGroupType groupType = getGroupType(groupInfo.getGroupType());
            group.setType(groupType == null ? GXGroupType.P : groupType);
            gxService.getEntityService().update(group);
            
            ContentValues gMemberValue = new ContentValues();
			// Every member of the group is first marked unavailable, then each listed member is
			// set available again. For example, stored a, b, c and listed b, c, d leaves a
			// unavailable, updates b and c, and inserts d.
			gMemberValue.put("AVAILABLE", Boolean.valueOf(false));
			GXEntityService entityService = gxService
					.getEntityService();
			entityService.update(GXImGroupMember.class, gMemberValue, 
					QueryWhereUtil.toWhereClause("GROUP_ID"), 
					new Object[]{groupInfo.getGroupId()});
			for (GroupMemberInfo gm : groupInfo.getMembers()) {
				GXImGroupMember groupMemb = gxService.getEntityService().get(GXImGroupMember.class, new GXImGroupMemberId(group.getId(), gm.getMemberId()));
				if (groupMemb == null) {
					groupMemb = new GXImGroupMember();
					groupMemb.setAvailable(true);
					groupMemb.setId(new GXImGroupMemberId(groupInfo.getGroupId(), gm.getMemberId()));
					// In this branch the group remark comes from the remark name, while the
					// new-group branch and groupAddMember fill it from the org name.
					groupMemb.setGroupRemark(gm.getRemarkName());
					groupMemb.setNickName(gm.getRemarkName());
					groupMemb.setRole(getGroupMemberRole(gm.getRole()));
					groupMemb.setOrgID(gm.getOrgId());
			   		groupMemb.setOrgName(gm.getOrgName());
					gxService.getEntityService().persist(groupMemb);
				} else {
					groupMemb.setAvailable(true);
					groupMemb.setId(new GXImGroupMemberId(groupInfo.getGroupId(), gm.getMemberId()));
					groupMemb.setGroupRemark(gm.getRemarkName());
					groupMemb.setNickName(gm.getRemarkName());
					groupMemb.setRole(getGroupMemberRole(gm.getRole()));
					groupMemb.setOrgID(gm.getOrgId());
			   		groupMemb.setOrgName(gm.getOrgName());
					gxService.getEntityService().update(groupMemb);
				}
				// With several admins in the list, the last one in list order ends up as the
				// group's admin ID; the same holds for creators.
				if (GXGroupMemberRole.ADMIN == groupMemb.getRole()) {
					group.setAdminId(groupMemb.getMemberId());
				}
				if (GXGroupMemberRole.CREATOR == groupMemb.getRole()) {
					group.setCreatorId(groupMemb.getMemberId());
				}
				// The group row is written after each member, so it holds the admin and creator
				// IDs seen so far.
				gxService.getEntityService().update(group);
			}
        } else {
            // New group: members are persisted first and the group row last, once its admin and
            // creator IDs are known.
            group = new GXImGroup();
            group.setAvailable(true);
            group.setId(groupInfo.getGroupId());
            group.setGroupSize(groupInfo.getGroupSize());
            group.setName(groupInfo.getGroupName());
            group.setRemark(groupInfo.getGroupRemark());
            group.setJoinNeedAdminAllow(groupInfo.isJoinNeedAdminAllow());
            GXGroupType groupType = getGroupType(groupInfo.getGroupType());
            group.setType(groupType == null ? GXGroupType.P : groupType);
            /** 添加群成员 */
            for (GroupMemberInfo member : groupInfo.getMembers()) {
                GXImGroupMember m = new GXImGroupMember();
                m.setId(new GXImGroupMemberId(groupInfo.getGroupId(), member.getMemberId()));
                m.setGroupRemark(member.getOrgName());
                m.setNickName(member.getRemarkName());
                m.setAvailable(true);
                m.setRole(getGroupMemberRole(member.getRole()));
                m.setOrgID(member.getOrgId());
           		m.setOrgName(member.getOrgName());
                gxService.getEntityService().persist(m);
                /** 设置群管理员ID、群创建人ID */
				if (GXGroupMemberRole.ADMIN == m.getRole()) {
					group.setAdminId(m.getMemberId());
				}
				if (GXGroupMemberRole.CREATOR == m.getRole()) {
					group.setCreatorId(m.getMemberId());
				}
            }
            /** 添加群组 */
            gxService.getEntityService().persist(group);
        }
    }

    /**
     * 转义 SQL 字符串字面量中的单引号.
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal; a null stays
        // null, and StringBuilder then appends the four letters null into the SQL text.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据orgId删除群组和其群成员.
     * @param orgId
     */
    public void deleteOrgGroups(String orgId) {
        // Deletes the org's groups whose type is neither P nor M; the condition from
        // getUidAndSidCondition is appended right after the closing quote, so its text joins the
        // WHERE clause unchanged.
        StringBuilder removeGroupSql = new StringBuilder();
        removeGroupSql.append("DELETE FROM ")
                .append("GX_GROUP_INFO")
                .append(" WHERE ")
                .append("TYPE")
                .append(" <> '").append(GXGroupType.P.name()).append("' AND ")
                .append("TYPE")
                .append(" <> '").append(GXGroupType.M.name()).append("' AND ")
                .append("ORG_ID")
                .append(" = '").append(escapeSql(orgId)).append("'")
                .append(gxService.getEntityService()
                        .getUidAndSidCondition());
        StringBuilder removeGroupMemberSql = new StringBuilder();
        // Removes members of the same set of groups through a subquery on GX_GROUP_INFO, with the
        // uid and sid condition placed after the closing bracket.
        removeGroupMemberSql.append("DELETE FROM ")
                .append("GX_GROUP_MEMBER")
                .append(" WHERE ")
                .append("GROUP_ID")
                .append(" in (")
                .append("select ").append("GROUP_ID").append(" from ")
                .append("GX_GROUP_INFO").append(" where ")
                .append("TYPE").append(" <> '")
                .append(GXGroupType.P.name()).append("'").append(" AND ")
                .append("TYPE").append(" <> '")
                .append(GXGroupType.M.name()).append("'")
                .append(" AND ")
                .append("ORG_ID")
                .append(" = '").append(escapeSql(orgId)).append("'")
                .append(")")
                .append(gxService.getEntityService()
                        .getUidAndSidCondition());
        try {
            // Members go first because once the group rows are deleted the subquery would find no
            // group IDs and their members would stay.
            gxService.getEntityService().execSQL(removeGroupMemberSql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure of the member delete is only printed and does not stop the group delete; the
        // event is posted either way.
        try {
            gxService.getEntityService().execSQL(removeGroupSql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        fireGroupChange();
    }
    
    /**
     * 更新群成员备注名称.
     * @param memberId
     * @param name
     */
    public void updateCompanyGroupMemberRemark(String memberId, String name) {
        // Only members of groups of type D or E are affected. The remark changes in every such
        // group the member belongs to.
        StringBuilder sql = new StringBuilder();
        // The subquery picks every D or E group regardless of AVAILABLE or ORG_ID, and the uid and
        // sid condition follows the member clause.
        sql.append("UPDATE ")
                .append("GX_GROUP_MEMBER")
                .append(" SET ")
                .append("GROUP_REMARK")
                .append(" = '")
                .append(escapeSql(name))
                .append("' WHERE ")
                .append("GROUP_ID")
                .append(" in (")
                .append("select ").append("GROUP_ID").append(" from ")
                .append("GX_GROUP_INFO").append(" where ")
                .append("TYPE")
                .append(" in ('D', 'E')) and ")
                .append("MEMBER_ID")
                .append(" ='")
                .append(escapeSql(memberId))
                .append("'")
                .append(gxService.getEntityService()
                        .getUidAndSidCondition());
        try {
            gxService.getEntityService().execSQL(sql.toString());
            // The event is posted only when the statement ran without an exception.
            fireGroupChange();
        } catch (Exception e) {
        	LoggerUtil.e(e.getMessage());
        }
    }
    
    /**
     * 检查群是否存在
     * @param groupId 群id
     * @return true存在，false不存在
     */
    public boolean findGroup(String groupId) {
        try {
            GXEntityService entityService = gxService.getEntityService();
            // Counts available rows with this group ID; a PersistException is printed, logged and
            // reported as not found.
            int count = entityService.count(GXImGroup.class, 
            		QueryWhereUtil.toWhereClause("GROUP_ID", "AVAILABLE"), 
            		new Object[] { groupId, 1 });
            
            if (count > 0) return true;
        } catch (PersistException e) {
            e.printStackTrace();
            LoggerUtil.e(e.getMessage());
        }
        return false;
    }
    
}
