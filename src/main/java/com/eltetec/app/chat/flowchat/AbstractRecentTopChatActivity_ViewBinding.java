/*
 * Binds the recycler view that every subclass of AbstractRecentTopChatActivity displays, after the
 * base binding has run, and clears it again on unbind.
 */
package com.eltetec.app.chat.flowchat;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

/**
 * Generic in T so FlowChatListActivity and TodoNotificationListActivity, which have no binding of
 * their own, get the list bound through this one.
 */
public class AbstractRecentTopChatActivity_ViewBinding<T extends AbstractRecentTopChatActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public AbstractRecentTopChatActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The target is saved to a local first, so its field can still be cleared after super.unbind
    // has run.
    T target = this.target;
    super.unbind();

    target.recyclerView = null;
  }
}
