/*
 * Builds a dropdown popup menu of text rows from groups of Actions and keeps the rows in step with
 * later changes to those actions. The outer vertical layout holds one inner container. In it, rows
 * are LinearLayouts tagged with the action id, and separators are plain TextViews. Every method
 * finds rows by walking that container and telling rows from lines with instanceof. The setters
 * update both the Action model and the matching rows. Clicking a row dismisses the window stored
 * by show and calls EltetecApi.doAction in the page's JavaScript.
 */
package com.eltetec.android.h5.model;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetec.android.R;
import com.eltetec.android.utils.BitmapUtil;

public class ActionPopup {

    /**
     * The outer layout handed to the PopupWindow; child 0 is always the row container.
     */
    private LinearLayout view;

    /**
     * Set by show so the click handler can dismiss the latest window; null until show runs.
     */
    private PopupWindow popupWindow;

    private WebView webView;

    private Activity activity;

    private ActionGroup[] groups;

    public ActionPopup(Activity activity, ActionGroup[] groups, WebView webView){
        this.activity = activity;
        this.groups = groups;
        this.webView = webView;

        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout lin = new LinearLayout(activity);
        lin.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0, BitmapUtil.dip2px(activity,7),0);
        lin.setLayoutParams(params);
        lin.setBackgroundResource(R.color.pickerview_topbar_title);

        view.addView(lin);

        //设置每个组
        boolean isFirstGroup = true;
        for (int i = 0; i < groups.length; i++) {
            ActionGroup group = groups[i];
            if (group.getActions().size() == 0) {
                continue;
            }
            createItemView(lin, group.getActions().get(0),!isFirstGroup);

            for (int j = 1; j < group.getActions().size(); j++) {
                Action action=group.getActions().get(j);
                createItemView(lin,action,true);
            }

            isFirstGroup = false;
        }

