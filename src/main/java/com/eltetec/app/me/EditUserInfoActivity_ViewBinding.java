/*
 * Binds only EditUserInfoActivity's ivHead on top of the base binding and nulls it in unbind; no
 * click handling is wired here.
 */
package com.eltetec.app.me;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

/**
 * Binds the avatar of EditUserInfoActivity; the rows are looked up by the activity.
 */
public class EditUserInfoActivity_ViewBinding<T extends EditUserInfoActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public EditUserInfoActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Kept in a local before super.unbind, so ivHead can be cleared even if the base drops its
    // reference.
    T target = this.target;
    super.unbind();

    target.ivHead = null;
  }
}
