/*
 * Binds PersonalGroupMemberActivity's view fields to the views in its layout and releases them
 * again. The constructor looks up each id in the source view and assigns it to the matching field,
 * and unbind sets the same fields back to null. A field added to the activity needs an entry in
 * both places.
 */
package com.eltetec.app.chat.groupchat;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;

public class PersonalGroupMemberActivity_ViewBinding<T extends PersonalGroupMemberActivity>  extends BaseActivity_ViewBinding<T>{

    @UiThread
    public PersonalGroupMemberActivity_ViewBinding(T target, View source) {
        super(target, source);
        // findRequiredViewAsType fails with the quoted field name when the id is absent or the
        // view has another type, so a layout mismatch shows up at bind time.
        target.memberOrgIdTv = Utils.findRequiredViewAsType(source, R.id.member_company_id, "field 'memberOrgIdTv'", TextView.class);

        target.memberOrgNameTv = Utils.findRequiredViewAsType(source, R.id.member_company_name, "field 'memberOrgNameTv'", TextView.class);

        target.memberRoleTv = Utils.findRequiredViewAsType(source, R.id.member_role, "field 'memberRoleTv'", TextView.class);

        // These two rows are only shown or hidden, so they are bound as plain View without a type
        // check.
        target.adminEditLayout = Utils.findRequiredView(source, R.id.member_manager, "field 'adminEditLayout'");

        target.removeMemberTv = Utils.findRequiredViewAsType(source, R.id.remove_groupmember, "field 'removeMemberTv'", TextView.class);
        target.setMemberRemarkTv = Utils.findRequiredViewAsType(source, R.id.group_member_remark, "field 'setMemberRemarkTv'", TextView.class);

        target.setMemberRemarkLayout = Utils.findRequiredView(source, R.id.set_member_remark, "field 'setMemberRemarkLayout'");
        target.setMemberAdminTv = Utils.findRequiredViewAsType(source, R.id.set_group_admin, "field 'setMemberAdminTv'", TextView.class);

        target.addContactTv = Utils.findRequiredViewAsType(source, R.id.add_groupmember, "field 'addContactTv'", TextView.class);

        target.tvNumber = Utils.findRequiredViewAsType(source, R.id.imnumber, "field 'tvNumber'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source,R.id.name , "field 'tvName'", TextView.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'ivIcon'", ImageView.class);

    }

    @Override
    public void unbind() {
        // target is kept in a local before super.unbind(), so the clearing below does not rely on
        // this.target afterwards.
        T target = this.target;
        super.unbind();
        target.memberOrgIdTv = null;

        target.memberOrgNameTv = null;

        target.memberRoleTv = null;

        target.adminEditLayout = null;

        target.removeMemberTv = null;
        target.setMemberRemarkTv = null;

        target.setMemberRemarkLayout = null;
        target.setMemberAdminTv = null;

        target.addContactTv = null;

        target.tvNumber = null;
        target.tvName = null;
        target.ivIcon = null;

    }
}
