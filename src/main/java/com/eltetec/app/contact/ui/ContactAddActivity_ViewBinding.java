/*
 * Binds ContactAddActivity's editText and tvUserId fields to their views by ID when constructed,
 * and clears them on unbind, on top of the base activity's bindings.
 */
package com.eltetec.app.contact.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

public class ContactAddActivity_ViewBinding<T extends ContactAddActivity> extends BaseActivity_ViewBinding<T> {

    @UiThread
    public ContactAddActivity_ViewBinding(T target, View source) {
        super(target, source);

        // findRequiredViewAsType fails, naming the quoted field, if the ID is not present under
        // source.
        target.editText = Utils.findRequiredViewAsType(source, R.id.et_input_key, "field 'editText'", EditText.class);
        target.tvUserId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tvUserId'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is held in a local before super.unbind, so the clears below do not depend on
        // what the superclass does with this.target.
        T target = this.target;
        super.unbind();

        target.editText = null;
        target.tvUserId = null;
    }
}
