/*
 * Wires LoginActivity's view fields to the views in source and undoes that wiring in unbind. The
 * login_tip and more views also get debounced click listeners that both call the activity's
 * onViewClicked with the clicked view, so that method tells them apart by the view. The base class
 * binding is set up first and cleared first.
 */
package com.eltetec.app.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;
import com.eltetec.app.widget.ClearableEditTextWithIcon;

/**
 * Binds the login form and routes clicks on login_tip and more to onViewClicked.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Keeps the login_tip and more views so that unbind can remove their click listeners.
   */
  private View view2131296620;

  private View view2131296668;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    // The base binding runs first, so the inherited fields are bound before this class's fields.
    super(target, source);

    View view;
    // Required lookups throw when the id is missing from the layout or the view has another type,
    // and the quoted field text appears in the message.
    target.editLoginAccount = Utils.findRequiredViewAsType(source, R.id.edit_login_account, "field 'editLoginAccount'", ClearableEditTextWithIcon.class);
    target.editLoginPassword = Utils.findRequiredViewAsType(source, R.id.edit_login_password, "field 'editLoginPassword'", ClearableEditTextWithIcon.class);
    view = Utils.findRequiredView(source, R.id.login_tip, "field 'loginTip' and method 'onViewClicked'");
    target.loginTip = Utils.castView(view, R.id.login_tip, "field 'loginTip'", TextView.class);
    view2131296620 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'onViewClicked'");
    target.more = Utils.castView(view, R.id.more, "field 'more'", TextView.class);
    view2131296668 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.loginLayout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'loginLayout'", LinearLayout.class);
    target.loginProgress = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'loginProgress'", ProgressBar.class);
    target.loginForm = Utils.findRequiredViewAsType(source, R.id.login_form, "field 'loginForm'", ScrollView.class);
  }

  @Override
  public void unbind() {
    // target is copied to a local before super.unbind, so the fields can still be cleared if the
    // base unbind drops its reference.
    T target = this.target;
    super.unbind();

    target.editLoginAccount = null;
    target.editLoginPassword = null;
    target.loginTip = null;
    target.more = null;
    target.loginLayout = null;
    target.loginProgress = null;
    target.loginForm = null;

    // Listeners are removed and the views dropped, so the binding holds no views after unbind.
    view2131296620.setOnClickListener(null);
    view2131296620 = null;
    view2131296668.setOnClickListener(null);
    view2131296668 = null;
  }
}
