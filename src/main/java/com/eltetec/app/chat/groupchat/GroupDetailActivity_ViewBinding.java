/*
 * Connects GroupDetailActivity to its layout. It finds each view by id and stores it in the
 * activity's fields. It routes clicks on the dismiss, member-count, add, reduce, cancel and set
 * views to the single onViewClicked, which has to tell them apart by the view passed in. unbind
 * undoes all of this. It assumes the constructor completed and runs once, because it calls methods
 * on the saved views before nulling them.
 */
package com.eltetec.app.chat.groupchat;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

/**
 * Binds GroupDetailActivity's fields and sends the clicks of its six buttons to onViewClicked.
 * Every lookup is required, so a missing id throws when binding.
 */
public class GroupDetailActivity_ViewBinding<T extends GroupDetailActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Kept so unbind can detach their click listeners.
   */
  private View viewTvGroupMemberCount;
  private View viewIvAddMember;
  private View viewTvDismissGroup;
  private View viewTvCancel;
  private View viewIvReduceMember;
  private View viewTvSet;

  @UiThread
  public GroupDetailActivity_ViewBinding(T target, View source) {
    super(target, source);

    // One local holds each clickable view in turn, between its lookup and its listener setup.
    View view;
    // Lookup and cast are separate steps so the same view can be stored in a field and also get a
    // listener. The quoted descriptions only appear in the exception text when the id is missing
    // or the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.tv_dismiss_group, "field 'tvDismissGroup' and method 'onViewClicked'");
    target.tvDismissGroup = Utils.castView(view, R.id.tv_dismiss_group, "field 'tvDismissGroup'", TextView.class);
    viewTvDismissGroup = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the main looper runs
    // its posted re-enable, so a quick double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvGroupNo = Utils.findRequiredViewAsType(source, R.id.tv_group_no, "field 'tvGroupNo'", TextView.class);
    target.tvCreator = Utils.findRequiredViewAsType(source, R.id.tv_creator, "field 'tvCreator'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_group_member_count, "field 'tvGroupMemberCount' and method 'onViewClicked'");
    target.tvGroupMemberCount = Utils.castView(view, R.id.tv_group_member_count, "field 'tvGroupMemberCount'", TextView.class);
    viewTvGroupMemberCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etGroupName = Utils.findRequiredViewAsType(source, R.id.et_group_name, "field 'etGroupName'", EditText.class);
    target.etGroupRemark = Utils.findRequiredViewAsType(source, R.id.et_group_remark, "field 'etGroupRemark'", EditText.class);
    // llManagerGroup is kept as a plain View, so no cast or type check is done for it.
    target.llManagerGroup = Utils.findRequiredView(source, R.id.ll_manager_group, "field 'llManagerGroup'");
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'checkBox'", CheckBox.class);
    // These four views are only click sources. No activity field receives them; only this binding
    // keeps them.
    view = Utils.findRequiredView(source, R.id.iv_add_member, "method 'onViewClicked'");
    viewIvAddMember = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    viewTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_reduce_member, "method 'onViewClicked'");
    viewIvReduceMember = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_set, "method 'onViewClicked'");
    viewTvSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    super.unbind();

    // Nulling drops the activity's references to the views of the layout being unbound.
    target.tvDismissGroup = null;
    target.tvGroupNo = null;
    target.tvCreator = null;
    target.tvGroupMemberCount = null;
    target.etGroupName = null;
    target.etGroupRemark = null;
    target.llManagerGroup = null;
    target.checkBox = null;

    // Each listener is an anonymous class that captures the target, so removing it stops the views
    // from pointing back to the activity.
    viewTvGroupMemberCount.setOnClickListener(null);
    viewTvGroupMemberCount = null;
    viewIvAddMember.setOnClickListener(null);
    viewIvAddMember = null;
    viewTvDismissGroup.setOnClickListener(null);
    viewTvDismissGroup = null;
    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
    viewIvReduceMember.setOnClickListener(null);
    viewIvReduceMember = null;
    viewTvSet.setOnClickListener(null);
    viewTvSet = null;
  }
}
