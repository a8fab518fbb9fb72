/*
 * Connects SettingSerPortActivity's annotated view fields to views in its layout using
 * ButterKnife's Utils helpers, and clears them again on unbind. The constructor looks up each id
 * under the source view and casts the result to the field's type. unbind first lets the base
 * binding unbind and then nulls every field this class set, so the activity no longer holds its
 * views.
 */
package com.eltetec.app.login.devset;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

/**
 * T may be the activity or a subclass of it; only fields declared in SettingSerPortActivity are
 * assigned here.
 */
public class SettingSerPortActivity_ViewBinding<T extends SettingSerPortActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public SettingSerPortActivity_ViewBinding(T target, View source) {
    // The base binding runs first, and this class then fills in its own fields.
    super(target, source);

    // findRequiredViewAsType throws an error naming the field when the id is missing from the
    // layout or the view has a different type. Every id below must therefore exist in the layout
    // with a matching view class.
    target.exsysTopviewBackimg = Utils.findRequiredViewAsType(source, R.id.exsys_topview_backimg, "field 'exsysTopviewBackimg'", ImageView.class);
    target.exsysTopviewBtnOk = Utils.findRequiredViewAsType(source, R.id.exsys_topview_btnOk, "field 'exsysTopviewBtnOk'", TextView.class);
    target.exsysTopviewTitle = Utils.findRequiredViewAsType(source, R.id.exsys_topview_title, "field 'exsysTopviewTitle'", TextView.class);
    target.activityChatRoot = Utils.findRequiredViewAsType(source, R.id.activity_chat_root, "field 'activityChatRoot'", LinearLayout.class);
    target.regAddressET = Utils.findRequiredViewAsType(source, R.id.account_host, "field 'regAddressET'", EditText.class);
    target.server = Utils.findRequiredViewAsType(source, R.id.server, "field 'server'", EditText.class);
    target.port = Utils.findRequiredViewAsType(source, R.id.port, "field 'port'", EditText.class);
    target.checkBoxSSL = Utils.findRequiredViewAsType(source, R.id.box_ssl, "field 'checkBoxSSL'", CheckBox.class);
    target.checkBoxH5 = Utils.findRequiredViewAsType(source, R.id.box_h5, "field 'checkBoxH5'", CheckBox.class);
    target.checkBoxH5Login = Utils.findRequiredViewAsType(source, R.id.box_h5_login, "field 'checkBoxH5Login'", CheckBox.class);
  }

  @Override
  public void unbind() {
    // The target is saved to a local variable before super.unbind runs, because the base unbind
    // may clear this.target. The saved reference lets the fields still be nulled afterward.
    T target = this.target;
    super.unbind();

    // Nulling each field lets the views be released even while the activity object is still alive.
    target.exsysTopviewBackimg = null;
    target.exsysTopviewBtnOk = null;
    target.exsysTopviewTitle = null;
    target.activityChatRoot = null;
    target.regAddressET = null;
    target.server = null;
    target.port = null;
    target.checkBoxSSL = null;
    target.checkBoxH5 = null;
    target.checkBoxH5Login = null;
  }
}
