/*
 * String keys naming the enterprise sync commands for organisations, departments and employees.
 * Because they are plain strings, a sender and a receiver must match them exactly, including case.
 */
package com.eltetec.im.protocol.constant.biz;

public interface Im4EntSyncCommandAttrIds {
	public static final String INIT_ORG = "initOrg";
	public static final String ADD_OR_EDIT_DEPT = "addOrEditDept";
	public static final String DISABLE_DEPT = "disableDept";
	public static final String ADD_OR_EDIT_EMPLOYEE = "addOrEditEmployee";
	public static final String DISABLE_EMPLOYEE = "disableEmployee";
	public static final String ADD_MULTI_DEPT_EMPLOYEE = "addMultiDeptEmployee";
	public static final String DELETE_MULTI_DEPT_EMPLOYEE = "deleteMultiDeptEmployee";
}
