/*
 * Sends group commands to the server and reads the locally stored group data, and both paths go
 * through the group service that GXClient exposes. Each write method builds a fresh Invoke and
 * passes three parts to commandInvoke: an initializer that fills numbered command attributes, a
 * success handler and a failure handler. Failures are forwarded unchanged to the caller's
 * InvokeCallback. Some success handlers also update local state or notify group listeners, and
 * they do it in a set order relative to the caller's callback. The read methods convert stored
 * GXImGroup and GXImGroupMember rows into GXGroup and GXGroupMember models.
 */
package com.eltetec.android.service;

import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXGroupApplyStatus;
import com.eltetec.android.enums.GXGroupApplyType;
import com.eltetec.android.enums.GXGroupType;
import com.eltetec.android.invoke.Invoke;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.listener.GXGroupListener;
import com.eltetec.android.model.GXGroup;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.android.model.GXGroupMember;
import com.eltetec.base.db.entity.GXImGroup;
import com.eltetec.base.db.entity.GXImGroupMember;
import com.eltetec.base.invoke.AttributeInit;
import com.eltetec.base.invoke.FailureCallback;
import com.eltetec.base.invoke.SuccessCallback;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.constant.GroupType;
import com.eltetec.im.protocol.constant.biz.ImCommandIds;
import com.eltetec.im.protocol.packets.Command;

import java.util.ArrayList;
import java.util.List;

public class GXGroupManager {

	public static final String COMP_ID = "groupchat.";

	/**
	 * Holds the client that supplies every service, manager and Invoke used here; it is set only
	 * by the constructor.
	 */
	private GXClient gxClient;

	public GXGroupManager(GXClient gxClient) {
		this.gxClient = gxClient;
	}

	/**
	 * Registration is passed straight to the group service, which is the same service whose
	 * listeners the edit and apply handlers below notify.
	 */
	public void addGroupListener(GXGroupListener listener) {
		gxClient.getGxService().getGroupService().addGroupListener(listener);
	}

	public void removeGroupListener(GXGroupListener listener) {
		gxClient.getGxService().getGroupService().removeGroupListener(listener);
	}

