/*
 * Shows the current organization's functions as a grouped grid and lets the user refresh it,
 * toggle an edit mode, or switch organization from a drop-down panel. initData registers the
 * fragment as a plugin function-change listener, sets up the toolbar and swipe refresh, then
 * builds the list with setData; onDestroy removes that listener again. setData reads the flat
 * function list from the client's plugins manager and turns each run of equal menu ids into a
 * title row, function cells and a closing divider. Refreshes and non-debug organization switches
 * go through the presenter's loadData, while setData and onError close the loading dialog and stop
 * the spinner.
 */
package com.eltetec.app.main;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.listener.GXPluginsListener;
import com.eltetec.android.model.GXFunction;
import com.eltetec.android.model.GXOrganization;
import com.eltetec.android.model.GXPlugins;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.BaseFragment;
import com.eltetec.app.R;
import com.eltetec.app.functions.FunctionListAdapter;
import com.eltetec.app.functions.GroupFunction;
import com.eltetec.app.functions.InstanceAdapter;
import com.eltetec.app.functions.PFunctionPager;
import com.eltetec.app.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能tab
 */
public class FunctionFragment extends BaseFragment<PFunctionPager> implements SwipeRefreshLayout.OnRefreshListener, GXPluginsListener {
    /**
     * The views below are assigned by FunctionFragment_ViewBinding when the layout is bound, and
     * set back to null by its unbind.
     */
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.menu_title)
    TextView tvTitle;
    @BindView(R.id.menu_setting)
    TextView tvSetting;
    @BindView(R.id.img_triangle_down)
    ImageView imgDown;
    @BindView(R.id.ll_pop_selector)
    LinearLayout llPopSelector;
    @BindView(R.id.rv_instance)
    RecyclerView rvInstance;
    @BindView(R.id.rv_function)
    RecyclerView rvFunction;
    /**
     * 导航栏的切换
     */
    @BindView(R.id.ll_switch_function)
    View switchFunction;
    /**
     * Replaced on every setData that finds functions, and stays null until then, so the setting
     * button does nothing before the first non-empty list.
     */
    private FunctionListAdapter mListAdapter;
    /**
     * Created on the first panel click with more than one organization and reused from then on, so
     * its organization list is not rebuilt later.
     */
    private InstanceAdapter instanceAdapter;
    /**
     * Both animations are loaded on first use and cached for later toggles.
     */
    private Animation hiddenAnimation;
    private Animation showAnimation;


    public static FunctionFragment newInstance() {
        return new FunctionFragment();
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // Paired with removeFunctionChangeListener in onDestroy.
        GXClient.getInstance().getPluginsManager().addFunctionChangeListener(this);
        // setView runs before setData so the default tab title is in place, and setData then
        // replaces it with the organization name when functions exist.
        setView();
        setStatusBar(getRootView().findViewById(R.id.app_bar_layout));
        setData();
    }

    public void setData() {
        // Called first so a loading dialog opened by switchFunction is closed even when the user
        // is logged out and nothing else happens.
        dismissDialog();
        if (!GXClient.getInstance().isUserLogin()) {
            return;
        }
        mSwipeLayout.setRefreshing(false);
        List<GXFunction> functionList = GXClient.getInstance().getPluginsManager().findAllFuntions();
        if (functionList != null && !functionList.isEmpty()) {
            // Only a provisional value: the organization check below always overwrites it on this
            // branch.
            switchFunction.setEnabled(functionList.size() > 1);
            List<GroupFunction> groupFunctions = new ArrayList<>();
            // Assumes the list is ordered by menu id, since only adjacent items are compared.
            // Example: menu ids A, A, B give title A, function, function, divider, title B,
            // function, then the final divider; equal ids that are not adjacent would form two
            // groups.
            for (int i = 0; i < functionList.size(); i++) {
                if (i == 0 || !functionList.get(i).getMenuId().equals(functionList.get(i - 1).getMenuId())) {
                    if (i > 0) {
                        GroupFunction divide = new GroupFunction();
                        // Row types: 0 is a function cell, 1 a group title, 2 a divider; the span
                        // lookup below relies on these values.
                        divide.setType(2);
                        groupFunctions.add(divide);
                    }
                    GroupFunction title = new GroupFunction();
                    title.setType(1);
                    title.setTitle(functionList.get(i).getMenuName());
                    title.setMenuId(functionList.get(i).getMenuId());
                    title.setPluginId(functionList.get(i).getPluginId());
                    groupFunctions.add(title);
                }
                GroupFunction fun = new GroupFunction();
                fun.setType(0);
                fun.setFunction(functionList.get(i));
                groupFunctions.add(fun);
            }
            // Closes the last group, so every group, including the final one, ends with a divider.
            GroupFunction divide = new GroupFunction();
            divide.setType(2);
            groupFunctions.add(divide);
            if (mListAdapter != null) {
                // The old adapter drops its own listener before it is replaced, so the discarded
                // adapter stops receiving changes.
                mListAdapter.unRegistryFunctionChangeListener();
            }
            mListAdapter = new FunctionListAdapter(groupFunctions, context);
            tvTitle.setText(GXClient.getInstance().getUserInfoManager().getUserInfo().getOrgName());
            // Four columns: function cells take one span while titles and dividers take all four,
            // so a group of 6 functions fills one row of 4 and a second row of 2.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mListAdapter.getItemViewType(position) == 0 ? 1 : 4;
                }
            });
            rvFunction.setLayoutManager(layoutManager);
            rvFunction.setAdapter(mListAdapter);
            // The adapter's refresh request reuses onRefresh, including its login check.
            mListAdapter.setOnRefreshFunctionListener(this::onRefresh);
            List<GXOrganization> organizations = GXClient.getInstance().getUserInfoManager().getAllOrganization();
            // The switch and the arrow are active only when there are at least two organizations
            // to choose from.
            if (organizations == null || organizations.size() <= 1) {
                switchFunction.setEnabled(false);
                imgDown.setVisibility(View.GONE);
            } else {
                switchFunction.setEnabled(true);
                imgDown.setVisibility(View.VISIBLE);
            }
        } else {
            // For a null or empty list, the title and the previous adapter are left as they were.
            switchFunction.setEnabled(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_function;
    }

    @Override
    public PFunctionPager newP() {
        return new PFunctionPager();
    }

    private void setView() {
        tvSetting.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.tab_function));
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.app_color);
        // Toggles edit mode; while editing, organization switching is disabled, and leaving edit
        // mode re-enables it and reloads the list through onRefresh.
        tvSetting.setOnClickListener(v -> {
            if (mListAdapter != null) {
                boolean editable = mListAdapter.toggleEditable();
                if (editable) {
                    tvSetting.setText("确定");
                    tvSetting.setTextColor(ContextCompat.getColor(context, R.color.app_color));
                    switchFunction.setEnabled(false);
                } else {
                    tvSetting.setText("设置");
                    tvSetting.setTextColor(ContextCompat.getColor(context, R.color.color_text_nor));
                    switchFunction.setEnabled(true);
                    onRefresh();
                }
            }
        });
    }

    /**
     * The download callbacks only log; onFunctionChanged is the only listener method that changes
     * the UI.
     */
    @Override
    public void completeDownloadPlugins(GXPlugins gxPlugins) {
        LoggerUtil.i("completeDownloadPlugins pluginName:" + gxPlugins.getName());
    }

    @Override
    public void pluginsProcess(GXPlugins gxPlugins, long fileSize, long progress) {
        LoggerUtil.i("pluginsProcess pluginName:" + gxPlugins.getName() + ", fileSize:" + fileSize + " , progress:" + progress);
    }

    @Override
    public void pluginsFail(GXPlugins gxPlugins) {
        LoggerUtil.i("pluginsFail pluginsFail:" + gxPlugins.getName());
    }

    @Override
    public void onFunctionChanged(String orgId) {
        // Changes for any organization other than the current one are ignored.
        if (orgId.equals(GXClient.getInstance().getUserInfoManager().getCurOrgId())) {
            setData();
        }
    }

    @Override
    public void pluginDownloadInit(GXPlugins gxPlugins) {
        LoggerUtil.i("pluginDownloadInit pluginName:" + gxPlugins.getName());
    }

    /**
     * Ends both the dialog and the swipe spinner without touching the shown list.
     */
    public void onError() {
        dismissDialog();
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // When logged out, the refresh stops after the toast and never reaches the presenter.
        if (!GXClient.getInstance().isUserLogin()) {
            ToastUtil.show(context, "登陆失效，请重新登陆");
            return;
        }
        // Reloads using the current organization id and instance id held by the user info manager.
        getP().loadData(GXClient.getInstance().getUserInfoManager().getCurOrgId(), GXClient.getInstance().getUserInfoManager().getCurInstanceId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GXClient.getInstance().getPluginsManager().removeFunctionChangeListener(this);
    }

    /**
     * The switch toggles the panel, and the blank area is bound to the same handler so that
     * tapping it while the panel is open closes the panel.
     */
    @OnClick({R.id.ll_switch_function, R.id.view_blank})
    public void onViewClicked() {
        if (instanceAdapter == null) {
            List<GXOrganization> organizations = GXClient.getInstance().getUserInfoManager().getAllOrganization();
            // With one organization or none, no adapter is created and the panel never opens.
            if (organizations == null || organizations.size() <= 1) {
                return;
            }
            instanceAdapter = new InstanceAdapter(organizations);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvInstance.setLayoutManager(linearLayoutManager);
            rvInstance.setAdapter(instanceAdapter);
            // The item click first calls onViewClicked, which hides the open panel, then switches
            // to the organization stored in the clicked view's tag.
            instanceAdapter.setOnClickListener(v -> {
                onViewClicked();
                switchFunction((GXOrganization) v.getTag());
            });
        }
        // Cancels any running show or hide animation before deciding which way to toggle.
        llPopSelector.clearAnimation();
        // The panel is set to GONE only in onAnimationEnd, so it stays on screen while sliding up.
        if (llPopSelector.getVisibility() == View.VISIBLE) {
            if (hiddenAnimation == null) {
                hiddenAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_drawup);
                hiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llPopSelector.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            llPopSelector.startAnimation(hiddenAnimation);
        } else {
            // Marks the current instance as checked before showing, and the panel becomes visible
            // immediately while the drop-down animation plays.
            instanceAdapter.setChecked(GXClient.getInstance().getUserInfoManager().getCurInstanceId());
            if (showAnimation == null) {
                showAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_drawdown);
            }
            llPopSelector.startAnimation(showAnimation);
            llPopSelector.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 切换组织
     */
    private void switchFunction(GXOrganization organization) {
        // A null organization, such as from an item without a tag, is ignored.
        if (organization == null) {
            return;
        }
        // In DEBUG_H5_MODE the switch is local: the chosen instance is written into the cached
        // user info and the grid is rebuilt with no request. Otherwise a loading dialog is shown
        // and the presenter loads the chosen organization, and dismissDialog in setData or onError
        // closes the dialog.
        if (GXOptions.DEBUG_H5_MODE) {
            GXUserInfo userInfo = GXClient.getInstance().getUserInfoManager().getUserInfo();
            if (userInfo != null) {
                userInfo.setCurOrgInstance(organization.getInstance());
                setData();
            }else{
                ToastUtil.show(context,"连接已断开，请重新登陆！");
            }
        } else {
            showAlertDialog(getResources().getString(R.string.loading));
            getP().loadData(organization.getId(), organization.getInstance());
        }
    }
}
