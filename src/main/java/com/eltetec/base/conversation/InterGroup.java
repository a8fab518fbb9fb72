/*
 * Immutable pair of a workflow group's id and display name, set once in the constructor.
 */
package com.eltetec.base.conversation;

/**
 * 流程所属的组。组 id 是组内各流程会话的 PARENT_TYPE，也是该组汇总会话
 * （WorkflowTopChat）的 CHAT_ID，组名是汇总会话的标题。
 */
public class InterGroup {

	private String groupId;

	private String groupName;

	public InterGroup(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