	/**
	 * Creates a group. The caller receives null on success because the reply command is ignored.
	 */
	public void createGroupInvoke(final String groupName, final String groupRemark, final GXGroupType groupType, final String orgId,
			final boolean joinNeedAdminAllow, final String[] members, final InvokeCallback invokeCallback) {
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.ADD_GROUP, new AttributeInit() {
			@Override
			public void init(Command command) {
				command.setStringAttribute(1, groupName);
				command.setStringAttribute(2, groupRemark);
				// The type slot carries the byte id of the protocol GroupType that getGroupType
				// picks for the given GXGroupType.
				command.setByteAttribute(3, getGroupType(groupType).getId());
				command.setStringAttribute(4, orgId);
				command.setBoolAttribute(5, joinNeedAdminAllow);
				// The member ids are packed into one byte-array attribute through PacketBuffer
				// rather than sent as separate string attributes.
				PacketBuffer buffer = new PacketBuffer();
				buffer.writeStringArray(members);
				command.setByteArrayAttribute(6, buffer.toByteArray());
			}
		}, new SuccessCallback<Command>() {
			@Override
			public void onResult(Command ret) {
				invokeCallback.onSuccess(null);
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				invokeCallback.onError(e);
			}
		});
	}

	/**
	 * Maps the API enum to the protocol enum: D to DEPT_GROUP, E to ORG_GROUP, M to PLATFORM_GROUP
	 * and P to PERSON.
	 */
	private GroupType getGroupType(GXGroupType type) {
		if (type == GXGroupType.D) {
			return GroupType.DEPT_GROUP;
		}
		if (type == GXGroupType.E) {
			return GroupType.ORG_GROUP;
		}
		if (type == GXGroupType.M) {
			return GroupType.PLATFORM_GROUP;
		}
		if (type == GXGroupType.P) {
			return GroupType.PERSON;
		}
		// Any other value, null included, falls back to DEPT_GROUP, so a group is still created
		// with a concrete type.
		return GroupType.DEPT_GROUP;
	}

	/**
	 * Sends DISABLE_GROUP with only the group id in slot 1; local group data is not changed here.
	 */
	public void removeGroupInvoke(String groupId, final InvokeCallback<Void> invokeCallback) {
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.DISABLE_GROUP, new AttributeInit() {
			@Override
			public void init(Command cmd) {
				cmd.setStringAttribute(1, groupId);
			}
		}, new SuccessCallback<Command>() {
			@Override
			public void onResult(Command ret) {
				invokeCallback.onSuccess(null);
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				invokeCallback.onError(e);
			}
		});
	}

	/**
	 * Slot 1 carries the group id and slot 2 the member being made admin. The local member record
	 * is not updated, so admin checks such as isGroupAdmin read whatever the stored data already
	 * holds.
	 */
	public void addGroupAdminInvoke(String groupId, String memberId, final InvokeCallback<Void> invokeCallback) {
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.ADD_GROUP_ADMIN, new AttributeInit() {
			@Override
			public void init(Command cmd) {
				cmd.setStringAttribute(1, groupId);
				cmd.setStringAttribute(2, memberId);
			}
		}, new SuccessCallback<Command>() {

			@Override
			public void onResult(Command ret) {
				invokeCallback.onSuccess(null);
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				invokeCallback.onError(e);
			}
		});
	}

	/**
	 * Mirrors addGroupAdminInvoke with DISABLE_GROUP_ADMIN and the same slot layout.
	 */
	public void removeGroupAdminInvoke(String groupId, String memberId, final InvokeCallback<Void> invokeCallback) {
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.DISABLE_GROUP_ADMIN, new AttributeInit() {
			@Override
			public void init(Command cmd) {
				cmd.setStringAttribute(1, groupId);
				cmd.setStringAttribute(2, memberId);
			}
		}, new SuccessCallback<Command>() {
			@Override
			public void onResult(Command ret) {
				invokeCallback.onSuccess(null);
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				invokeCallback.onError(e);
			}
		});
	}

	/**
	 * Edits the name, remark and approval flag in slots 1 to 4.
	 */
	public void editGroupInfoInvoke(String groupId, String groupName, String groupRemark, boolean joinNeedAdminAllow,
			final InvokeCallback<Void> invokeCallback) {
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall()
				.commandInvoke(
						ImCommandIds.EDIT_GROUP,
						cmd -> {
							cmd.setStringAttribute(1, groupId);
							cmd.setStringAttribute(2, groupName);
							cmd.setStringAttribute(3, groupRemark);
							cmd.setBoolAttribute(4, joinNeedAdminAllow);
						},
						ret -> {
							// The caller's callback runs first, and only then does fireGroupChange
							// notify the registered group listeners of the edit.
							invokeCallback.onSuccess(null);
							gxClient.getGxService().getGroupService().fireGroupChange();
						}, invokeCallback::onError);
	}

	/**
	 * Approves a member's request to join. On success a matching GXGroupApply is built locally and
	 * returned rather than read from the reply.
	 */
	public void agreeJoinGroupInvoke(String groupId, String memberId, final InvokeCallback<GXGroupApply> invokeCallback) {
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(
				ImCommandIds.AGREE_TO_JOIN_REQUEST,
				cmd -> {
					cmd.setStringAttribute(1, groupId);
					cmd.setStringAttribute(2, memberId);
				},
				ret -> {
					GXGroupApply gxGroupApply = new GXGroupApply();
					gxGroupApply.setUserId(memberId);
					gxGroupApply.setGroupId(groupId);
					// The group name comes from local storage through getGroupName, so it reflects
					// whatever is stored at that moment.
					gxGroupApply.setGroupName(gxClient.getGroupManager().getGroupName(groupId));
					gxGroupApply.setUnread(false);
					// The request is recorded as a handled, read APPLY entry. It is passed to
					// updateGroupApply before the caller sees it, so any list the caller reloads
					// already shows the new status.
					gxGroupApply.setApplyStatus(GXGroupApplyStatus.HANDLED);
					gxGroupApply.setApplyType(GXGroupApplyType.APPLY);
					gxClient.getGxService().getGroupApplyService().updateGroupApply(gxGroupApply);
					invokeCallback.onSuccess(gxGroupApply);
				},
				invokeCallback::onError);
	}

	/**
	 * Removes a member on the server. On success the same member is marked unavailable in local
	 * storage.
	 */
	public void removeGXGroupMemberInvoke(final String groupId, final String memberId, final InvokeCallback<Void> invokeCallback) {
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.REMOVE_GROUP_MEMBER, new AttributeInit() {
			@Override
			public void init(Command cmd) {
				cmd.setStringAttribute(1, groupId);
				cmd.setStringAttribute(2, memberId);
			}
		}, new SuccessCallback<Command>() {
			@Override
			public void onResult(Command ret) {
				// The local mark comes before the callback, so a caller that reloads members
				// through findGXGroupMember sees the change at once.
				gxClient.getGxService().getGroupService().setGroupMemberUnvailable(groupId, memberId);
				invokeCallback.onSuccess(null);
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				invokeCallback.onError(e);
			}
		});
	}

	public void editGroupMemeberRemarkInvoke(String groupId, String memberId, String memberRemark, final InvokeCallback<Void> invokeCallback) {
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.EDIT_GROUP_MEMBER_REMARK, new AttributeInit() {
			@Override
			public void init(Command cmd) {
				cmd.setStringAttribute(1, groupId);
				cmd.setStringAttribute(2, memberId);
				cmd.setStringAttribute(3, memberRemark);
			}
		}, new SuccessCallback<Command>() {
			@Override
			public void onResult(Command ret) {
				invokeCallback.onSuccess(null);
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				invokeCallback.onError(e);
			}
		});
	}

	/**
	 * Invites several users at once; their ids are packed into slot 2 with PacketBuffer, the same
	 * way createGroupInvoke packs members.
	 */
	public void inviteJoinGroupInvoke(String groupId, String[] memberIds, final InvokeCallback<Void> invokeCallback) {
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.INVITE_USER_TO_JOIN_GROUP, new AttributeInit() {
			@Override
			public void init(Command cmd) {
				cmd.setStringAttribute(1, groupId);
				PacketBuffer buffer = new PacketBuffer();
				buffer.writeStringArray(memberIds);
				cmd.setByteArrayAttribute(2, buffer.toByteArray());
			}
		}, new SuccessCallback<Command>() {
			@Override
			public void onResult(Command ret) {
				invokeCallback.onSuccess(null);
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				invokeCallback.onError(e);
			}
		});
	}

	/**
	 * Sends a join request with the group id, remark and org id. The userId is not sent; it is
	 * used only to decide how the request is recorded locally.
	 */
	public void applyJoinGroupInvoke(String groupId, String applyRemark, final String orgId, final String userId,
			final InvokeCallback<GXGroupApply> invokeCallback) {
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.APPLY_FOR_JOIN_GROUP, new AttributeInit() {
			@Override
			public void init(Command cmd) {
				cmd.setStringAttribute(1, groupId);
				cmd.setStringAttribute(2, applyRemark);
				cmd.setStringAttribute(3, orgId);
			}
		}, new SuccessCallback<Command>() {
			@Override
			public void onResult(Command ret) {
				GXGroupApply gxGroupApply = new GXGroupApply();
				gxGroupApply.setUserId(userId);
				gxGroupApply.setGroupId(groupId);
				gxGroupApply.setGroupName(gxClient.getGroupManager().getGroupName(groupId));
				gxGroupApply.setUnread(false);
				// When userId is the logged-in user, the entry is an APPLY still SUSPENDING
				// approval. For any other user it is an INVITATION recorded as HANDLED.
				if (TextUtils.equals(userId, gxClient.getUserInfoManager().getUserId())) {
					gxGroupApply.setApplyStatus(GXGroupApplyStatus.SUSPENDING);
					gxGroupApply.setApplyType(GXGroupApplyType.APPLY);
				} else {
					gxGroupApply.setApplyStatus(GXGroupApplyStatus.HANDLED);
					gxGroupApply.setApplyType(GXGroupApplyType.INVITATION);
				}
				// The order is: persist the record, hand it to the caller, then fire
				// onGroupsChanged to every group listener.
				gxClient.getGxService().getGroupApplyService().updateGroupApply(gxGroupApply);
				invokeCallback.onSuccess(gxGroupApply);
				gxClient.getGxService().getGroupService().getListeners().fireListener(GXGroupListener::onGroupsChanged);
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				invokeCallback.onError(e);
			}
		});
	}

	public void leaveGroupInvoke(String groupId, final InvokeCallback<Void> invokeCallback) {
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.LEAVE_GROUP, new AttributeInit() {
			@Override
			public void init(Command cmd) {
				cmd.setStringAttribute(1, groupId);
			}
		}, new SuccessCallback<Command>() {
			@Override
			public void onResult(Command ret) {
				invokeCallback.onSuccess(null);
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				invokeCallback.onError(e);
			}
		});
	}

	// 加群搜索
	public void searchGroup(String groupId, final InvokeCallback<GXGroup> invokeCallback) {
		// Looks up a group on the server by id and builds a GXGroup from the reply, without
		// reading or writing local storage.
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(
				ImCommandIds.GET_GROUP_INFO, cmd -> cmd.setStringAttribute(1, groupId),
				ret -> {
					if (ret != null) {
						GXGroup group = new GXGroup();
						// Reply slots used: 1 is the available flag, 2 the id, 4 the name and 5
						// the numeric type; slot 3 is not read.
						group.setAvailable(ret.getBoolAttribute(1));
						group.setId(ret.getStringAttribute(2));
						group.setName(ret.getStringAttribute(4));
						int type = ret.getIntAttribute(5);
						// Numeric types map as 1 to D, 2 to E, 3 to P and 4 to M, and any other
						// number keeps the P default. For example, a type of 7 yields P.
						GXGroupType groupType = GXGroupType.P;
						switch (type) {
						case 1:
							groupType = GXGroupType.D;
							break;
						case 2:
							groupType = GXGroupType.E;
							break;
						case 3:
							groupType = GXGroupType.P;
							break;
						case 4:
							groupType = GXGroupType.M;
							break;
						}
						group.setType(groupType);
						invokeCallback.onSuccess(group);
					} else {
						invokeCallback.onError(null);
					}
				}, invokeCallback::onError);
	}

	// 修改群中本人的备注名
	public void editSelfRemarkNameInvoke(String groupId, String remarkName, final InvokeCallback<Void> invokeCallback) {
		// Changes the caller's own display name in a group with slots 1 (group) and 2 (name);
		// local data is not updated here.
		Invoke invoke = new Invoke(gxClient);
		invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.EDIT_SELF_REMARK_NAME, new AttributeInit() {
			@Override
			public void init(Command cmd) {
				cmd.setStringAttribute(1, groupId);
				cmd.setStringAttribute(2, remarkName);
			}
		}, new SuccessCallback<Command>() {
			@Override
			public void onResult(Command ret) {
				invokeCallback.onSuccess(null);
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				invokeCallback.onError(e);
			}
		});
	}

	/**
	 * Reads only the groups that findValidGroups returns. A null or empty result gives an empty
	 * list, never null.
	 */
	public List<GXGroup> findAllGroups() {
		List<GXGroup> gxGroups = new ArrayList<>();
		List<GXImGroup> gxImGroups = gxClient.getGxService().getGroupService().findValidGroups();
		if (gxImGroups != null && gxImGroups.size() > 0) {
			for (GXImGroup g : gxImGroups) {
				gxGroups.add(g.toGXGroup());
			}
		}
		return gxGroups;
	}

	public List<GXGroupMember> findGXGroupMember(String groupId) {
		List<GXGroupMember> members = new ArrayList<>();
		// The stored member list is iterated directly and each row is converted to a
		// GXGroupMember.
		List<GXImGroupMember> gxImGroupMembers = gxClient.getGxService().getGroupService().findGroupMembers(groupId);
		for (GXImGroupMember m : gxImGroupMembers) {
			members.add(m.toGXGroupMember());
		}
		return members;
	}

	/**
	 * Returns null when the member has no stored row, and a converted model otherwise.
	 */
	public GXGroupMember getGXGroupMember(String groupId, String memberId) {
		GXImGroupMember gxImGroupMember = gxClient.getGxService().getGroupService().getGroupMember(groupId, memberId);
		if (gxImGroupMember != null) {
			return gxImGroupMember.toGXGroupMember();
		}
		return null;
	}

	public boolean hasEditGroupPermission(String groupId) {
		return gxClient.getGxService().getGroupService().hasEditGroupPermission(groupId);
	}

	public boolean isGroupCreator(String groupId, String userId) {
		return gxClient.getGxService().getGroupService().isGroupCreator(groupId, userId);
	}

	public boolean isGroupAdmin(String groupId, String userId) {
		return gxClient.getGxService().getGroupService().isGroupAdmin(groupId, userId);
	}

	/**
	 * Returns null when no creator is stored for the group.
	 */
	public GXGroupMember getGroupCreator(String groupId) {
		GXImGroupMember gxImGroupMember = gxClient.getGxService().getGroupService().getGroupCreator(groupId);
		if (gxImGroupMember != null) {
			return gxImGroupMember.toGXGroupMember();
		}
		return null;
	}

	public List<GXGroupMember> findGroupAdmins(String groupId) {
		List<GXGroupMember> members = new ArrayList<>();
		List<GXImGroupMember> gxImGroupMembers = gxClient.getGxService().getGroupService().findGroupAdmins(groupId);
		for (GXImGroupMember m : gxImGroupMembers) {
			members.add(m.toGXGroupMember());
		}
		return members;
	}

	public String getGroupName(String groupId) {
		return gxClient.getGxService().getGroupService().getGroupName(groupId);
	}

	public GXGroup getGroup(String groupId) {
		GXImGroup gxImGroup = gxClient.getGxService().getGroupService().getGroup(groupId);
		if (gxImGroup != null) {
			return gxImGroup.toGXGroup();
		}
		return null;
	}

	/**
	 * Marks a member unavailable in local storage only, with the same call
	 * removeGXGroupMemberInvoke makes after a server removal.
	 */
	public void setGroupMemberUnvailable(String groupId, String memberId) {
		gxClient.getGxService().getGroupService().setGroupMemberUnvailable(groupId, memberId);
	}
}
