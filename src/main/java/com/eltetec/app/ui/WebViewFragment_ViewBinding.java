/*
 * Binds WebViewFragment's five annotated view fields to views found by id under the given root.
 * unbind clears them again, so the fragment no longer holds the views.
 */
package com.eltetec.app.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetec.android.h5.view.widgets.ScrollWebView;
import com.eltetec.app.R;

import me.jingbin.progress.WebProgress;

public class WebViewFragment_ViewBinding<T extends WebViewFragment> implements Unbinder {
  protected T target;

  @UiThread
  public WebViewFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, so a
    // layout that lacks any of these views fails here.
    target.txtMenuTitle = Utils.findRequiredViewAsType(source, R.id.menu_title, "field 'txtMenuTitle'", TextView.class);
    target.txtMenuSetting = Utils.findRequiredViewAsType(source, R.id.menu_setting, "field 'txtMenuSetting'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView2, "field 'webView'", ScrollWebView.class);
    target.webProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'webProgress'", WebProgress.class);
    target.refreshBar = Utils.findRequiredViewAsType(source, R.id.id_swipe_ly, "field 'refreshBar'", SwipeRefreshLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice fails, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtMenuTitle = null;
    target.txtMenuSetting = null;
    target.webView = null;
    target.webProgress = null;
    target.refreshBar = null;

    this.target = null;
  }
}
