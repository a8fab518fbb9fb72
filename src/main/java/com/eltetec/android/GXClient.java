/*
 * Acts as the process-wide single entry point to the SDK. init builds the GXService engine and
 * every feature manager, and hands each one this client so they can reach one another through its
 * getters. Login runs on a daemon background thread: it calls the connection service, then
 * refreshes plugin functions, and posts every later outcome back to the main looper so the
 * LoginCallback runs on the UI thread. The username/password overload first asks HttpClient for
 * the host, port and token, then feeds them into the id/token login. As a connection listener, the
 * client re-applies the stored user's credentials on each connect.
 */
package com.eltetec.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.eltetec.android.enums.GXLoginErrorType;
import com.eltetec.android.exception.ImException;
import com.eltetec.android.exception.LoginException;
import com.eltetec.android.h5.view.WebAppActivity;
import com.eltetec.android.invoke.HttpClient;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.invoke.LoginCallback;
import com.eltetec.android.listener.GXConnectionListener;
import com.eltetec.android.listener.GXIntentAction;
import com.eltetec.android.model.GXFunction;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.LoginResult;
import com.eltetec.android.service.GXChatManager;
import com.eltetec.android.service.GXConnectionManager;
import com.eltetec.android.service.GXContactManager;
import com.eltetec.android.service.GXConversationManager;
import com.eltetec.android.service.GXGroupManager;
import com.eltetec.android.service.GXPluginsManager;
import com.eltetec.android.service.GXTraceManager;
import com.eltetec.android.service.GXUserInfoManager;
import com.eltetec.android.service.GXWorkFlowManager;
import com.eltetec.android.utils.GXUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.android.utils.MsgNotificationUtil;
import com.eltetec.android.utils.NetworkUtils;
import com.eltetec.base.GXService;
import com.eltetec.base.service.GXFileService;
import com.eltetec.im.protocol.packets.AuthenticateFailed;

import java.io.Serializable;
import java.util.concurrent.TimeoutException;

public class GXClient implements GXConnectionListener, Serializable {

    private static final String APP_KEY = "GX_APPKey";
    /**
     * Created eagerly when the class loads, so getInstance never returns null; the instance fields
     * stay null until init runs in the main process.
     */
    private static final GXClient gxClient = new GXClient();
    private Context context;
    private  GXOptions gxOptions; //设置
    private  GXService gxService;   //service 引擎相关接口
    private GXContactManager contactManager;        //好友 部门 管理
    private GXChatManager chatManager;              //消息 管理
    private GXGroupManager groupManager;            //群操作管理
    private GXConversationManager conversationManager;  //会话管理
    private GXUserInfoManager userInfoManager;      //个人资料、设置相关管理
    private GXConnectionManager connectionManager;  //连接通信状态的管理
    private GXPluginsManager pluginsManager;        //应用管理
    private GXWorkFlowManager flowManager;          //关信工作流管理
    private MsgNotificationUtil msgNotificationUtil;
    private GXTraceManager traceManager;

    public Context getContext() {
        return context;
    }

    public GXService getGxService() {
        return gxService;
    }

    public GXOptions getGxOptions() {
        return gxOptions;
    }

    public GXContactManager getContactManager() {
        return contactManager;
    }

    public GXChatManager getChatManager() {
        return chatManager;
    }

    public GXGroupManager getGroupManager() {
        return groupManager;
    }

    public GXConversationManager getConversationManager() {
        return conversationManager;
    }

    public GXUserInfoManager getUserInfoManager() {
        return userInfoManager;
    }

    public GXConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public GXPluginsManager getPluginsManager() {
        return pluginsManager;
    }

    public GXWorkFlowManager getFlowManager() {
        return flowManager;
    }

    public GXTraceManager getTraceManager() {
        return traceManager;
    }

    public MsgNotificationUtil getMsgNotificationUtil() {
        return msgNotificationUtil;
    }

    public static GXClient getInstance(){
        return gxClient;
    }

    public void init(final Context context, GXOptions gxOptions, GXIntentAction intentAction){

        LoggerUtil.i("init GXClient");
        // Setup happens only in the main process; in any other process the service and every
        // manager stay null, so the getters return null there and methods that dereference them
        // cannot work.
        if (GXUtil.isMainProcess(context)) {
            SDKInitializer.initialize(context);   //百度地图
            this.context = context;
            this.gxOptions = gxOptions;

            // The service is created before the managers, so it is already set when each manager
            // is constructed with this client.
            gxService = new GXService(this, context, intentAction);
            userInfoManager = new GXUserInfoManager(this);
            connectionManager = new GXConnectionManager(this);
            contactManager = new GXContactManager(this);
            groupManager = new GXGroupManager(this);
            conversationManager = new GXConversationManager(this);
            chatManager = new GXChatManager(this);
            pluginsManager = new GXPluginsManager(this);
            flowManager = new GXWorkFlowManager(this);
            msgNotificationUtil = new MsgNotificationUtil(this);
            traceManager = new GXTraceManager(this);

            // If the user-info manager already holds a user with an id right after construction,
            // that user's credentials are pushed to the connection service here, with no new
            // login.
            saveLoginState();
        }

        LoggerUtil.i("init GXClient end");

    }

