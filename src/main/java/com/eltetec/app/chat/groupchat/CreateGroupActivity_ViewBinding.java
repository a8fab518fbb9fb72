/*
 * Binds CreateGroupActivity's annotated fields to views found in the given source view, and routes
 * clicks on tv_complete_create to onViewClicked through a debouncing listener. unbind clears those
 * fields and removes the click listener after the base class has unbound.
 */
package com.eltetec.app.chat.groupchat;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

public class CreateGroupActivity_ViewBinding<T extends CreateGroupActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Holds the complete button so that unbind can detach its listener.
   */
  private View view2131297049;

  @UiThread
  public CreateGroupActivity_ViewBinding(T target, View source) {
    super(target, source);

    // findRequiredViewAsType fails with a message naming the field if the view is missing or has
    // the wrong type.
    target.inputGroupName = Utils.findRequiredViewAsType(source, R.id.et_group_name, "field 'inputGroupName'", EditText.class);
    target.inputGroupRemark = Utils.findRequiredViewAsType(source, R.id.et_group_remark, "field 'inputGroupRemark'", EditText.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'checkBox'", CheckBox.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_group_members, "field 'recyclerView'", RecyclerView.class);
    target.tvMemberCount = Utils.findRequiredViewAsType(source, R.id.tv_member_count, "field 'tvMemberCount'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_complete_create, "method 'onViewClicked'");
    view2131297049 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the activity available for the clearing below, whatever the base unbind
    // does.
    T target = this.target;
    super.unbind();

    target.inputGroupName = null;
    target.inputGroupRemark = null;
    target.checkBox = null;
    target.recyclerView = null;
    target.tvMemberCount = null;

    view2131297049.setOnClickListener(null);
    view2131297049 = null;
  }
}
