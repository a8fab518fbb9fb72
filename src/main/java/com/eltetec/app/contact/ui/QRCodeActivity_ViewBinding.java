/*
 * Binds the iv_qr_code ImageView into QRCodeActivity's imageView field on construction. unbind
 * runs the base binding's own unbind first and then nulls the field.
 */
package com.eltetec.app.contact.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

public class QRCodeActivity_ViewBinding<T extends QRCodeActivity> extends BaseActivity_ViewBinding<T> {
    @UiThread
    public QRCodeActivity_ViewBinding(T target, View source) {
        super(target, source);

        // Butter Knife's findRequiredViewAsType fails if the view is missing or is not an
        // ImageView.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.imageView = null;
    }
}
