/*
 * Binds NewContactActivity's mListerView field to the recyclerView view in the source, layered on
 * the base activity's binding. unbind first runs the base unbind and then clears this field.
 */
package com.eltetec.app.contact.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

public class NewContactActivity_ViewBinding<T extends NewContactActivity> extends BaseActivity_ViewBinding<T> {
    @UiThread
    public NewContactActivity_ViewBinding(T target, View source) {
        super(target, source);

        // Butter Knife's findRequiredViewAsType fails if the id is missing or is not a
        // RecyclerView.
        target.mListerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mListerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.mListerView = null;
    }
}
