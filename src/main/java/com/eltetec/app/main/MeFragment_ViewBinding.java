/*
 * Binds MeFragment's user-card fields to views in the fragment's layout and routes clicks on four
 * views to the fragment's single onViewClicked, which gets the clicked view. Unlike the activity
 * bindings it is a standalone Unbinder that holds the target itself. unbind clears the fields,
 * removes the listeners and then drops the target, so neither the fragment nor its views stay
 * reachable from here. A second unbind is rejected.
 */
package com.eltetec.app.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltetec.app.R;

/**
 * Binds the user card views of MeFragment and routes clicks on the company row, the avatar, the
 * card and the menu icon to onViewClicked. unbind reverses both.
 */
public class MeFragment_ViewBinding<T extends MeFragment> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind; null means the bindings are already
   * cleared.
   */
  protected T target;

  /**
   * The four clickable views, kept only so unbind can detach their listeners. ll_company_container
   * and card_user_info have no fragment field, so these are the only references to them.
   */
  private View view2131296560;

  private View view2131296531;

  private View view2131296366;

  private View view2131296650;

  @UiThread
  public MeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The avatar is both a field and a click source, so it is fetched untyped, cast for the field
    // and then given a listener.
    view = Utils.findRequiredView(source, R.id.iv_user_head, "field 'userAvatar' and method 'onViewClicked'");
    target.userAvatar = Utils.castView(view, R.id.iv_user_head, "field 'userAvatar'", ImageView.class);
    view2131296531 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.userId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'userId'", TextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'userName'", TextView.class);
    target.userCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'userCompanyName'", TextView.class);
    target.userCompanyId = Utils.findRequiredViewAsType(source, R.id.tv_company_id, "field 'userCompanyId'", TextView.class);
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'tvCompany'", TextView.class);
    target.tvDepartment = Utils.findRequiredViewAsType(source, R.id.tv_department, "field 'tvDepartment'", TextView.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
    target.menuTitle = Utils.findRequiredViewAsType(source, R.id.menu_title, "field 'menuTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu_icon, "field 'menu_icon' and method 'onViewClicked'");
    target.menu_icon = Utils.castView(view, R.id.menu_icon, "field 'menu_icon'", ImageView.class);
    view2131296650 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The company row and the card are click-only: they are wired but never assigned to the
    // fragment.
    view = Utils.findRequiredView(source, R.id.ll_company_container, "method 'onViewClicked'");
    view2131296560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_user_info, "method 'onViewClicked'");
    view2131296366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Subclasses that override unbind must call it, because it holds the only references needed to
   * detach the listeners.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise reach the already-nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userAvatar = null;
    target.userId = null;
    target.userName = null;
    target.userCompanyName = null;
    target.userCompanyId = null;
    target.tvCompany = null;
    target.tvDepartment = null;
    target.tvPosition = null;
    target.menuTitle = null;
    target.menu_icon = null;

    // Each listener comes off before its view reference is dropped, so no later click reaches a
    // fragment whose fields are null.
    view2131296531.setOnClickListener(null);
    view2131296531 = null;
    view2131296650.setOnClickListener(null);
    view2131296650 = null;
    view2131296560.setOnClickListener(null);
    view2131296560 = null;
    view2131296366.setOnClickListener(null);
    view2131296366 = null;

    // Cleared last so that the guard above catches any later call.
    this.target = null;
  }
}
