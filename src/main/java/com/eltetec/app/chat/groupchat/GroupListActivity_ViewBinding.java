/*
 * Finds the group list and the toolbar's right icon in the activity's layout. The list goes into
 * the activity's field. The icon is kept only here, to forward its debounced clicks to
 * onViewClicked. unbind clears the field and detaches the listener.
 */
package com.eltetec.app.chat.groupchat;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

/**
 * Binds GroupListActivity's list and wires the toolbar's right icon to onViewClicked.
 */
public class GroupListActivity_ViewBinding<T extends GroupListActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Kept so unbind can detach its click listener.
   */
  private View viewIvRight;

  @UiThread
  public GroupListActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.rvGroupList = Utils.findRequiredViewAsType(source, R.id.rv_group_list, "field 'rvGroupList'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_right, "method 'onViewClicked'");
    viewIvRight = view;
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

    target.rvGroupList = null;

    // Detaching drops the anonymous listener, which holds the target, before the reference itself
    // is cleared.
    viewIvRight.setOnClickListener(null);
    viewIvRight = null;
  }
}
