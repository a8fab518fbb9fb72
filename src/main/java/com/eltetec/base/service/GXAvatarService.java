/*
 * Keeps a local avatar record per user in step with the server and tells contact listeners when
 * avatars change. needDownLoadContactAvatar seeds an INIT record and reports whether a download is
 * due, and findWaitingDownloadAvatars lists the records still in INIT. downloadAvatarInvoke
 * fetches the photo, writes it to a new file, moves the record to SET or NOT_SET and calls
 * postListener. postListener throttles the onContactChanged events that refreshAvatarListener
 * posts to the main thread, using two fields shared with its delayed handler.
 */
package com.eltetec.base.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXAvatarStatus;
import com.eltetec.android.invoke.Invoke;
import com.eltetec.android.listener.GXContactListener;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXContactAvatar;
import com.eltetec.base.db.entity.GXImContact;
import com.eltetec.base.invoke.FailureCallback;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.constant.biz.ImCommandIds;
import com.eltetec.im.protocol.packets.Command;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Avatar接口
 *
 */
public class GXAvatarService {

    /**
     * Source of the entity, contact and file services used by every method here.
     */
    private GXService gxService;

    /**
     * -1 until the first immediate dispatch; afterwards the wall-clock milliseconds of the last
     * immediate dispatch in postListener.
     */
    private long lastAvatarEventTime = -1;

    /**
     * Set by each avatar change and cleared by each dispatch; the delayed handler in postListener
     * fires a second event only if it is still true.
     */
    private boolean avatarEventPending = false;

    public GXAvatarService(GXService gxService) {
        this.gxService = gxService;
    }

