/*
 * Lets the user look up a group by the number typed into the search box, show it, and send a
 * request to join it. initData sets the title and wires the search icon, whose tap starts an async
 * search while a loading dialog is shown. A found group fills the result panel and arms the join
 * button, which opens a remark dialog and then submits the join request with the current org and
 * user ids. Every outcome is reported to the user by a toast.
 */
package com.eltetec.app.chat.groupchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.model.GXGroup;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.app.widget.dialog.EditInputDialog;

public class SearchGroupActivity extends BaseActivity {

    /**
     * Only a tap on the search icon starts a search. The input is trimmed first, so
     * whitespace-only input shows the prompt toast and sends no request.
     */
    private void initView() {
        final EditText search = (EditText) findViewById(R.id.exsys_search_box_input);
        findViewById(R.id.exsys_search_box_img).setOnClickListener(v -> {
            String text = search.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                searchGroup(text);
            } else {
                ToastUtil.show(context, "请输入群号查找");
            }
        });
    }

    private void searchGroup(String text) {
        // The loading dialog is opened before the async call, and both callbacks dismiss it, so it
        // cannot stay on screen after either outcome.
        showAlertDialog("加载中...");
        GXClient.getInstance().getGroupManager().searchGroup(text, new InvokeCallback<GXGroup>() {
            @Override
            public void onSuccess(GXGroup object) {
                dismissDialog();
                // A successful call that returns null is reported the same way as an error, with
                // the same "not found" toast.
                if (object != null) {
                    showGroup(object);
                } else {
                    ToastUtil.show(context, "未找到相关群信息");
                }
            }

            @Override
            public void onError(Throwable t) {
                dismissDialog();
                ToastUtil.show(context, "未找到相关群信息");
                // Hides the result panel so that a group from an earlier successful search does
                // not stay shown after a failed one.
                findViewById(R.id.rl_group).setVisibility(View.GONE);
            }
        });
    }

    private void showGroup(GXGroup group) {
        findViewById(R.id.rl_group).setVisibility(View.VISIBLE);
        ImageView imageViewIcon = (ImageView) findViewById(R.id.item_icon);
        TextView textViewName = (TextView) findViewById(R.id.item_name);
        TextView groupTypeView = (TextView) findViewById(R.id.item_count);
        textViewName.setText(group.getName());
        // A null type skips the switch and leaves the icon and label as they were. Type M shares
        // the personal-group icon with P but gets its own label.
        if (group.getType() != null) {
            switch (group.getType()) {
                case D:
                    //部门群
                    imageViewIcon.setBackgroundResource(R.drawable.group_department);
                    groupTypeView.setText("部门群");
                    break;
                case E:
                    //公司群
                    imageViewIcon.setBackgroundResource(R.drawable.recentchat_group);
                    groupTypeView.setText("公司群");
                    break;
                case P:
                    //个人群
                    imageViewIcon.setBackgroundResource(R.drawable.personal_group);
                    groupTypeView.setText("个人群");
                    break;
                case M:
                    imageViewIcon.setBackgroundResource(R.drawable.personal_group);
                    groupTypeView.setText("管信群");
                    break;
                default:
                    imageViewIcon.setBackgroundResource(R.drawable.personal_group);
                    groupTypeView.setText("其他群");
                    break;
            }
        }
        // The listener is replaced on each call, so the join button always targets the group shown
        // last.
        findViewById(R.id.join_group_bt).setOnClickListener(v -> confirmJoin(group.getId()));
    }

    private void confirmJoin(final String groupId) {
        final EditInputDialog dialogView = new EditInputDialog(this, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.showD();
        dialogView.setTitle("申请加群");
        dialogView.getEditCount().setHint("填写备注信息");
        // The sure button closes the dialog before reading the remark. An empty remark is sent as
        // is.
        dialogView.getBtnSure().setOnClickListener(view -> {
            if (dialogView.isShowing()) {
                dialogView.dismiss();
            }
            String remark = dialogView.getEditCount().getText().toString();
            applyJoinGroup(groupId, remark);
        });
    }

    private void applyJoinGroup(String groupId, String remark) {
        // Passes the current org id and user id from the user info manager along with the remark.
        // Success means only that the request was submitted, which the toast states as awaiting
        // review.
        GXClient.getInstance().getGroupManager().applyJoinGroupInvoke(groupId, remark,
                GXClient.getInstance().getUserInfoManager().getCurOrgId(),
                GXClient.getInstance().getUserInfoManager().getUserId(),
                new InvokeCallback<GXGroupApply>() {
                    @Override
                    public void onSuccess(GXGroupApply gxGroupApply) {
                        ToastUtil.show(context, "申请成功,等待审核");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The null check guards the stack-trace print, so a null throwable still
                        // reaches the failure toast.
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                        ToastUtil.show(context, "提交失败");
                    }
                });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initTopView("查找群");
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_group;
    }

    /**
     * Returns null, so this screen uses no presenter.
     */
    @Override
    public Object newP() {
        return null;
    }
}
