/*
 * Binds the views of MainWebAppFragment's layout to its fields. The constructor looks up each id
 * under the given root view and assigns the result to the target. unbind sets every one of those
 * fields back to null, so the fragment stops holding the views. The target's fields must be
 * reachable from this package, because they are written directly.
 */
package com.eltetec.app.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetec.android.h5.view.widgets.TabViewPager;
import com.eltetec.android.h5.view.widgets.WebAppWebView;
import com.eltetec.app.R;

public class MainWebAppFragment_ViewBinding<T extends MainWebAppFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MainWebAppFragment_ViewBinding(T target, View source) {
    // The views must already be inflated under source, since every lookup is by id within it.
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view has another
    // type; the quoted text names the field in that error.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView1, "field 'webView'", WebAppWebView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.exsys_topview_title, "field 'titleView'", TextView.class);
    target.secondTitleView = Utils.findRequiredViewAsType(source, R.id.exsys_topview_second_title, "field 'secondTitleView'", TextView.class);
    target.buttonView = Utils.findRequiredViewAsType(source, R.id.exsys_topview_btnOk, "field 'buttonView'", TextView.class);
    target.menuView = Utils.findRequiredViewAsType(source, R.id.exsys_topview_menu, "field 'menuView'", ImageView.class);
    target.refreshBar = Utils.findRequiredViewAsType(source, R.id.id_swipe_ly, "field 'refreshBar'", SwipeRefreshLayout.class);
    target.loadingMask = Utils.findRequiredViewAsType(source, R.id.splash, "field 'loadingMask'", RelativeLayout.class);
    target.searchArea = Utils.findRequiredViewAsType(source, R.id.editor_layout, "field 'searchArea'", RelativeLayout.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.exsys_search_box_input, "field 'search'", EditText.class);
    target.tabView = Utils.findRequiredViewAsType(source, R.id.id_tabview, "field 'tabView'", TabViewPager.class);
    // Only findRequiredView is used here, so the result is not cast to a narrower type.
    target.backBtn = Utils.findRequiredView(source, R.id.exsys_topview_backimg, "field 'backBtn'");
    target.flTopTitle = Utils.findRequiredViewAsType(source, R.id.fl_top_title, "field 'flTopTitle'", FrameLayout.class);
    target.searchBoxImg = Utils.findRequiredViewAsType(source, R.id.exsys_search_box_img, "field 'searchBoxImg'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails, because the first one nulls target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.titleView = null;
    target.secondTitleView = null;
    target.buttonView = null;
    target.menuView = null;
    target.refreshBar = null;
    target.loadingMask = null;
    target.searchArea = null;
    target.search = null;
    target.tabView = null;
    target.backBtn = null;
    target.flTopTitle = null;
    target.searchBoxImg = null;

    // Dropping the target reference releases the fragment from this binding and marks the binding
    // as spent.
    this.target = null;
  }
}