    public GXFileService getFileService() {
        return getGxService().getFileService();
    }

    /**
     * 获取服务器时间
     */
    public long getServerTime(){
        return gxService.getServerTime();
    }

    /**
     * Copies the current user's login id, token, org id and entCheck flag into the connection
     * service. It does nothing when there is no user or no user id, and an ImException is only
     * printed, never passed to the caller. It is called from init and from onConnected.
     */
    private void saveLoginState() {

        if (gxClient != null && getUserInfoManager() != null && getUserInfoManager().getUserInfo() != null
                && getUserInfoManager().getUserInfo().getUserId() != null) {
            try {//设置登录状态
                getGxService().getConnectionService().setLoginCredential(
                        getUserInfoManager().getUserInfo().getLoginId(), getUserInfoManager().getUserInfo().getToken(),
                        getUserInfoManager().getUserInfo().getOrgId(), getUserInfoManager()
                                .getUserInfo().isEntCheck());
            } catch (ImException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据用户id和token登录
     * @param id
     * @param token
     * @param orgId
     * @param loginCallback
     */
    public void login(final String id, final String token, final String orgId, final LoginCallback loginCallback) {

        LoggerUtil.i("login: id = " + id + ", orgId = " + orgId);

        // With no network the error is delivered at once on the caller's thread and no thread is
        // started; every other outcome is posted to the main looper.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {

            if (loginCallback != null) {
                loginCallback.onError(GXLoginErrorType.REASON_OTHER, "请检查网络是否连接");
            }
            return;
        }

        // The connection login blocks, so it runs off the caller's thread; the lambda reaches the
        // services through the static instance rather than this.
        Thread t = new Thread(() -> {

            try {
                gxClient.getGxService().getConnectionService().login(id, token, orgId);

                LoggerUtil.i("login success");
                // Functions are refreshed for the org and instance that the user-info manager
                // reports as current after login, and this happens before success is reported; an
                // exception thrown here is reported as a login error even though the connection
                // login already returned.
                gxClient.getPluginsManager().refreshFunctions(gxClient.getUserInfoManager().getCurOrgId(),
                        gxClient.getUserInfoManager().getCurInstanceId());
                // A new Handler on the main looper, with handleMessage overridden, moves the
                // callback onto the UI thread; handleMessage ignores the message code 200.
                new Handler(Looper.getMainLooper()){

                    @Override
                    public void handleMessage(Message msg) {
                        if (loginCallback != null)
                            loginCallback.onSuccess();
                    }
                }.sendEmptyMessage(200);
            } catch (Exception e) {
                e.printStackTrace();

                // A LoginException carries an AuthenticateFailed error type whose code and message
                // go straight to the callback; if the exception has no type, -1 is sent with an
                // unknown-error text.
                if(e instanceof  LoginException){
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            LoginException loginException = (LoginException) e;
                            AuthenticateFailed.ErrorType errorType = loginException.getErrorType();
                            if (loginCallback != null)
                                if (errorType != null) {
                                    loginCallback.onError(errorType.getErrorCode(), errorType.getErrorMsg());
                                } else {
                                    loginCallback.onError(-1, "未知错误");
                                }
                        }
                    }.sendEmptyMessage(200);
                }else{  //err_code == 255 连接服务器异常
                    new Handler(Looper.getMainLooper()){

                        @Override
                        public void handleMessage(Message msg) {
                            if (loginCallback != null) {
                                // A timeout is recognised either by type or by the exact message
                                // "Operation time out": a TimeoutException maps to
                                // REASON_TIME_OUT, while any other exception passes its own
                                // message, which may be null, under REASON_OTHER.
                                if (e instanceof TimeoutException ||
                                        "Operation time out".equals(e.getMessage())) {//请求服务器超时
                                    loginCallback.onError(GXLoginErrorType.REASON_TIME_OUT, "连接服务器超时");
                                } else {
                                    loginCallback.onError(GXLoginErrorType.REASON_OTHER, e.getMessage());
                                }
                            }
                        }
                    }.sendEmptyMessage(200);
                }

                LoggerUtil.e(e.getMessage());
            }
        });

        // Daemon, so a pending login does not keep the JVM alive on shutdown.
        t.setDaemon(true);
        t.start();
    }

