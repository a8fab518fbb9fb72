/*
 * Binds the add-member screen's select-all label, contact list, search box, search icon and letter
 * side bar by resource id, each lookup throwing IllegalStateException when the view is missing or
 * of another class; unbind runs the parent's unbind and then nulls those five fields.
 */
package com.eltetec.app.chat;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.eltetec.app.BaseActivity_ViewBinding;
import com.eltetec.app.R;
import com.eltetec.app.widget.LetterListView;

public class ImAddMemberActivity_ViewBinding<T extends ImAddMemberActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public ImAddMemberActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.allChoiceTV = Utils.findRequiredViewAsType(source, R.id.all_choice, "field 'allChoiceTV'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.activity_add_group_member_listView1, "field 'mListView'", ListView.class);
    target.searchET = Utils.findRequiredViewAsType(source, R.id.exsys_search_box_input, "field 'searchET'", EditText.class);
    target.searchImg = Utils.findRequiredViewAsType(source, R.id.exsys_search_box_img, "field 'searchImg'", ImageView.class);
    target.letterListView = Utils.findRequiredViewAsType(source, R.id.activity_add_group_member_LetterView, "field 'letterListView'", LetterListView.class);
  }

  @Override
  public void unbind() {
    // Held locally before super.unbind() so the fields can be cleared whatever the parent leaves
    // in this.target.
    T target = this.target;
    super.unbind();

    target.allChoiceTV = null;
    target.mListView = null;
    target.searchET = null;
    target.searchImg = null;
    target.letterListView = null;
  }
}
