/*
 * Connects FunctionFragment's annotated fields and click handler to the views of an inflated
 * layout, and undoes this in unbind. The constructor looks up each required view by id, cast to
 * the field's type, and gives both the switch view and the blank view a debouncing listener that
 * calls onViewClicked. Those two views are kept in fields so unbind can detach their listeners;
 * unbind clears every bound field and throws if called a second time.
 */
package com.eltetec.app.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eltetec.app.R;

public class FunctionFragment_ViewBinding<T extends FunctionFragment> implements Unbinder {
  /**
   * Held until unbind; null means the bindings have already been cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View view2131296754;

  private View view2131297143;

  @UiThread
  public FunctionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the view is missing from the
    // layout.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.menu_title, "field 'tvTitle'", TextView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.tvSetting = Utils.findRequiredViewAsType(source, R.id.menu_setting, "field 'tvSetting'", TextView.class);
    target.imgDown = Utils.findRequiredViewAsType(source, R.id.img_triangle_down, "field 'imgDown'", ImageView.class);
    target.llPopSelector = Utils.findRequiredViewAsType(source, R.id.ll_pop_selector, "field 'llPopSelector'", LinearLayout.class);
    target.rvInstance = Utils.findRequiredViewAsType(source, R.id.rv_instance, "field 'rvInstance'", RecyclerView.class);
    target.rvFunction = Utils.findRequiredViewAsType(source, R.id.rv_function, "field 'rvFunction'", RecyclerView.class);
    // This view is both a bound field and a click source.
    view = Utils.findRequiredView(source, R.id.ll_switch_function, "field 'switchFunction' and method 'onViewClicked'");
    target.switchFunction = view;
    view2131296754 = view;
    // The debouncing listener suppresses rapid repeated clicks, so a double tap does not toggle
    // the panel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_blank, "method 'onViewClicked'");
    view2131297143 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.mSwipeLayout = null;
    target.tvSetting = null;
    target.imgDown = null;
    target.llPopSelector = null;
    target.rvInstance = null;
    target.rvFunction = null;
    target.switchFunction = null;

    // Removing the listeners stops these views from keeping a path back to the fragment.
    view2131296754.setOnClickListener(null);
    view2131296754 = null;
    view2131297143.setOnClickListener(null);
    view2131297143 = null;

    this.target = null;
  }
}
