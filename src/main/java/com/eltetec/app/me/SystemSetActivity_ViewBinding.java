/*
 * Binds three text fields of SystemSetActivity and gives six settings rows debounced click
 * listeners. All six call the activity's onViewClicked with the clicked view, so the activity
 * branches on that view. The base binding is built first. unbind clears the fields, then detaches
 * every listener and drops the saved views so that no row keeps calling the activity.
 */
package com.eltetec.app.me;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

/**
 * Binds the settings rows and routes their clicks to onViewClicked.
 */
public class SystemSetActivity_ViewBinding<T extends SystemSetActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Holds one saved view for each wired row, used only by unbind. The declaration order differs
   * from the wiring order, so match each field by the id it is assigned from.
   */
  private View view2131296910;

  private View view2131297020;

  private View view2131296320;

  private View view2131297040;

  private View view2131297151;

  private View view2131296318;

  @UiThread
  public SystemSetActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // clearCache and voiceSet are both fields and click sources, so each view is looked up untyped
    // and then cast.
    view = Utils.findRequiredView(source, R.id.tv_clear_cache, "field 'clearCache' and method 'onViewClicked'");
    target.clearCache = Utils.castView(view, R.id.tv_clear_cache, "field 'clearCache'", TextView.class);
    view2131296910 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tvAppVersion is for display only and gets no listener.
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.voice_set, "field 'voiceSet' and method 'onViewClicked'");
    target.voiceSet = Utils.castView(view, R.id.voice_set, "field 'voiceSet'", TextView.class);
    view2131297151 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The two visibility boxes and the logout and plugins rows are click-only and are not stored
    // on the activity.
    view = Utils.findRequiredView(source, R.id.box_contact_visibili, "method 'onViewClicked'");
    view2131296320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "method 'onViewClicked'");
    view2131297020 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_plugins, "method 'onViewClicked'");
    view2131297040 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.box_background_visibili, "method 'onViewClicked'");
    view2131296318 = view;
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
    // target is taken before super.unbind so the fields below can still be cleared.
    super.unbind();

    target.clearCache = null;
    target.tvAppVersion = null;
    target.voiceSet = null;

    // Each saved view loses its listener before its reference is dropped; any row left out here
    // would keep a listener holding the activity after unbind.
    view2131296910.setOnClickListener(null);
    view2131296910 = null;
    view2131297151.setOnClickListener(null);
    view2131297151 = null;
    view2131296320.setOnClickListener(null);
    view2131296320 = null;
    view2131297020.setOnClickListener(null);
    view2131297020 = null;
    view2131297040.setOnClickListener(null);
    view2131297040 = null;
    view2131296318.setOnClickListener(null);
    view2131296318 = null;
  }
}