        // Runs once here, after all rows exist; the setActionHidden calls later do not call it
        // again.
        hideLineNotNeeded();
    }

    /**
     * Sets separator visibility from row visibility. In the forward pass, a line is shown only if
     * a visible row sits between it and the previous line. The backward pass then sets each line
     * again from whether a visible row sits between it and the next line, and that second
     * assignment is the one that remains.
     */
    public void hideLineNotNeeded(){

        LinearLayout lin = (LinearLayout) view.getChildAt(0);

        boolean preHasVisibleItem = false;
        for (int i = 0; i < lin.getChildCount(); i++) {
            View child = lin.getChildAt(i);
            if (child instanceof LinearLayout){
                if (child.getVisibility() == View.VISIBLE){
                    preHasVisibleItem = true;
                }
            } else {
                child.setVisibility(preHasVisibleItem ? View.VISIBLE : View.GONE);
                preHasVisibleItem = false;
            }
        }

        boolean followHasVisibleItem = false;
        for (int i = lin.getChildCount() - 1; i >= 0; i--) {
            View child = lin.getChildAt(i);
            if (child instanceof LinearLayout){
                if (child.getVisibility() == View.VISIBLE){
                    followHasVisibleItem = true;
                }
            } else {
                child.setVisibility(followHasVisibleItem ? View.VISIBLE : View.GONE);
                followHasVisibleItem = false;

            }
        }
    }

    /**
     * True as soon as any group reports a visible item; false for an empty groups array.
     */
    public boolean hasVisibleItem() {
        for (ActionGroup group : groups){
            if (group.hasVisibleItem()){
                return true;
            }
        }

        return false;
    }

    /**
     * Adds an optional separator, then one row. The row's tag is the action id, which the setters
     * use to find it, and its only child is the TextView.
     */
    private void createItemView(LinearLayout lin,final Action action,boolean hasLine){
        if(hasLine){
            lin.addView(createLine());
        }
        final LinearLayout itemLin=new LinearLayout(activity);
        itemLin.setMinimumHeight(BitmapUtil.dip2px(activity,50));
        itemLin.setMinimumWidth(BitmapUtil.dip2px(activity,170));
        itemLin.setOrientation(LinearLayout.HORIZONTAL);
        // A hidden row is GONE and takes no space. A disabled row stays visible but is not enabled
        // and shows grey text.
        if (action.isHidden()){
            itemLin.setVisibility(View.GONE);
        }

        if (action.isDisabled()){
            itemLin.setEnabled(false);
        }

        TextView textView=new TextView(activity);
        LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width=ViewGroup.LayoutParams.WRAP_CONTENT;
        p.gravity= Gravity.CENTER_VERTICAL;
        p.setMargins(BitmapUtil.dip2px(activity,15),0,BitmapUtil.dip2px(activity,8),0);
        itemLin.setTag(action.getId());

        textView.setLayoutParams(p);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(17);
        textView.setText(action.getText());

        textView.setClickable(false);
        if (action.isDisabled()){
            textView.setTextColor(Color.GRAY);
        } else {
            textView.setTextColor(Color.WHITE);
        }

        itemLin.addView(textView);
        itemLin.setClickable(true);
        itemLin.setBackgroundResource(R.drawable.exsys_popwind_press);

        itemLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are read at click time from the Action object that the setters update.
                if (action.isDisabled() || action.isHidden()){
                    return;
                }
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }

                // The id is placed inside single quotes in the script, e.g. id "share" runs
                // EltetecApi.doAction('share').
                webView.loadUrl("javascript:EltetecApi.doAction('" + action.getId() + "');");
            }
        });

        lin.addView(itemLin);

    }

    private View createLine(){
        TextView view = new TextView(activity);//分割线
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width=ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is 2 raw pixels, not dp, unlike the margins.
        params.height=2;
        params.setMargins(BitmapUtil.dip2px(activity,10),0,BitmapUtil.dip2px(activity,10),0);
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    /**
     * Creates a new PopupWindow anchored below v on every call and replaces the stored one, so a
     * row click dismisses only the latest window.
     */
    public void show(View v){
        PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow = popupWindow;
        popupWindow.showAsDropDown(v);
    }

    /**
     * Changes the text of every action with this id, in the model and in each matching row; id
     * must not be null. Separators are skipped by the instanceof test.
     */
    public void setActionText(String id, String text){
        for (ActionGroup group : groups){
            for (Action action : group.getActions()){
                if (id.equals(action.getId())){
                    action.setText(text);
                }
            }
        }
        LinearLayout lin = (LinearLayout) view.getChildAt(0);
        for (int i = 0; i < lin.getChildCount(); i++) {
            View child = lin.getChildAt(i);
            if (!(child instanceof LinearLayout)){
                continue;
            }
            LinearLayout linearLayout = (LinearLayout)child;
            if (id.equals(linearLayout.getTag())){
                TextView textView = (TextView) linearLayout.getChildAt(0);
                textView.setText(text);
            }
        }
    }

    /**
     * Shows or hides matching rows directly; separator visibility stays as hideLineNotNeeded last
     * set it.
     */
    public void setActionHidden(String id, boolean hidden){
        for (ActionGroup group : groups){
            for (Action action : group.getActions()){
                if (id.equals(action.getId())){
                    action.setHidden(hidden);
                }
            }
        }
        LinearLayout lin = (LinearLayout) view.getChildAt(0);
        for (int i = 0; i < lin.getChildCount(); i++) {
            View child = lin.getChildAt(i);
            if (!(child instanceof LinearLayout)){
                continue;
            }
            LinearLayout linearLayout = (LinearLayout)child;
            if (id.equals(linearLayout.getTag())){
                linearLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Disables both the row and its TextView and sets grey text, matching how createItemView draws
     * a disabled action.
     */
    public void setActionDisabled(String id, boolean disabled){
        for (ActionGroup group : groups){
            for (Action action : group.getActions()){
                if (id.equals(action.getId())){
                    action.setDisabled(disabled);
                }
            }
        }

        LinearLayout lin = (LinearLayout) view.getChildAt(0);
        for (int i = 0; i < lin.getChildCount(); i++) {
            View child = lin.getChildAt(i);
            if (!(child instanceof LinearLayout)){
                continue;
            }
            LinearLayout linearLayout = (LinearLayout)child;
            if (id.equals(linearLayout.getTag())){
                linearLayout.setEnabled(!disabled);
                TextView textView = (TextView) linearLayout.getChildAt(0);
                textView.setEnabled(!disabled);
                if (disabled){
                    textView.setTextColor(Color.GRAY);
                } else {
                    textView.setTextColor(Color.WHITE);
                }
            }
        }
    }
}
