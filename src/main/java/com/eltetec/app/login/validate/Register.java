/*
 * Serializable holder for the phone, code, code id and password fields that ResetPassWordActivity
 * gathers before its reset request.
 */
package com.eltetec.app.login.validate;

import java.io.Serializable;

public class Register implements Serializable {
	public String phone;
	public String code;
	/**
	 * Set from sendRandomCode's return value and passed to resetPassword.
	 */
	public String codeId;
	public String company;
	public String pwd1;
	public String pwd2;
	public String name;
	public String nickName;
	@Override
	public String toString() {
		return "Register{" +
				"phone='" + phone + '\'' +
				", code='" + code + '\'' +
				", codeId='" + codeId + '\'' +
				", company='" + company + '\'' +
				", pwd1='" + pwd1 + '\'' +
				", pwd2='" + pwd2 + '\'' +
				", name='" + name + '\'' +
				", nickName='" + nickName + '\'' +
				'}';
	}
}
