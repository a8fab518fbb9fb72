/*
 * Serves data about the current user. Most getters delegate to the user service reached through
 * gxClient.getGxService(). getUserId, getCurOrgId, getCurInstanceId and getUserName catch any
 * exception, such as a null user info, and return null. Organization lookups read GXImOrg rows
 * from the entity store and convert them to GXOrganization. modifyAvatar and
 * setMyInfoVisibilityToAll send commands through Invoke and update local state only in the success
 * reply, before calling back. Listeners are kept in one GXEventListenerList, and getListeners
 * returns that same instance.
 */
package com.eltetec.android.service;

import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.invoke.Invoke;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.listener.GXUserInfoListener;
import com.eltetec.android.model.GXOrganization;
import com.eltetec.android.model.GXUserInfo;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImOrg;
import com.eltetec.base.db.entity.GXImOrgId;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.im.protocol.constant.biz.ImCommandIds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GXUserInfoManager {
    public static final String USER_ID = "USER_ID";
    private GXClient gxClient;
    private GXEventListenerList<GXUserInfoListener> listeners;

    public GXUserInfoManager(GXClient gxClient) {
        this.listeners = new GXEventListenerList<>();
        this.gxClient = gxClient;
    }

    /**
     * 添加用户信息改变监听器
     *
     * @param listener
     */
    public void addUserInfoListener(GXUserInfoListener listener) {
        listeners.addListener(listener);
    }

    /**
     * 删除用户信息改变监听器
     *
     * @param listener
     */
    public void removeUserInfoListener(GXUserInfoListener listener) {
        listeners.removeListener(listener);
    }

    public  GXEventListenerList<GXUserInfoListener> getListeners() {
        return listeners;
    }

    /**
     * 当前登录用户id
     *
     * @return 用户id
     */
    public String getUserId() {
        try {
            // If getUserInfo returns null, the resulting NullPointerException is caught here and
            // null is returned. getUserInfo itself does no such catching.
            return this.getUserInfo().getUserId();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前组织id
     *
     * @return 组织id
     */
    public String getCurOrgId() {
        try {
            return this.getUserInfo().getCurOrgId();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public String getCurInstanceId(){
        try {
            return this.getUserInfo().getCurOrgInstance();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 用户名
     *
     * @return
     */
    public String getUserName() {
        try {
            return this.getUserInfo().getUserName();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设备id
     *
     * @return 设备id
     */
    public UUID getDeviceId(){
        return gxClient.getGxService().getUserService().getDeviceId();
    }

    public GXUserInfo getUserInfo() {
        return gxClient.getGxService().getUserService().getUserInfo();
    }

    public String getLastLoginId() {
        return gxClient.getGxService().getUserService().getLastLoginId();
    }

    /**
     * 修改当前用户头像
     *
     * @param filePath 照片路径
     */
    public void modifyAvatar(String filePath, InvokeCallback<Object> invokeCallback) {
        byte[] compressFileToByte = null;
        try {
            // Any exception from compression is printed and logged, and leaves the array null.
            compressFileToByte = BitmapUtil.compressFileToByte(filePath, 50);
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.e(e.getMessage());
        }
        // Command 31 sends the compressed image as byte attribute 1. If compression fails, the
        // command is not sent and the caller gets the error.
        if (compressFileToByte == null) {
            invokeCallback.onError(new IllegalStateException("头像压缩失败"));
            return;
        }
        // A final copy is needed because compressFileToByte is reassigned above, so the lambda
        // cannot capture it.
        final byte[] avatarBytes = compressFileToByte;
        Invoke invoke = new Invoke(gxClient);
        invoke.getDefaultCommandCall().commandInvoke(31, command -> {
            command.setByteArrayAttribute(1, avatarBytes);
        }, reply -> {
            // The local avatar is recorded with the original file path, not the compressed bytes.
            // The caller's onSuccess runs before the avatar listeners are refreshed.
            gxClient.getGxService().getAvatarService().updateAvatar(gxClient.getUserInfoManager().getUserId(), filePath);
            invokeCallback.onSuccess(null);
            gxClient.getGxService().getAvatarService().refreshAvatarListener();//刷新头像
        }, invokeCallback::onError);
    }


    public String getLoginSite() {
        return gxClient.getGxService().getUserService().getLoginSite();
    }

    /**
     * 根据组织iD获取组织
     *
     * @param orgId
     */
    public GXOrganization getOrganizationById(String orgId, String instanceId) {
        // An id that GXStringUtils.isEmpty reports as empty returns null without a database
        // lookup.
        if (GXStringUtils.isEmpty(orgId)) {
            return null;
        }
        try {
            // Rows are keyed by the pair of org id and instance id. The result is null when no row
            // exists or the store throws.
            GXImOrg gxImOrg = gxClient.getGxService().getEntityService().get(GXImOrg.class, new GXImOrgId(orgId, instanceId));
            if (gxImOrg != null) {
                return gxImOrg.toGXOrganization();
            }
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有组织
     *
     * @return
     */
    public List<GXOrganization> getAllOrganization() {
        try {
            List<GXOrganization> gxOrganizations = new ArrayList<>();
            // Null where-arguments query every row. An empty table gives an empty list, and only a
            // PersistException gives null.
            List<GXImOrg> gxImOrgs = gxClient.getGxService().getEntityService().query(GXImOrg.class, null, null, null);
            if (gxImOrgs != null) {
                for (GXImOrg o : gxImOrgs) {
                    gxOrganizations.add(o.toGXOrganization());
                }
            }
            return gxOrganizations;
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取需要展示的GXOrganization（去重）
     */

    public List<GXOrganization> getDistinctOrganization(){
        try {
            List<GXOrganization> gxOrganizations = new ArrayList<>();
            List<GXImOrg> gxImOrgs = gxClient.getGxService().getEntityService().query(GXImOrg.class, null, null, null);
            if (gxImOrgs != null) {
                for (GXImOrg o : gxImOrgs) {
                    gxOrganizations.add(o.toGXOrganization());
                }
            }
            // Entries with the same getId, compared with TextUtils.equals so two null ids match,
            // are reduced to one. The earlier copy is removed, so the last occurrence stays. For
            // example, ids [a, b, a] become [b, a], because index 0 matches index 2 and is
            // removed.
            for(int i=0;i<gxOrganizations.size();i++){
                for(int j=i+1;j<gxOrganizations.size();j++){
                    if(TextUtils.equals(gxOrganizations.get(i).getId(),gxOrganizations.get(j).getId())){
                        gxOrganizations.remove(i);
                        // recheck the element that moved into index i
                        i--;
                        break;
                    }
                }
            }

            return gxOrganizations;
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置个人信息对所有人可见
     * @param open toall can see
     * @param invokeCallback
     */
    public void setMyInfoVisibilityToAll(boolean open, InvokeCallback invokeCallback) {
        Invoke invoke = new Invoke(gxClient);
        invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.OPEN_INFO, command -> {
            // Attribute 1 carries byte 1 to open the info and 0 to hide it. The local user service
            // is updated only after the server replies with success.
            command.setByteAttribute(1, open ? (byte) 1 : (byte) 0);
        }, command -> {
            gxClient.getGxService().getUserService().updateOpenInfo(open);
            invokeCallback.onSuccess(null);
        }, invokeCallback::onError);
    }

    public void logout() {
        gxClient.getGxService().getUserService().logout();
    }

}
