/*
 * Declares what a page host offers to the web layer: its WebView and Activity, page state such as
 * ready, refreshed, titles, tabs, top menu actions and the search box, and the start of other
 * screens for web pages, files, photos, the camera, code scanning and location. Most of these
 * methods return nothing, so results that arrive later are tied to a callback id string passed in
 * by the caller and can be stored through putCallbackResultValue. Hosts are told apart by
 * getHostId, whose value WebHostResult.find takes to get a host back.
 */
package com.eltetec.android.h5;

import android.app.Activity;

import com.eltetec.android.h5.listener.PhotoAction;
import com.eltetec.android.h5.model.ActionGroup;
import com.eltetec.android.h5.model.WebEnvInfo;
import com.eltetec.android.h5.view.widgets.TabViewPager;
import com.eltetec.android.h5.view.widgets.WebAppWebView;

import java.util.List;

public interface WebHost {

    /**
     * Key for WebHostResult.find, so other code can hold a host by number and look it up again.
     */
    int getHostId();

    /**
     * 获取该主机上的WebView对象
     */
    WebAppWebView getWebView();

    /**
     * 获取该主机的Activity
     */
    Activity getLocalActivity();

    /**
     * 设置页面初始化完成事件
     */
    void setReady();

    /**
     * 设置页面Refresh完成
     */
    void setRefreshed();

    /**
     * 设置创建菜单组
     */
    void setActionGroups(ActionGroup[] actionGroups);

    /**
     * 设置单一页面动作
     *
     * @param text:     显示的文本
     * @param hidden:   是否隐藏
     * @param disabled: 是否禁用
     */
    void setSingleTopAction(String id, String text,
                            boolean disabled, boolean hidden, boolean showImg);

    /**
     * 设置第一个标题
     */
    void setViewTitle(String title);

    /**
     * 设置第二个标题
     */
    void setViewSecondTitle(String secondTitle);

    /**
     * 是否启用刷新
     */
    void setRefreshEnabled(boolean enable);

    /**
     * 是否启动滚动到底部事件
     */
    void setScrollToEndEnabled(boolean enable);

    /**
     * 设置页签列表
     */
    void setTabs(List<TabViewPager.TabInfo> tabInfos);

    /**
     * 设置菜单隐藏
     *
     * @param hidden 是否隐藏
     */
    void setActionHidden(String actionId, boolean hidden);

    /**
     * 设置菜单是否可点击
     *
     * @param disabled 是否可点击
     */
    void setActionDisabled(String actionId, boolean disabled);

    /**
     * Tab counterpart of setActionHidden, addressing a tab by the same kind of tabId string that
     * getSelectedTab returns.
     */
    void setTabHidden(String tabId, boolean hidden);

    /**
     * 设置菜单文字
     *
     * @param text 菜单文字
     */
    void setActionText(String actionId, String text);

    /**
     * 注册回调参数
     *
     * @param callback callback ID
     * @param value    callback args
     */
    void putCallbackResultValue(String callback, String value);

    void updateMenuState();

    /**
     * 跳转web页面
     *
     * @param url     相对URL
     * @param options 参数JSON
     */
    void startWebAppActivity(String url, String resultCallbackId, String options);

    /*
     *页面监听点击返回键事件
     */
    boolean pageBack();

    /**
     * 文件选择控件
     */
    void startSelectFileActivity(String callback);

    /**
     * 选择图片
     */
    void startSelectPhotoActivity(String callbackId, int maxCount, int imgSize);

    /**
     * 系统照相
     */
    void startSystemCameraActivity(String callbackId, String fileName, PhotoAction action);

    /**
     * 播放点对点消息
     */
    void emitMsg(String content);

    /**
     * 广播消息内容
     */
    void broadcastMsg(String content);

    // 扫码控件相关接口
    void outputCode(String content, String callbackId);

    /**
     * Takes only a callback id and returns nothing, so any result must reach the page later under
     * discernCallBackId.
     */
    void discernCode(String discernCallBackId);

    /**
     * 启用定位服务
     */
    void startLocationWithMapview(String callbackId, boolean showMapView);

    /**
     * 获取当前html全局设置的属性
     */
    String getWebArguments();

    /**
     * 设置搜索的文字
     */
    void setSearchBoxText(String text);

    /**
     * 获取当前搜索框的文字
     */
    String getSearchBoxText();

    /**
     * 启用搜索
     *
     * @param callbackId 搜索回调
     */
    void enableSearch(String searchText, String placeHolderText, String callbackId);

    /**
     * 注册上传文件动作
     */
    void enableFileTransferListener(String callbackId);

    /**
     * 取消上传文件处理
     */
    void disableFileTransferListener();

    /**
     * 获取当前环境
     */
    WebEnvInfo getCurEnvInfo();

    /**
     * 获取被选中的tabId
     */
    String getSelectedTab();
}
