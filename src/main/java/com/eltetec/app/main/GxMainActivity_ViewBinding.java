/*
 * Looks up the activity's radio group when binding and clears the field on unbind, on top of the
 * base activity binding.
 */
package com.eltetec.app.main;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

public class GxMainActivity_ViewBinding<T extends GxMainActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public GxMainActivity_ViewBinding(T target, View source) {
    super(target, source);

    // Throws if the layout lacks a RadioGroup with this id, so later code uses the field
    // unchecked.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    // Read before super.unbind so the field can still be cleared afterwards.
    T target = this.target;
    super.unbind();

    target.radioGroup = null;
  }
}
