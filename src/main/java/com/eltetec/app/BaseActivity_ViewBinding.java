/*
 * ButterKnife binding that fills BaseActivity's five title-bar fields from a view tree and clears
 * them on unbind. Each lookup is optional, so a missing id leaves its field null instead of
 * failing.
 */
package com.eltetec.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
    protected T target;

    @UiThread
    public BaseActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ivBack = Utils.findOptionalViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.ivRight = Utils.findOptionalViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
        target.tvCancel = Utils.findOptionalViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        target.tvSet = Utils.findOptionalViewAsType(source, R.id.tv_set, "field 'tvSet'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind() throws here, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle = null;
        target.ivBack = null;
        target.ivRight = null;
        target.tvCancel = null;
        target.tvSet = null;

        // Cleared last so the guard above catches repeated calls; the @CallSuper mark means
        // subclasses must call this method.
        this.target = null;
    }
}
