/*
 * Fills ContactDetailInfoActivity's ten view fields from its layout after the base binding has
 * run, and nulls them again on unbind. No listeners are attached here, so clicks on the add-friend
 * and send-message views are not wired by this class.
 */
package com.eltetec.app.contact.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

/**
 * Binds ContactDetailInfoActivity's fields to views by id. Every lookup is required, so a missing
 * id throws when binding.
 */
public class ContactDetailInfoActivity_ViewBinding<T extends ContactDetailInfoActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public ContactDetailInfoActivity_ViewBinding(T target, View source) {
    super(target, source);

    // The field ivHead is bound to R.id.iv_user_head, so the field name and the id differ here.
    // Renaming either one means updating this line.
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_user_head, "field 'ivHead'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tvUserId'", TextView.class);
    target.tvDepartment = Utils.findRequiredViewAsType(source, R.id.tv_department, "field 'tvDepartment'", TextView.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'tvCompany'", TextView.class);
    target.tvTel = Utils.findRequiredViewAsType(source, R.id.tv_tel, "field 'tvTel'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    // If a view with one of these ids is not a TextView, binding throws with the quoted field name
    // in the message.
    target.tvAddFriend = Utils.findRequiredViewAsType(source, R.id.tv_add_friend, "field 'tvAddFriend'", TextView.class);
    target.tvSendMsg = Utils.findRequiredViewAsType(source, R.id.tv_send_msg, "field 'tvSendMsg'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // super.unbind runs first. The target saved just before it is then used to clear every field.
    super.unbind();

    target.ivHead = null;
    target.tvUserName = null;
    target.tvUserId = null;
    target.tvDepartment = null;
    target.tvPosition = null;
    target.tvCompany = null;
    target.tvTel = null;
    target.tvEmail = null;
    target.tvAddFriend = null;
    target.tvSendMsg = null;
  }
}
