/*
 * Binds eight display fields of UserInfoActivity on top of the base binding and sets them back to
 * null in unbind. No listeners are attached, so unbind has no views of its own to detach.
 */
package com.eltetec.app.me;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

/**
 * Binds the card views of UserInfoActivity; the activity wires their clicks itself.
 */
public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public UserInfoActivity_ViewBinding(T target, View source) {
    super(target, source);

    // Every lookup is required, so a layout missing one of these ids, or holding a view of another
    // type, fails at bind time instead of leaving a null field.
    target.userName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'userName'", TextView.class);
    target.userId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'userId'", TextView.class);
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'tvCompany'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_head, "field 'userAvatar'", ImageView.class);
    target.tvDepartment = Utils.findRequiredViewAsType(source, R.id.tv_department, "field 'tvDepartment'", TextView.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    target.tvTel = Utils.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied before super.unbind so the fields below can still be cleared.
    T target = this.target;
    super.unbind();

    target.userName = null;
    target.userId = null;
    target.tvCompany = null;
    target.userAvatar = null;
    target.tvDepartment = null;
    target.tvPosition = null;
    target.tvEmail = null;
    target.tvTel = null;
  }
}
