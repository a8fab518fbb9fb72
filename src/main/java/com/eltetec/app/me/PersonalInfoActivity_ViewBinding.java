/*
 * Binds PersonalInfoActivity's annotated view fields to views in its layout. The constructor lets
 * the base binding attach its own fields first, then looks up each id under source, checks its
 * type and assigns it to the matching target field. unbind reverses this: it calls the base unbind
 * and then sets the same fourteen fields to null.
 */
package com.eltetec.app.me;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

/**
 * T is bounded by PersonalInfoActivity so the fields can be written directly. They are
 * package-private, and this class can reach them because it shares the package.
 */
public class PersonalInfoActivity_ViewBinding<T extends PersonalInfoActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public PersonalInfoActivity_ViewBinding(T target, View source) {
    super(target, source);

    // findRequiredViewAsType fails when the id is absent or has another type, using the quoted
    // field description in the error, so every id here must exist in the layout with the stated
    // class.
    target.activityChatRoot = Utils.findRequiredViewAsType(source, R.id.activity_chat_root, "field 'activityChatRoot'", LinearLayout.class);
    target.personalIcon = Utils.findRequiredViewAsType(source, R.id.personal_icon, "field 'personalIcon'", ImageView.class);
    target.personalIconLin = Utils.findRequiredViewAsType(source, R.id.personal_icon_lin, "field 'personalIconLin'", LinearLayout.class);
    target.personalCompanyName = Utils.findRequiredViewAsType(source, R.id.personal_company_name, "field 'personalCompanyName'", TextView.class);
    target.personalCompanyNameLin = Utils.findRequiredViewAsType(source, R.id.personal_company_name_lin, "field 'personalCompanyNameLin'", LinearLayout.class);
    target.personalCompanyDept = Utils.findRequiredViewAsType(source, R.id.personal_company_dept, "field 'personalCompanyDept'", TextView.class);
    target.personalCompanyDeptLin = Utils.findRequiredViewAsType(source, R.id.personal_company_dept_lin, "field 'personalCompanyDeptLin'", LinearLayout.class);
    target.personalScrenCodeLin = Utils.findRequiredViewAsType(source, R.id.personal_scren_code_lin, "field 'personalScrenCodeLin'", LinearLayout.class);
    target.personalImCode = Utils.findRequiredViewAsType(source, R.id.personal_im_code, "field 'personalImCode'", TextView.class);
    target.personalImCodeLin = Utils.findRequiredViewAsType(source, R.id.personal_im_code_lin, "field 'personalImCodeLin'", LinearLayout.class);
    target.personalMobile = Utils.findRequiredViewAsType(source, R.id.personal_mobile, "field 'personalMobile'", TextView.class);
    target.personalMobileLin = Utils.findRequiredViewAsType(source, R.id.personal_mobile_lin, "field 'personalMobileLin'", LinearLayout.class);
    target.personalEmail = Utils.findRequiredViewAsType(source, R.id.personal_email, "field 'personalEmail'", TextView.class);
    target.personalEmailRel = Utils.findRequiredViewAsType(source, R.id.personal_email_rel, "field 'personalEmailRel'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied into a local before super.unbind, and that local is then used to clear
    // the fields.
    T target = this.target;

    super.unbind();

    // Clearing these references lets the activity let go of its views once unbound.
    target.activityChatRoot = null;
    target.personalIcon = null;
    target.personalIconLin = null;
    target.personalCompanyName = null;
    target.personalCompanyNameLin = null;
    target.personalCompanyDept = null;
    target.personalCompanyDeptLin = null;
    target.personalScrenCodeLin = null;
    target.personalImCode = null;
    target.personalImCodeLin = null;
    target.personalMobile = null;
    target.personalMobileLin = null;
    target.personalEmail = null;
    target.personalEmailRel = null;
  }
}