    /**
     * 用户名密码登录，先获取 tokenId, orgId, orgUserId 再登录
     * @param userId
     * @param pwd
     * @param loginCallback
     */
    public void login(final String userId, final String pwd, final LoginCallback loginCallback) {

        // The empty-field check runs before any network call; unlike the token overload, this
        // method calls loginCallback without a null check, so callers must pass one.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pwd)) {
            loginCallback.onError(-1, "用户名或密码不能为空");
            return;
        }

        HttpClient.getInstance().login(userId, pwd, new InvokeCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {

                if (result != null){
                    // Host and port from the HTTP response are set before the token login, so that
                    // login connects to the server the response named; the port arrives as a
                    // string and is parsed here.
                    GXClient.this.getGxService().getConnectionService().setConfig(result.getHost(), Integer.parseInt(result.getPort()));
                    // Chains into the id/token overload with the org user id as the id; that
                    // overload adds the network check, the background thread and delivery on the
                    // main thread.
                    GXClient.this.login(result.getOrgUserId(), result.getTokenId(),
                            result.getOrgId(),
                            loginCallback);
                } else {
                    loginCallback.onError(-1, "reg 登陆失败");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loginCallback.onError(-1, "reg 登陆失败");
            }
        });

    }

    /**
     * 注销
     */
    public void logout(final InvokeCallback invokeCallback) {

        // The user-service logout runs before the connection logout; if it throws, the connection
        // logout is skipped and the exception goes to onError.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    gxService.getUserService().logout();
                    gxService.getConnectionService().logout();
                    LoggerUtil.i("logout success");

                    // Both success and failure are delivered on the main thread 2000 ms later;
                    // handleMessage ignores the message code.
                    new Handler(Looper.getMainLooper()){

                        @Override
                        public void handleMessage(Message msg) {
                            invokeCallback.onSuccess(null);
                        }
                    }.sendEmptyMessageDelayed(2100, 2000);
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()){

                        @Override
                        public void handleMessage(Message msg) {
                            invokeCallback.onError(e);
                        }
                    }.sendEmptyMessageDelayed(2100, 2000);
                    LoggerUtil.e(e.getMessage());
                }

            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * 第三方调用，打开H5应用
     * @param mContext
     * @param params
     */
    public static void openH5Activity(Context mContext, GXFunction params) {
        // Static and independent of init; it passes the function description on to WebAppActivity.
        WebAppActivity.openWindow(mContext, params);
    }

    public static void openH5Activity(Context mContext,GXH5PageParams params){
        WebAppActivity.openWindow(mContext,params);
    }

    /**
     * 连接或重连成功回调
     */
    @Override
    public void onConnected() {
        // Re-applies the current user's credentials after every connect or reconnect.
        saveLoginState();
    }

    /**
     * 即时通讯连接被关闭回调
     */
    @Override
    public void onClosed(ImException exception) {
    }

    /**
     * 连接服务器中回调
     */
    @Override
    public void onConnecting() {

    }

    /**
     * 重连失败
     * @param e
     */
    @Override
    public void onReconnectFailed(ImException e){

    }

    public GXIntentAction getIntentAction() {
        return gxService.getIntentAction();
    }

    /**
     * Delegates to the connection manager, which exists only after init has run in the main
     * process.
     */
    public boolean isConnected() {
        return connectionManager.isConnected();
    }

    public boolean isUserLogin(){
        // Logged in here only means the user-info manager holds a user object; the connection
        // state is not checked.
        return getUserInfoManager().getUserInfo() != null;
    }

    public void toCallActivity(Context context, String tel) {

        // A missing number or context is ignored silently.
        if (TextUtils.isEmpty(tel) || context == null) {
            return;
        }

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; a
        // failure to start it, such as no dialer app, is only printed.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void toMailChoose(Context context, String email) {
        if(TextUtils.isEmpty(email) || context == null)return;

        Uri uri = Uri.parse("mailto:" + email);
        // The chooser lists the apps that accept a SENDTO intent with a mailto URI, so the user
        // picks which mail app to use.
        context.startActivity(Intent.createChooser( new Intent(Intent.ACTION_SENDTO, uri), "请选择邮箱类应用"));
    }

    /**
     * 添加连接监听器
     * @param listener
     */
    public void addConnectionListener(GXConnectionListener listener){
        // The listeners are held by the connection service, so this needs gxService to have been
        // created by init.
        gxService.getConnectionService().addConnectionListener(listener);
    }

    /**
     * 移除连接监听器
     * @param listener
     */
    public void removeConnectionListener(GXConnectionListener listener){
        gxService.getConnectionService().removeConnectionListener(listener);
    }

}
