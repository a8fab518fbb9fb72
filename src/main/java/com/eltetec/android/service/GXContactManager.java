/*
 * Exposes contact and friend-request operations to the app on top of the held GXClient. Each
 * method ending in Invoke creates a new Invoke and sends one IM command, filling numbered
 * attributes in an AttributeInit where the command needs them. The reply arrives later through the
 * caller's InvokeCallback, never as a return value; before reporting, several replies first update
 * local records through the client's service layer. The other methods read or write local storage
 * directly through the entity service or the contact and apply services, converting entity rows
 * such as GXImContact into model objects. The only state is the client given to the constructor.
 */
package com.eltetec.android.service;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXAvatarStatus;
import com.eltetec.android.enums.GXFriendApplyStatus;
import com.eltetec.android.enums.GXFriendApplyType;
import com.eltetec.android.enums.GXFriendSourceType;
import com.eltetec.android.invoke.Invoke;
import com.eltetec.android.invoke.InvokeCallback;
import com.eltetec.android.listener.GXContactListener;
import com.eltetec.android.model.GXAvatar;
import com.eltetec.android.model.GXContact;
import com.eltetec.android.model.GXFriendApply;
import com.eltetec.android.model.GXGroupApply;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.db.GXEntityService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXContactAvatar;
import com.eltetec.base.db.entity.GXImContact;
import com.eltetec.base.db.entity.GXImNewFriend;
import com.eltetec.base.db.entity.GXImNewGroup;
import com.eltetec.base.invoke.AttributeInit;
import com.eltetec.base.invoke.FailureCallback;
import com.eltetec.base.invoke.SuccessCallback;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.constant.biz.ImCommandIds;
import com.eltetec.im.protocol.packets.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GXContactManager {

    /**
     * Every service, the entity store and the user info manager are reached through this client;
     * it is set once in the constructor.
     */
    private GXClient gxClient;

    public GXContactManager(GXClient gxClient) {
        this.gxClient = gxClient;
    }

    /**
     * Registration is held by the contact service, not by this manager, so listeners are shared by
     * anything reaching that service.
     */
    public void addContactListener(GXContactListener contactListener){
        gxClient.getGxService().getContactService().addContactListener(contactListener);
    }

    public void removeContactListener(GXContactListener contactListener){
        gxClient.getGxService().getContactService().removeContactListener(contactListener);
    }

    /**
     * GET_ALL_INFO is sent with no attributes, and the whole reply command is handed to the
     * contact service's refreshContactAndGroup.
     */
    public void refreshContactAndGroupInvoke(final InvokeCallback invokeCallback){
        Invoke invoke = new Invoke(gxClient);
        invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.GET_ALL_INFO, null, new SuccessCallback<Command>() {
            @Override
            public void onResult(Command result) {
                try {
                    gxClient.getGxService().getContactService().refreshContactAndGroup(result);
                    // onSuccess(null) is reached only if the refresh returned normally; any
                    // exception from it is printed, logged and passed to onError instead.
                    invokeCallback.onSuccess(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    LoggerUtil.e(e.getMessage());
                    invokeCallback.onError(e);
                }
            }
        },new FailureCallback(){
            @Override
            public void onFailure(Throwable e) {
                // A transport or server failure skips the local refresh entirely and goes straight
                // to the caller.
                e.printStackTrace();
                invokeCallback.onError(e);
            }
        });
    }

    //删除联系人
    public void removeContactInvoke(final String userId, final InvokeCallback invokeCallback){
        Invoke invoke = new Invoke(gxClient);
        invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.REMOVE_CONTACT, new AttributeInit() {
            @Override
            public void init(Command command) {
                // Attribute 1 carries the id of the contact to remove.
                command.setStringAttribute(1, userId);
            }
        },new SuccessCallback<Command>() {
            @Override
            public void onResult(Command ret) {
                // The caller is told first, and the contact listeners are fired afterwards through
                // the GXClient.getInstance() singleton rather than the held gxClient.
                invokeCallback.onSuccess(null);
                //刷新联系人列表
                GXClient.getInstance().getGxService().getContactService().fireContactListener();
            }
        },new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                invokeCallback.onError(e);
            }
        });
    }

    public void getContactBaseInfoInvoke(final String userId,final InvokeCallback<GXContact> invokeCallback){
        Invoke invoke = new Invoke(gxClient);
        invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.GET_USER_INFO, new AttributeInit() {
            @Override
            public void init(Command command) {
                // Attribute 1 carries the id being looked up; nothing is read from or written to
                // local storage.
                command.setStringAttribute(1,userId);
            }
        },new SuccessCallback<Command>() {
            @Override
            public void onResult(Command ret) {
                // Attribute 1 of the reply is a found flag; only when it is true are attributes 2,
                // 3 and 4 read as id, name and avatar bytes.
                boolean isUser=ret.getBoolAttribute(1);
                if(isUser){
                    // This local userId shadows the parameter and holds the id the server
                    // returned; the error branch below sees the requested id instead.
                    String userId=ret.getStringAttribute(2);
                    String name=ret.getStringAttribute(3);
                    byte[] bytes= ret.getByteArrayAttribute(4);
                    GXContact contact=new GXContact();
                    contact.setUserId(userId);
                    contact.setUserName(name);
                    contact.setAvatarBytes(bytes);
                    invokeCallback.onSuccess(contact);
                }else {
                    invokeCallback.onError(new Throwable("not fund user which id is "+userId));
                }
            }
        },new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                invokeCallback.onError(e);
            }
        });
    }

    public void getAvatarInvoke(final String userId,final boolean isBig,final InvokeCallback<String> invokeCallback){
        Invoke invoke = new Invoke(gxClient);
        invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.GET_USER_PROFILE_PHOTO, new AttributeInit() {
            @Override
            public void init(Command cmd) {
                // Attribute 1 is the user id and attribute 2 asks for the large or small picture.
                cmd.setStringAttribute(1, userId);
                cmd.setBoolAttribute(2, isBig);
            }
        }, new SuccessCallback<Command>() {
            @Override
            public void onResult(Command ret) {
                byte[] bytes = ret.getByteArrayAttribute(1);
                String path = null;
                try {
                    // The file name is always userId + "big", whatever isBig is, so for userId
                    // "u1" the file comes from createImAvatarFile("u1big"); the saved path is then
                    // written back through the avatar service.
                    path = BitmapUtil.saveSignBitmap(GXClient.getInstance()
                            .getFileService().createImAvatarFile(userId + "big").getAbsolutePath(), bytes);
                    //回写数据库
                    gxClient.getGxService().getAvatarService().updateAvatar(userId, path);
                }catch (Exception e){
                    // A failed save or update is only printed, leaving path null, and the callback
                    // below still runs.
                    e.printStackTrace();
                }
                // The outcome depends only on the byte count, not on whether saving worked: an
                // empty array gives onError("not found avatar") even though the save step already
                // ran, and a non-empty one gives onSuccess with a path that may be null.
                if (bytes.length > 0) {
                    invokeCallback.onSuccess(path);
                } else {
                    invokeCallback.onError(new Throwable("not found avatar"));
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                invokeCallback.onError(e);
            }
        });
    }

    public List<String> findContactIds() {
        return gxClient.getGxService().getContactService().getContactIds();
    }

    /**
     * 查找同事
     */
    public List<GXContact> findAvailableWorkmate(){
        // Uses the current organisation id from the user info manager.
        return findAvailableWorkmate(gxClient.getUserInfoManager().getCurOrgId());
    }

    /**
     * 查找指定公司下面的同事
     */
    public List<GXContact> findAvailableWorkmate(String orgId){
        // Rows come from the contact service and are converted one by one, keeping the service's
        // order.
        List<GXContact> contacts = new ArrayList<>();
        List<GXImContact> imContacts = gxClient.getGxService().getContactService().findAvailableWorkmate(orgId);
        for (GXImContact c:imContacts){
            contacts.add(c.imContact2GXContact());
        }
        return contacts;
    }


    public boolean isFriends(String userId) {
        return false;
    }

    public String getContactName(String userId){
        // Three outcomes: null for a null id or a missing row, the stored name when found, and an
        // empty string when the store throws, so callers can tell "not found" apart from a storage
        // error.
        if(userId==null){
            return null;
        }
        try {
            GXImContact contact =gxClient.getGxService().getEntityService().get(GXImContact.class,userId);
            if(contact==null){
                return null;
            }
            return contact.getName();
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return "";
    }

    public GXContact getContact(String userId){
        // Unlike getContactName, a storage error also gives null, so a null result cannot be told
        // apart from a missing row.
        if(userId==null){
            return null;
        }
        try {
            GXImContact contact =gxClient.getGxService().getEntityService().get(GXImContact.class,userId);
            if(contact==null){
                return null;
            }
            return contact.imContact2GXContact();
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return null;
    }


    public List<GXContact> searchUserByKeyWords(String keyWords) {
        List<GXContact> contacts=new ArrayList<>();
        List<GXImContact> gxImContacts=new ArrayList<>();
        try {
            // Only rows with VALID = 1 match, and a row matches when user name, department name or
            // head letter contains the keyword; results are ordered by HEAD_LETTER ascending.
            String where ="VALID = ? and (USER_NAME like ? or DEPARTMENT_NAME like ? or HEAD_LETTER like ? )";
            // For keyWords "li", each of the three LIKE placeholders is bound to "%li%" after the
            // leading 1 for VALID.
            Object[] value=new Object[]{1,"%"+keyWords+"%","%"+keyWords+"%","%"+keyWords+"%"};
            gxImContacts = Collections.unmodifiableList(gxClient.getGxService().getEntityService().query(GXImContact.class, where,value, "HEAD_LETTER ASC "));
            for(GXImContact c:gxImContacts){
                contacts.add(c.imContact2GXContact());
            }
        } catch (PersistException e) {
            // A failed query is logged and an empty list is returned.
            LoggerUtil.e(e.getMessage(),e);
        }
        return contacts;
    }

    public List<GXFriendApply> findAllFriendsApply(){
        return gxClient.getGxService().getFriendsApplyService().findAllFriendsApply();
    }


    public void replyApplyAddContactInvoke(final String userId, final String userName, final boolean isAgree,final String rejectRemark, final InvokeCallback<GXFriendApply> invokeCallback){
        Invoke invoke = new Invoke(gxClient);
        invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.REPLY_TO_ADD_APPLY, new AttributeInit() {
            @Override
            public void init(Command cmd) {
                // Attribute 1 is the applicant's id, 2 is the agree flag and 3 the remark;
                // userName is not sent and is only stored locally.
                cmd.setStringAttribute(1, userId);
                cmd.setBoolAttribute(2,isAgree);
                cmd.setStringAttribute(3,rejectRemark);
            }
        }, new SuccessCallback<Command>() {
            @Override
            public void onResult(Command ret) {
                // The local record is rebuilt from the arguments rather than from the reply, and
                // the remark is stored even when the request is accepted.
                GXFriendApply friendApply=new GXFriendApply();
                friendApply.setUserId(userId);
                friendApply.setUserName(userName);
                friendApply.setRemark(rejectRemark);
                if(isAgree){
                    friendApply.setApplyStatus(GXFriendApplyStatus.BEEN_FRIENDS);
                }else {
                    friendApply.setApplyStatus(GXFriendApplyStatus.REFUSE_APPLY_FRIEND);
                }
                // Local storage is updated before the caller hears of success, so a listener
                // reading applies in onSuccess sees the new status.
                gxClient.getGxService().getFriendsApplyService().updateFriendsApply(friendApply);
                invokeCallback.onSuccess(friendApply);
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                invokeCallback.onError(e);
            }
        });
    }

    public void matchContactInvoke(final String[] mobileArray, final InvokeCallback<String> invokeCallback){
        Invoke invoke = new Invoke(gxClient);
        invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.MATCH_CONTACT, new AttributeInit() {
            @Override
            public void init(Command cmd) {
                // All mobile numbers are packed into one byte array with
                // PacketBuffer.writeStringArray and sent as attribute 1.
                PacketBuffer buffer = new PacketBuffer();
                buffer.writeStringArray(mobileArray);
                cmd.setByteArrayAttribute(1, buffer.toByteArray());
            }
        }, new SuccessCallback<Command>() {
            @Override
            public void onResult(Command ret) {
                // This is the only method here that accepts a null callback, checking it on both
                // the success and the failure path; the reply's attribute 1 string is passed
                // through unchanged.
                if (invokeCallback != null) {
                    String data = ret.getStringAttribute(1);
                    invokeCallback.onSuccess(data);
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (invokeCallback != null) {
                    invokeCallback.onError(e);
                }
            }
        });
    }

    //增加联系人
    public void applyAddContactInvoke(final String userId, final String userName, final String applyRemark, final GXFriendSourceType addType, final String addInfo, final InvokeCallback<GXFriendApply> invokeCallback){
        Invoke invoke = new Invoke(gxClient);
        invoke.getDefaultCommandCall().commandInvoke(ImCommandIds.APPLY_FOR_ADD_CONTACT, new AttributeInit() {
            @Override
            public void init(Command cmd) {
                // Attribute 1 is the target user id and attribute 2 the apply remark.
                cmd.setStringAttribute(1, userId);
                cmd.setStringAttribute(2, applyRemark);
                // The source type becomes attribute 3: SCAN_CODE gives 1 with fixed text "通过扫一扫添加"
                // in attribute 4 instead of addInfo, MOBILE gives 2, GROUP gives 3, and any other
                // value, null included, gives 4; all three of those send addInfo.
                if(GXFriendSourceType.SCAN_CODE==addType){
                    cmd.setByteAttribute(3,(byte) 1);
                    cmd.setStringAttribute(4, "通过扫一扫添加");
                }else if(GXFriendSourceType.MOBILE==addType){
                    cmd.setByteAttribute(3, (byte)2);
                    cmd.setStringAttribute(4, addInfo);
                } else if(GXFriendSourceType.GROUP==addType){
                    cmd.setByteAttribute(3, (byte)3);
                    cmd.setStringAttribute(4, addInfo);
                }else {
                    cmd.setByteAttribute(3, (byte)4);
                    cmd.setStringAttribute(4, addInfo);
                }
            }
        }, new SuccessCallback<Command>() {
            @Override
            public void onResult(Command ret) {
                // A new SEND_TYPE record is saved (not updated) with the caller's addInfo and
                // addType, so for a scan the local addInfo can differ from the text sent.
                GXFriendApply friendApply=new GXFriendApply();
                friendApply.setUserId(userId);
                friendApply.setUserName(userName);
                friendApply.setRemark(applyRemark);
                friendApply.setApplyType(GXFriendApplyType.SEND_TYPE);
                friendApply.setAddInfo(addInfo);
                friendApply.setSourceType(addType);
                gxClient.getGxService().getFriendsApplyService().saveFriendsApply(friendApply);
                invokeCallback.onSuccess(friendApply);
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                invokeCallback.onError(e);
            }
        });
    }

    public GXAvatar getAvatar(String userId){
        // Returns null for a null id, and also when any exception occurs.
        if(userId==null){
            return null;
        }
        GXContactAvatar contactIcon;
        try {
            contactIcon = gxClient.getGxService().getEntityService().get(GXContactAvatar.class, userId);
            // On the first request for an unknown user, a row with status INIT is created and
            // persisted, so later calls find it; a persist result below zero returns null instead.
            if(contactIcon==null){
                contactIcon=new GXContactAvatar();
                contactIcon.setUserId(userId);
                contactIcon.setStatus(GXAvatarStatus.INIT);
                if(gxClient.getGxService().getEntityService().persist(contactIcon)<0){
                    return null;
                }
            }
        } catch (Exception e) {
            LoggerUtil.e(e.getMessage(),e);
            return null;
        }
        return contactIcon.toGXAvatar();
    }


    /**
     * Converts every row the contact service returns, keeping its order.
     */
    public List<GXContact> findAllContact() {
        List<GXContact> contacts=new ArrayList<>();
        List<GXImContact> gxImContacts= gxClient.getGxService().getContactService().findAllContacts();
        for(GXImContact c:gxImContacts){
            contacts.add(c.imContact2GXContact());
        }
        return contacts;
    }

    public int getRequestUnreadCount() {
        // Sums the unread counts of friend requests and group requests.
        int unread=gxClient.getGxService().getFriendsApplyService().findUnreadMsg();
        int unreadGroup=gxClient.getGxService().getGroupApplyService().findUnreadMsg();
        return unread + unreadGroup;
    }

    public List<GXGroupApply> findAllGroupApply(){
        return gxClient.getGxService().getGroupApplyService().findAllGroupApply();
    }


    public void removeRequestUnreadCount() {
        GXEntityService entityService=null;
        try {
            //清除新朋友的未读信息
             entityService=gxClient.getGxService().getEntityService();
             // Loads every new-friend row whose UN_READ column equals 1, with the where clause
             // built by QueryWhereUtil from the column name.
             List<GXImNewFriend> gxImNewFriends= entityService.query(GXImNewFriend.class, QueryWhereUtil.toWhereClause(new String[]{"UN_READ"}), new Object[]{1}, null);
            if(gxImNewFriends!=null){
                for(GXImNewFriend newFriend:gxImNewFriends){
                    // Each row is cleared and updated one at a time, so rows already updated stay
                    // cleared if a later update throws.
                    newFriend.setUnread(false);
                    gxClient.getGxService().getEntityService().update(newFriend);
                }
            }
           //清除新群的未读信息
            entityService=gxClient.getGxService().getEntityService();
            // The same clearing is repeated for new-group rows.
            List<GXImNewGroup> gxImNewGroups= entityService.query(GXImNewGroup.class, QueryWhereUtil.toWhereClause(new String[]{"UN_READ"}), new Object[]{1}, null);
            if(gxImNewGroups!=null){
                for(GXImNewGroup gxImNewGroup:gxImNewGroups){
                    gxImNewGroup.setUnread(false);
                    gxClient.getGxService().getEntityService().update(gxImNewGroup);
                }
            }
        } catch (PersistException e) {
            // One try covers both stages, so a failure while clearing friend rows skips the group
            // rows completely.
            e.printStackTrace();
            LoggerUtil.e(e.getMessage());
        }
    }

}
