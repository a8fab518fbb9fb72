/*
 * Holds the logged-in user's profile in a SharedPreferences file and keeps an in-memory GXUserInfo
 * copy behind a read/write lock. Writers such as setUserInfo, updateMobile and updateOpenInfo save
 * to preferences first and then either swap in the given object or rebuild the copy from
 * preferences. Organisation membership lives in the entity database: saveUserOrgs upserts rows,
 * joinOrg inserts one, and leaveOrg removes local data for an org, picks another current org or
 * clears the org keys, and then tells plugin and user-info listeners. Token, device id, IM server,
 * last login id and cached instance id are read straight from preferences and never enter the
 * cached object.
 */
package com.eltetec.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.eltetec.android.GXClient;
import com.eltetec.android.listener.GXPluginsListener;
import com.eltetec.android.listener.GXUserInfoListener;
import com.eltetec.android.model.GXOrganization;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.GXEntityService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImOrg;
import com.eltetec.base.db.entity.GXImOrgId;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.dto.Company;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GXUserService {

    private static final String USER_PREF = "user_info_pref";
    private static final String TOKEN_ID_KEY = "tokenId";
    private static final String LOGIN_ID_KEY = "loginId";
    private static final String USER_ID_KEY = "userId";
    private static final String USER_NAME_KEY = "userName";
    private static final String MOBILE_KEY = "mobile";
    private static final String ORG_ID_KEY = "orgId";
    private static final String ORG_INSTANCE_ID_KEY = "orgInstanceId";
    private static final String ORG_NAME_KEY = "orgName";
    private static final String ORG_SHORT_NAME_KEY = "orgShortName";
    private static final String CUR_ORG_ID_KEY = "curOrgId";
    private static final String CUR_ORG_INSTANCE_ID_KEY = "curOrgInstanceId";
    private static final String ENABLE_ORG_KEY = "isOrg";
    private static final String WEB_SITE_KEY = "webSite";
    private static final String SITE_KEY = "site";
    private static final String ONPEN_INFO_TO_ALL_KEY = "userInfoToAll";
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String IM_SERVER = "im_server";
    private static final String IM_PORT = "im_port";

    private static final String LAST_LOGIN_ID = "last_login_id";
    // 缓存用户 instance_id
    private static final String INSTANCE_ID = "instance_id";
    /**
     * The cached profile is null when no user id is stored; getUserInfo reads it under the read
     * lock, and the two init methods replace it under the write lock.
     */
    private GXUserInfo userInfo;
    private SharedPreferences pref;

    /**
     * The site is kept in memory as well as in preferences, but the constructor does not load it,
     * so after a restart getLoginSite falls back to preferences.
     */
    private String loginSite;
    private GXService gxService;
    private Lock readLock;
    private Lock writeLock;

    public GXUserService(GXService gxService) {
        this.gxService = gxService;
        // Private mode keeps the preference file readable only by this app; all keys above live in
        // this one file.
        this.pref = gxService.getContext().getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        // Loading the cached profile here means getUserInfo gives the stored user right after
        // construction, without a separate load call.
        initUserInfo();
    }

    /**
     * Any exception thrown by the callable is printed and swallowed, so callers cannot tell a
     * failed write from a good one; the lock is always released in finally.
     */
    private void write(Callable call) {
        writeLock.lock();
        try {
            call.call();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * A failing callable yields null, just as a missing value does, because the exception is
     * discarded.
     */
    private <T> T read(Callable<T> call) {
        readLock.lock();
        try {
            return call.call();
        } catch (Exception e) {
        } finally {
            readLock.unlock();
        }
        return null;
    }

    /**
     * Swaps in the given object as it is, with no preference read; logout passes null here to mark
     * the user as logged out.
     */
    private void initUserInfo(final GXUserInfo userInfo) {
        write(new Callable() {
            public Object call() throws Exception {
                GXUserService.this.userInfo = userInfo;
                return null;
            }
        });
    }

    private void initUserInfo() {
        write(new Callable() {
            public Object call() throws Exception {
                // A missing user id means no one is logged in, so the cache becomes null and none
                // of the other keys are read.
                String userId = pref.getString(USER_ID_KEY, null);
                if (userId == null) {
                    userInfo = null;
                    return null;
                }
                userInfo = new GXUserInfo();
                userInfo.setLoginId(pref.getString(LOGIN_ID_KEY, null));
                userInfo.setToken(pref.getString(TOKEN_ID_KEY, ""));
                userInfo.setUserId(userId);
                userInfo.setUserName(pref.getString(USER_NAME_KEY, null));
                userInfo.setMobile(pref.getString(MOBILE_KEY, null));
                userInfo.setOrgId(pref.getString(ORG_ID_KEY, null));
                userInfo.setOrgInstanceId(pref.getString(ORG_INSTANCE_ID_KEY, null));
                userInfo.setOrgName(pref.getString(ORG_NAME_KEY, null));
                userInfo.setOrgShortName(pref.getString(ORG_SHORT_NAME_KEY, null));
                userInfo.setCurOrgId(pref.getString(CUR_ORG_ID_KEY, null));
                userInfo.setCurOrgInstance(pref.getString(CUR_ORG_INSTANCE_ID_KEY, null));
                // When the flag was never saved, org mode defaults to on only if an org id exists;
                // for example a stored orgId with no isOrg key gives true.
                userInfo.setEnableOrg(pref.getBoolean(ENABLE_ORG_KEY, userInfo.getOrgId() != null));
                // When the key is absent, the default is whatever a newly built GXUserInfo
                // reports, so the stored value wins only if present.
                userInfo.setOpenInfo(pref.getBoolean(ONPEN_INFO_TO_ALL_KEY, userInfo.isOpenInfo()));
                return null;
            }
        });

    }

    public GXUserInfo getUserInfo() {
        return read(new Callable<GXUserInfo>() {
            public GXUserInfo call() throws Exception {
                return userInfo;
            }
        });
    }

    public void setUserInfo(final GXUserInfo userInfo) {
        Editor edit = pref.edit();
        edit.putString(LOGIN_ID_KEY, userInfo.getLoginId());
        edit.putString(TOKEN_ID_KEY, userInfo.getToken());
        edit.putString(USER_ID_KEY, userInfo.getUserId());
        edit.putString(USER_NAME_KEY, userInfo.getUserName());
        edit.putString(MOBILE_KEY, userInfo.getMobile());
        edit.putString(ORG_ID_KEY, userInfo.getOrgId());
        edit.putString(ORG_INSTANCE_ID_KEY, userInfo.getOrgInstanceId());
        edit.putString(ORG_NAME_KEY, userInfo.getOrgName());
        edit.putString(ORG_SHORT_NAME_KEY, userInfo.getOrgShortName());
        edit.putString(CUR_ORG_ID_KEY, userInfo.getCurOrgId());
        edit.putString(CUR_ORG_INSTANCE_ID_KEY, userInfo.getCurOrgInstance());
        edit.putBoolean(ENABLE_ORG_KEY, userInfo.isEnableOrg());
        edit.putBoolean(ONPEN_INFO_TO_ALL_KEY, userInfo.isOpenInfo());
        // apply() writes to disk in the background, but the in-memory object is replaced next, so
        // readers see the new profile at once; the last login id is then set to this user id.
        edit.apply();
        initUserInfo(userInfo);
        setLastLoginId(userInfo.getUserId());
    }

    /**
     * Only preferences change; the cached GXUserInfo keeps its old token until something reloads
     * it from preferences, while getToken reads the saved value.
     */
    public void updateToken(final String token) {
        Editor edit = pref.edit();
        edit.putString(TOKEN_ID_KEY, token);
        edit.apply();
    }

    public String getToken() {
        return pref.getString(TOKEN_ID_KEY, "");
    }

    public String getLastLoginId() {
        return pref.getString(LAST_LOGIN_ID, "");
    }

    public void setLastLoginId(String id) {
        pref.edit().putString(LAST_LOGIN_ID, id).apply();
    }

    public void setLoginSite(final String site) {
        Editor edit = pref.edit();
        edit.putString(SITE_KEY, site);
        edit.apply();
        write(new Callable() {
            public Object call() throws Exception {
                loginSite = site;
                return null;
            }
        });
    }

    /**
     * A missing or unparsable stored id is replaced by a new random UUID that is saved, so later
     * calls return the same id.
     */
    public UUID getDeviceId() {
        String deviceIdStr = pref.getString(DEVICE_ID_KEY, null);
        UUID id = null;
        if (deviceIdStr != null) {
            try {
                id = UUID.fromString(deviceIdStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (id == null) {
            id = UUID.randomUUID();
            Editor edit = pref.edit();
            edit.putString(DEVICE_ID_KEY, id.toString());
            edit.apply();
        }
        LoggerUtil.i("getDeviceId: id = " + id.toString());
        return id;
    }

    /**
     * Server and port are saved through two separate editors, each applied on its own.
     */
    public void saveImConfig(String imServer, int imPort) {
        pref.edit().putString(IM_SERVER, imServer).apply();
        pref.edit().putInt(IM_PORT, imPort).apply();
    }

    public String getImServer(String def) {
        return pref.getString(IM_SERVER, def);
    }

    public int getImPort(int def) {
        return pref.getInt(IM_PORT, def);
    }

    /**
     * Only the site, user id and mobile are removed; the other profile keys stay, and a later
     * reload from preferences still yields null because the user id is gone.
     */
    public void logout() {
        Editor edit = pref.edit();
        edit.remove(SITE_KEY);
        edit.remove(USER_ID_KEY);
        edit.remove(MOBILE_KEY);
        edit.apply();
        initUserInfo(null);
    }

    /**
     * The cached object is changed in place and outside the lock, so a user must already be loaded
     * when this is called.
     */
    public void saveCurOrgIdAndInstanceId(String curOrgId, String curInstanceId) {
        Editor edit = pref.edit();
        edit.putString(CUR_ORG_ID_KEY, curOrgId);
        edit.putString(CUR_ORG_INSTANCE_ID_KEY, curInstanceId);
        edit.apply();
        userInfo.setCurOrgId(curOrgId);
        userInfo.setCurOrgInstance(curInstanceId);
    }

    /**
     * The in-memory site takes priority; preferences are read only when it is null.
     */
    public String getLoginSite() {
        String site = read(new Callable<String>() {
            public String call() throws Exception {
                return loginSite;
            }
        });
        return site == null ? pref.getString(SITE_KEY, null) : site;
    }

    /**
     * After the single key is saved, the whole profile is rebuilt from preferences, so any changes
     * made only in memory are replaced.
     */
    public void updateMobile(String mobile) {
        Editor edit = pref.edit();
        edit.putString(MOBILE_KEY, mobile);
        edit.apply();
        initUserInfo();
    }

    public void updateOpenInfo(boolean visibility) {
        Editor edit = pref.edit();
        edit.putBoolean(ONPEN_INFO_TO_ALL_KEY, visibility);
        edit.apply();
        initUserInfo();
    }

    public void cacheInstanceId(String instanceId) {
        pref.edit().putString(INSTANCE_ID, instanceId).apply();
    }

    public String getCachedInstanceId() {
        return pref.getString(INSTANCE_ID, null);
    }

    /**
     * Each company is upserted by its (orgId, instance) key and entries without an org id are
     * skipped; a PersistException stops the loop, so companies after the failing one are not
     * saved.
     */
    public void saveUserOrgs(List<Company> companyList) {
        try {

            if (companyList == null || companyList.size() == 0) {
                return;
            }
            for (Company c : companyList) {

                if (c.getOrgId() == null) {
                    continue;
                }
                GXImOrg gxImOrg = gxService.getEntityService().get(GXImOrg.class, new GXImOrgId(c.getOrgId(), c.getInstance()));

                if (gxImOrg == null) {
                    gxService.getEntityService().persist(new GXImOrg(c.getOrgId(), c.getFullName(), c.getShortName(), c.getInstance()));
                } else {
                    gxImOrg.setOrgId(new GXImOrgId(c.getOrgId(), c.getInstance()));
                    gxImOrg.setShortName(c.getShortName());
                    gxImOrg.setFullName(c.getFullName());
                    gxService.getEntityService().update(gxImOrg);
                }

            }
        } catch (PersistException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are told about the new org only after the insert succeeds; a PersistException
     * skips the notification.
     */
    public void joinOrg(final GXImOrg org) {

        if (org == null) {
            return;
        }
        try {
            gxService.getEntityService().persist(org);
            GXClient.getInstance().getUserInfoManager().getListeners().fireListener(new GXEventListenerList.ListenerCallable<GXUserInfoListener>() {
                @Override
                public void call(GXUserInfoListener listener) {
                    listener.joinOrganization(org.toGXOrganization());
                }
            });
        } catch (PersistException e) {
            e.printStackTrace();
        }
    }

    public void leaveOrg(final String orgId) {

        if (orgId == null) {
            return;
        }
        try {
            GXEntityService entityService = gxService.getEntityService();

            // All local rows with this org id are fetched first; they are deleted only after the
            // current org has been dealt with.
            List<GXImOrg> orgList = entityService.query(GXImOrg.class, QueryWhereUtil.toWhereClause("ORG_ID"), new Object[]{orgId}, null);
            if (orgList!=null){
                // Conversations, groups and colleagues tied to the org are removed before any
                // change to the current org.
                GXClient.getInstance().getConversationManager().deleteConversationByOrgId(orgId);//删除 Conversation
                gxService.getGroupService().deleteOrgGroups(orgId);//删除群组信息
                gxService.getContactService().deleteColleagues(orgId);//删除同事信息
                // 当前选择删除的orgId 和 设置 角标的orgId 是同一个 则便利集合 重新设置角标
                // 首先判断是否有组织
                if (orgId.equals(userInfo.getCurOrgId())){
                    // The leaving org's row is still in the table at this point, so a count above
                    // one means at least one other org exists.
                    List<GXImOrg> orgs = gxService.getEntityService().query(GXImOrg.class,null,null,null);
                    if (orgs!=null&&orgs.size() > 1) {
                        // setUserInfo is called for each other org, so the last one in query order
                        // becomes current; with rows A, B and C and A leaving, B is saved and then
                        // replaced by C.
                        for ( GXImOrg o :  orgs){
                            if (!o.getOrgId().getOrgId().equals(orgId)) {
                                userInfo.setOrgId(o.getOrgId().getOrgId());
                                userInfo.setOrgName(o.getFullName());
                                userInfo.setOrgShortName(o.getShortName());
                                userInfo.setOrgInstanceId(o.getOrgId().getInstanceId());

                                userInfo.setCurOrgId(o.getOrgId().getOrgId());
                                userInfo.setCurOrgInstance(o.getOrgId().getInstanceId());
                                setUserInfo(userInfo);
                            }
                        }
                    }else{
                        // With no other org, every org key and the open-info flag are removed;
                        // commit() writes them at once so the reload in finally reads the cleared
                        // state.
                        Editor edit = pref.edit();
                        edit.remove(ORG_ID_KEY);
                        edit.remove(ORG_NAME_KEY);
                        edit.remove(ORG_INSTANCE_ID_KEY);
                        edit.remove(ORG_SHORT_NAME_KEY);
                        edit.remove(CUR_ORG_ID_KEY);
                        edit.remove(CUR_ORG_INSTANCE_ID_KEY);
                        edit.remove(ENABLE_ORG_KEY);
                        edit.remove(ONPEN_INFO_TO_ALL_KEY);
                        edit.commit();
                    }

                }
                try{
                    // 删除用户orgId  并更新功能列表显示，和 返回用户组织
                    for (GXImOrg o : orgList){
                        // Row deletion has its own catch, so a failure here is printed and the
                        // cleanup above stays in place.
                        gxService.getEntityService().delete(o);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


            }


        } catch (PersistException e) {
            e.printStackTrace();
        }finally {
            // Runs whether or not the steps above failed, rebuilding the cache from preferences so
            // the checks below see the switched or cleared org.
            initUserInfo();

            //  通知系统设置界面当前组织已经被删除，加载该用户申请的业务植入文件,便配置功能优先级
            if(GXStringUtils.isEmpty(userInfo.getCurOrgId())) {
                gxService.getPluginService().getListeners().fireListener(new GXEventListenerList.ListenerCallable<GXPluginsListener>() {
                    @Override
                    public void call(GXPluginsListener listener) {
                        listener.onFunctionChanged(null);
                    }
                });
            }
            // Functions are refreshed for whatever org the reloaded profile now names, which may
            // be null after clearing.
            GXClient.getInstance().getPluginsManager().refreshFunctions(userInfo.getOrgId(), getUserInfo().getOrgInstanceId());


            // Every user-info listener gets the leave event and then a general profile-changed
            // event, even when the org had no local rows.
            GXClient.getInstance().getUserInfoManager().getListeners().fireListener(new GXEventListenerList.ListenerCallable<GXUserInfoListener>() {
                @Override
                public void call(GXUserInfoListener listener) {
                    listener.leaveOrganization(orgId);
                    listener.userInfoChanged();
                }
            });

        }
    }


    /**
     * An empty org id returns null without a query; otherwise the row is looked up by org id and
     * instance id, and a missing row or a PersistException also gives null.
     */
    public GXOrganization getOrganizationById(String orgId, String instanceId) {
        if (GXStringUtils.isEmpty(orgId)) {
            return null;
        }
        try {
            GXImOrg org = gxService.getEntityService().get(GXImOrg.class, new GXImOrgId(orgId, instanceId));
            if (org != null) {
                return org.toGXOrganization();
            }
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return null;
    }

}