    /**
     * 发布个人头像更新事件
     */
    public void refreshAvatarListener() {
        // A new Handler on the main looper per call, so listeners run on the UI thread whatever
        // thread calls this; handleMessage ignores the message, so the what value 1000 has no
        // effect.
        new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                LoggerUtil.d("postListener icon");
                // Avatar changes reuse the contact listener list, so listeners only get
                // onContactChanged and no user id.
                gxService.getContactService().getListeners().fireListener(
                        new GXEventListenerList.ListenerCallable<GXContactListener>() {
                            @Override
                            public void call(GXContactListener listener) {
                                listener.onContactChanged();
                            }
                        });
            }
        }.sendEmptyMessage(1000);
    }

    /**
     * 更新Avatar信息
     *
     * @param userId
     * @param avatarPath
     */
    public void updateAvatar(String userId, String avatarPath) {
        try {
            // Only an existing record is changed; with no record nothing is stored, and any
            // exception is printed and swallowed, so the caller cannot tell. No listener event is
            // fired here.
            GXContactAvatar icon = gxService.getEntityService().get(GXContactAvatar.class, userId);
            if (icon != null) {
                icon.setPhotoUrl(avatarPath);
                icon.setAvatarBytes(BitmapUtil.compressFileToByte(avatarPath, 100));
                icon.setStatus(GXAvatarStatus.SET);
                gxService.getEntityService().update(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新下载联系人头像
     *
     * @param userId
     */
    public void downloadAvatarInvoke(String userId) {
        LoggerUtil.i("download avatar userId=" + userId);
        Invoke invoke = new Invoke(GXClient.getInstance());
        // The request carries the user id in attribute 1 and false in attribute 2; the result and
        // failure callbacks below handle the reply.
        invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.GET_USER_PROFILE_PHOTO, cmd -> {
            cmd.setStringAttribute(1, userId);
            cmd.setBoolAttribute(2, false);
        }, result -> {
            // Replies of any other command type are dropped without touching the record.
            if (result.getCommandType() == Command.TYPE_RESULT) {
                try {
                    byte[] photoData = result.getByteArrayAttribute(1);
                    try {
                        // The contact entity is updated in its own try block so that a failure
                        // there does not stop the avatar record update below.
                        GXImContact gxImContact = gxService.getContactService().getContact(userId);
                        if (gxImContact != null) {
                            gxImContact.setAvatarBytes(photoData);
                            gxService.getEntityService().update(gxImContact);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GXContactAvatar icon = gxService.getEntityService().get(GXContactAvatar.class, userId);
                    if (photoData != null && photoData.length != 0) {
                        // A random UUID file name gives each download a fresh file; the file the
                        // record pointed to before is not deleted here.
                        File iconFile = gxService.getFileService().createImAvatarFile(UUID.randomUUID().toString());
                        // If the bytes cannot be saved, the method returns before changing the
                        // record and without firing an event, so the record keeps its previous
                        // status.
                        if (!BitmapUtil.saveByte(iconFile.getAbsolutePath(), photoData)) {
                            return;
                        }
                        if (icon == null) {
                            icon = new GXContactAvatar();
                            icon.setUserId(userId);
                            icon.setStatus(GXAvatarStatus.SET);
                            icon.setPhotoUrl(iconFile.getAbsolutePath());
                            icon.setAvatarBytes(photoData);
                            gxService.getEntityService().persist(icon);
                        } else {
                            icon.setStatus(GXAvatarStatus.SET);
                            icon.setPhotoUrl(iconFile.getAbsolutePath());
                            icon.setAvatarBytes(photoData);
                            gxService.getEntityService().update(icon);
                        }
                    } else {
                        // A null or empty photo marks the record NOT_SET, so
                        // needDownLoadContactAvatar returns false for this user from then on; an
                        // existing record also has its path and loc CRC cleared.
                        if (icon == null) {
                            icon = new GXContactAvatar();
                            icon.setUserId(userId);
                            icon.setStatus(GXAvatarStatus.NOT_SET);
                            gxService.getEntityService().persist(icon);
                        } else {
                            icon.setStatus(GXAvatarStatus.NOT_SET);
                            icon.setLocCrc("");
                            icon.setPhotoUrl("");
                            gxService.getEntityService().update(icon);
                        }
                    }
                    // Reached after both the SET and the NOT_SET outcome.
                    postListener(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 是否需要下载个人头像，如果是，插入到表中
     *
     * @param userId the user avatar id
     * @return true if it need to download avatar
     */
    public boolean needDownLoadContactAvatar(String userId) {
        // Returns true when a record is newly inserted as INIT or an existing record is still
        // INIT. Example: the first call for "u1" inserts INIT and returns true; later calls also
        // return true until a download result sets SET or NOT_SET. A negative persist result or
        // any exception gives false.
        if (userId == null) {
            return false;
        }
        try {
            GXContactAvatar contactIcon = gxService.getEntityService().get(GXContactAvatar.class, userId);
            if (contactIcon == null) {
                contactIcon = new GXContactAvatar();
                contactIcon.setUserId(userId);
                contactIcon.setStatus(GXAvatarStatus.INIT);
                if (gxService.getEntityService().persist(contactIcon) < 0) {
                    return false;
                }
            } else {
                if (GXAvatarStatus.INIT != contactIcon.getStatus()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 查找所有等待下载头像的联系人
     *
     * @return avatar list
     */
    public List<GXContactAvatar> findWaitingDownloadAvatars() {
        try {
            // Matches the STATE column against the enum's name string, with no ordering.
            List<GXContactAvatar> avatars = gxService.getEntityService().query(GXContactAvatar.class,
                    QueryWhereUtil.toWhereClause(new String[]{"STATE"}), new Object[]{GXAvatarStatus.INIT.name()}, null);
            return Collections.unmodifiableList(avatars);
        } catch (PersistException e) {
            LoggerUtil.e(e.getMessage(), e);
            // An empty unmodifiable list on error lets callers iterate without a null check.
            return Collections.unmodifiableList(new ArrayList<GXContactAvatar>(0));
        }
    }

    /**
     * 投递更新头像事件
     */
    private void postListener(String userId) {
        // Set before the time check so that a call inside the throttle window leaves it true for
        // the delayed handler.
        avatarEventPending = true;
        // Throttle for avatar events. A call on the first run, or 3000 ms or more after the last
        // dispatch, fires at once, records the time and schedules one follow-up check 3000 ms
        // later. Calls inside that window only raise avatarEventPending. Example: calls at 0, 1000 and 2000 ms
        // give one event at 0 and one at about 3000.
        if (lastAvatarEventTime == -1 || (System.currentTimeMillis() - lastAvatarEventTime) >= 3000) {
            refreshAvatarListener();
            lastAvatarEventTime = System.currentTimeMillis();
            // Cleared because the event just fired covers this change; only later calls raise it
            // again.
            avatarEventPending = false;
            new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    if (avatarEventPending) {
                        refreshAvatarListener();
                        avatarEventPending = false;
                    }
                }
            }.sendEmptyMessageDelayed(1000, 3000);
        }
    }

}
