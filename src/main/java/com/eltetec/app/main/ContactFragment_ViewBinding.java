/*
 * Looks up the fragment's views in the source view by id, assigns them to its fields, and routes
 * menu icon clicks to onViewClicked. The required-view lookups fail at bind time when a view is
 * missing or has the wrong type. unbind clears the fields and the click listener, and it can
 * succeed only once.
 */
package com.eltetec.app.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltetec.app.R;
import com.eltetec.app.widget.LetterListView;

public class ContactFragment_ViewBinding<T extends ContactFragment> implements Unbinder {
  protected T target;

  /**
   * This holds the menu icon view so that unbind can detach its click listener.
   */
  private View view2131296776;

  @UiThread
  public ContactFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.menu_title = Utils.findRequiredViewAsType(source, R.id.menu_title, "field 'menu_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu_icon, "field 'menu_icon' and method 'onViewClicked'");
    target.menu_icon = Utils.castView(view, R.id.menu_icon, "field 'menu_icon'", ImageView.class);
    view2131296776 = view;
    // The debouncing listener suppresses a second click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.rvContacts = Utils.findRequiredViewAsType(source, R.id.rv_contacts, "field 'rvContacts'", RecyclerView.class);
    target.indexBar = Utils.findRequiredViewAsType(source, R.id.indexBar, "field 'indexBar'", LetterListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.menu_title = null;
    target.menu_icon = null;
    target.mSwipeLayout = null;
    target.rvContacts = null;
    target.indexBar = null;

    // The listener is detached before the reference is dropped, so the view no longer calls the
    // fragment.
    view2131296776.setOnClickListener(null);
    view2131296776 = null;

    this.target = null;
  }
}
