/*
 * Looks up the fragment's list, menu title, menu icon and connection view in the source view,
 * assigns them to its fields, and sends menu icon clicks to onViewClicked through a debouncing
 * listener. unbind clears the fields and the listener, and it can succeed only once.
 */
package com.eltetec.app.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltetec.app.R;

public class ConversationFragment_ViewBinding<T extends ConversationFragment> implements Unbinder {
  protected T target;

  /**
   * This keeps the menu icon view so that unbind can remove its click listener.
   */
  private View view2131296776;

  @UiThread
  public ConversationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.menu_title = Utils.findRequiredViewAsType(source, R.id.menu_title, "field 'menu_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu_icon, "field 'menu_icon' and method 'onViewClicked'");
    target.menu_icon = Utils.castView(view, R.id.menu_icon, "field 'menu_icon'", ImageView.class);
    view2131296776 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    target.connectView = Utils.findRequiredView(source, R.id.view_connect, "field 'connectView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.menu_title = null;
    target.menu_icon = null;
    target.listView = null;
    target.connectView = null;

    // The listener is removed before the reference is dropped, so later clicks no longer reach the
    // fragment.
    view2131296776.setOnClickListener(null);
    view2131296776 = null;

    this.target = null;
  }
}
