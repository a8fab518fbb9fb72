/*
 * Maintains the local contact table and the contact listener list. refreshContactAndGroup decodes
 * a server result holding three zipped lists: contacts go to addContactsFromContactInfo, which
 * upserts each on a background thread and, with refresh, removes valid contacts not in the list;
 * groups go to the group service and organizations to the user service, and then avatar downloads
 * are queued. Contact queries filter on VALID = 1 and sort by HEAD_LETTER, which getHeadLetter
 * derives from the first character of the name. Changes are announced through fireContactListener
 * on the main thread, and GXAvatarService fires on the same list through getListeners.
 */
package com.eltetec.base.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.eltetec.android.enums.GXContactType;
import com.eltetec.android.listener.GXContactListener;
import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImContact;
import com.eltetec.base.file.download.DownloadAvatarJobExecutor;
import com.eltetec.base.job.GXEventListenerList;
import com.eltetec.base.utils.HeadLetterUtil;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.codec.CodecableDtoUtils;
import com.eltetec.im.protocol.constant.nenum.ContactType;
import com.eltetec.im.protocol.dto.Company;
import com.eltetec.im.protocol.dto.notifyinfo.ContactNoticeInfo;
import com.eltetec.im.protocol.dto.notifyinfo.GroupAddInfo;
import com.eltetec.im.protocol.dto.notifyinfo.OrgNoticeInfo;
import com.eltetec.im.protocol.packets.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人信息处理
 *
 */
public class GXContactService {

    private GXService gxService;

    /**
     * Handed out by getListeners so GXAvatarService fires avatar events on this same list.
     */
    private GXEventListenerList<GXContactListener> listeners = new GXEventListenerList<>();

    public GXContactService(GXService gxService) {
        this.gxService = gxService;
    }

    public GXEventListenerList<GXContactListener> getListeners() {
        return listeners;
    }

    /**
     * 注册联系人事件监听器
     *
     * @param listener the listener
     */
    public void addContactListener(GXContactListener listener) {
        listeners.addListener(listener);
    }

    /**
     * 注销联系人事件监听器
     */
    public void removeContactListener(GXContactListener listener) {
        listeners.removeListener(listener);
    }


    /**
     * 添加联系人信息
     *
     * @param contacts 联系人信息
     * @param refresh  是否清空
     */
    public void addContactsFromContactInfo(final List<ContactNoticeInfo> contacts, final boolean refresh) {
        // Database work runs on a daemon thread, so this method returns before anything is written
        // and the thread does not keep the process alive; one listener event is posted after all
        // adds and removals.
        Thread run = new Thread(() -> {
            List<String> curContact = new ArrayList<>();
            for (ContactNoticeInfo contactInfo : contacts) {
                try {
                    addContact(contactInfo);
                    // An id is recorded only after addContact succeeds. Example: the table holds
                    // valid a, b and c and the list has a and b; with refresh c is removed, and if
                    // b's write throws, b is removed as well.
                    curContact.add(contactInfo.getUserId());
                } catch (PersistException pe) {
                    LoggerUtil.e(pe.getMessage(), pe);
                }
            }
            if (refresh) {
                // Only VALID = 1 rows are candidates, so invalid rows missing from the list stay
                // in the table.
                List<String> ids = getContactIds();
                for (String id : ids) {
                    if (!curContact.contains(id)) {
                        try {
                            // removeContact posts its own event and drops the recent single chat,
                            // so a refresh that removes k contacts posts k + 1 events.
                            removeContact(id);
                        } catch (PersistException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            fireContactListener();
        });
        run.setDaemon(true);
        run.start();
    }

    /**
     * 触发联系人事件.
     */
    public void fireContactListener() {
        // Each call creates a main-looper Handler, so it can be called from the background thread
        // above; the what value 0 is ignored by handleMessage.
        new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                listeners.fireListener(listener -> listener.onContactChanged());
            }
        }.sendEmptyMessage(0);
    }


    /**
     * 获取同事列表
     *
     * @return colleagues list
     */
    public List<GXImContact> findAvailableWorkmate(String orgId) {
        try {
            // Valid contacts of one organization, sorted by HEAD_LETTER; on error an empty
            // unmodifiable list is returned.
            List<GXImContact> contacts = gxService.getEntityService().query(GXImContact.class,
                    QueryWhereUtil.toWhereClause(new String[]{"VALID", "ORG_ID"}), new Object[]{Integer.valueOf(1), orgId},
                    "HEAD_LETTER");
            return Collections.unmodifiableList(contacts);
        } catch (PersistException pe) {
            LoggerUtil.e(pe.getMessage(), pe);
            return Collections.unmodifiableList(new ArrayList<>(0));
        }
    }

    /**
     * 获取联系人列表
     *
     * @return contacts
     */
    public List<GXImContact> findAllContacts() {
        try {
            List<GXImContact> result = gxService.getEntityService().query(GXImContact.class,
                    QueryWhereUtil.toWhereClause(new String[]{"VALID"}), new Object[]{Integer.valueOf(1)}, "HEAD_LETTER");
            return Collections.unmodifiableList(result);
        } catch (PersistException pe) {
            LoggerUtil.e(pe.getMessage(), pe);
            // On error this returns an empty ArrayList.
            return new ArrayList<>();
        }
    }

    /**
     * 获取系统联系人id列表
     *
     * @return the contact id list
     */
    public List<String> getContactIds() {
        // Collects user ids of valid rows, skipping null rows and null ids; an error gives an
        // empty list.
        List<String> contactIds = new ArrayList<>();
        try {
            List<GXImContact> contactList = Collections.unmodifiableList(gxService.getEntityService().query(GXImContact.class,
                    QueryWhereUtil.toWhereClause(new String[]{"VALID"}), new Object[]{Integer.valueOf(1)}, "HEAD_LETTER"));
            for (GXImContact contact : contactList) {
                if (contact != null && contact.getUserId() != null) {
                    contactIds.add(contact.getUserId());
                }
            }
            return contactIds;
        } catch (PersistException pe) {
            LoggerUtil.e(pe.getMessage(), pe);
            return new ArrayList<>();
        }
    }

    /**
     * 获取联系人名称
     *
     * @param userId
     * @return name
     */
    public String getContactName(String userId) {
        // Three outcomes: null for a null id or a missing row, the stored name (which may itself
        // be null), or "" when the lookup throws.
        if (userId == null) {
            return null;
        }
        try {
            GXImContact gxImContact = gxService.getEntityService().get(GXImContact.class, userId);
            if (gxImContact == null) {
                return null;
            }
            return gxImContact.getName();
        } catch (PersistException ignore) {
            ignore.printStackTrace();
        }
        return "";
    }

    /**
     * 获取系统联系人
     *
     * @param userId the user id
     * @return GXContact contact
     */
    public GXImContact getContact(String userId) {
        // Returns null for a null id, a missing row or a persistence error, which is printed.
        if (userId == null) {
            return null;
        }
        GXImContact gxImContact = null;
        try {
            gxImContact = gxService.getEntityService().get(GXImContact.class, userId);
        } catch (PersistException e) {
            e.printStackTrace();
            return null;
        }
        if (gxImContact == null) {
            return null;
        }
        return gxImContact;
    }

    /**
     * 添加组织联系人.
     *
     * @param contactInfo 组织联系人信息
     */
    private void addContact(ContactNoticeInfo contactInfo) throws PersistException {
        // Both branches copy the same fields: the first handles a missing or invalid row, the
        // second a valid one. Empty dept, email, mobile and org values become null, while the name
        // is copied as received.
        GXImContact oldGxImContact = this.gxService.getEntityService().get(GXImContact.class, contactInfo.getUserId());
        if (oldGxImContact == null || !oldGxImContact.getValid()) {
            //如果是新联系人或无效联系人
            boolean existsInDb = true;
            if (oldGxImContact == null) {
                oldGxImContact = new GXImContact();
                existsInDb = false;
            }
            // Setting valid on a reused invalid row makes it visible again to the VALID = 1
            // queries.
            oldGxImContact.setValid(true);
            oldGxImContact.setUserId(contactInfo.getUserId());
            oldGxImContact.setType(this.getContactType(contactInfo.getType()));
            oldGxImContact.setDepartmentID(GXStringUtils.isEmpty(contactInfo.getDeptId()) ? null : contactInfo.getDeptId());
            oldGxImContact.setDepartmentName(GXStringUtils.isEmpty(contactInfo.getDeptName()) ? null : contactInfo.getDeptName());
            oldGxImContact.setEmail(GXStringUtils.isEmpty(contactInfo.getEmail()) ? null : contactInfo.getEmail());
            oldGxImContact.setMobile(GXStringUtils.isEmpty(contactInfo.getMobile()) ? null : contactInfo.getMobile());
            oldGxImContact.setOrgID(GXStringUtils.isEmpty(contactInfo.getOrgId()) ? null : contactInfo.getOrgId());
            oldGxImContact.setOrgName(GXStringUtils.isEmpty(contactInfo.getOrgName()) ? null : contactInfo.getOrgName());
            oldGxImContact.setName(contactInfo.getName());
            oldGxImContact.setVisibiliContactInfo(contactInfo.isOpenInfoForThisContact());
            oldGxImContact.setHeadLetter(this.getHeadLetter(oldGxImContact.getName()));

            if (existsInDb) {
                this.gxService.getEntityService().update(oldGxImContact);
            } else {
                //再次检查数据库中是否已存在该联系人
                GXImContact tempo = this.gxService.getEntityService().get(GXImContact.class, oldGxImContact.getUserId());
                if (tempo == null) {
                    this.gxService.getEntityService().persist(oldGxImContact);
                } else{
                    this.gxService.getEntityService().update(oldGxImContact);
                }
            }

            LoggerUtil.d("Contact Added : " + oldGxImContact.getUserId());
        } else {
            //如果是有效联系人
            oldGxImContact.setValid(true);
            oldGxImContact.setUserId(contactInfo.getUserId());
            oldGxImContact.setType(this.getContactType(contactInfo.getType()));
            oldGxImContact.setDepartmentID(GXStringUtils.isEmpty(contactInfo.getDeptId()) ? null : contactInfo.getDeptId());
            oldGxImContact.setDepartmentName(GXStringUtils.isEmpty(contactInfo.getDeptName()) ? null : contactInfo.getDeptName());
            oldGxImContact.setEmail(GXStringUtils.isEmpty(contactInfo.getEmail()) ? null : contactInfo.getEmail());
            oldGxImContact.setMobile(GXStringUtils.isEmpty(contactInfo.getMobile()) ? null : contactInfo.getMobile());
            oldGxImContact.setOrgID(GXStringUtils.isEmpty(contactInfo.getOrgId()) ? null : contactInfo.getOrgId());
            oldGxImContact.setOrgName(GXStringUtils.isEmpty(contactInfo.getOrgName()) ? null : contactInfo.getOrgName());
            oldGxImContact.setName(contactInfo.getName());
            oldGxImContact.setVisibiliContactInfo(contactInfo.isOpenInfoForThisContact());
            oldGxImContact.setHeadLetter(this.getHeadLetter(oldGxImContact.getName()));
            //这个执行的都是修改操作
            this.gxService.getEntityService().update(oldGxImContact);
        }
    }

    /**
     * Maps the three known protocol types; any other value, including null, becomes
     * PLATFORM_FRIEND.
     */
    private GXContactType getContactType(ContactType contactType) {
        if (contactType == ContactType.COLLEAGUE) {
            return GXContactType.COLLEAGUE;
        } else if (contactType == ContactType.INNER_FRIEND) {
            return GXContactType.INNER_FRIEND;
        } else if (contactType == ContactType.FAVORITE_COLLEAGUE) {
            return GXContactType.FAVORITE_COLLEAGUE;
        } else {
            return GXContactType.PLATFORM_FRIEND;
        }
    }

    /**
     * Takes the first UTF-16 unit of the name, maps it through HeadLetterUtil and upper-cases the
     * result; a null or empty name, or an empty mapping, gives "#". Example: if the mapping
     * returns "a", the head letter is "A".
     */
    private String getHeadLetter(String name) {
        String headLetter = "#";
        if (!TextUtils.isEmpty(name) && name.length() >= 1) {
            String firstOne = name.substring(0, 1);
            headLetter = HeadLetterUtil.getHeadLetter(firstOne);
            if (!TextUtils.isEmpty(headLetter)) {
                headLetter = headLetter.toUpperCase();
            }
            if (TextUtils.isEmpty(headLetter)) {
                headLetter = "#";
            }
        }
        return headLetter;
    }

    /**
     * 更新用户信息
     *
     * @param contactInfo the updated contact info
     */
    public void updatePersonalInfo(ContactNoticeInfo contactInfo) throws PersistException {
        // Unlike addContact, fields are copied without turning empty strings into null. A missing
        // row is left alone, but the listener event is fired either way.
        GXImContact gxImContact = this.gxService.getEntityService().get(GXImContact.class, contactInfo.getUserId());
        if (gxImContact != null) {
            gxImContact.setValid(true);
            gxImContact.setUserId(contactInfo.getUserId());
            gxImContact.setType(this.getContactType(contactInfo.getType()));
            gxImContact.setDepartmentID(contactInfo.getDeptId());
            gxImContact.setDepartmentName(contactInfo.getDeptName());
            gxImContact.setEmail(contactInfo.getEmail());
            gxImContact.setMobile(contactInfo.getMobile());
            gxImContact.setOrgID(contactInfo.getOrgId());
            gxImContact.setOrgName(contactInfo.getOrgName());
            gxImContact.setName(contactInfo.getName());
            gxImContact.setVisibiliContactInfo(contactInfo.isOpenInfoForThisContact());
            gxImContact.setHeadLetter(this.getHeadLetter(gxImContact.getName()));
            this.gxService.getEntityService().update(gxImContact);

            // When the updated contact is the signed-in user, the mobile goes through updateMobile
            // and the name and organization are set on the in-memory user info.
            if (contactInfo.getUserId().equals(this.gxService.getUserService().getUserInfo().getUserId())) {
                this.gxService.getUserService().updateMobile(contactInfo.getMobile());
                this.gxService.getUserService().getUserInfo().setUserName(contactInfo.getName());
                this.gxService.getUserService().getUserInfo().setOrgId(contactInfo.getOrgId());
                this.gxService.getUserService().getUserInfo().setOrgName(contactInfo.getOrgName());
            }
        }
        fireContactListener();
    }

    /**
     * 删除联系人
     *
     * @param userId the removed contact user id
     */
    public void removeContact(String userId) throws PersistException {
        // Delete by user id, then notify, then drop the recent single chat; if the delete throws,
        // neither later step runs.
        this.gxService.getEntityService().delete(GXImContact.class, userId);
        fireContactListener();
        this.gxService.getConversationService().removeRecentSingleChat(userId);
    }

    /**
     * 更新联系人及群信息
     *
     * @param result command
     * @throws Exception
     */
    public void refreshContactAndGroup(Command result) throws Exception {
        // Attributes 1, 2 and 3 each hold zipped bytes, which are unzipped and decoded into a list
        // of DTOs.
        byte[] contactByte = com.eltetec.base.utils.ZipUtil.zip2Byte(result.getByteArrayAttribute(1));
        PacketBuffer contactPacketBuffer = new PacketBuffer(contactByte);
        List<ContactNoticeInfo> contactList = CodecableDtoUtils.decodeList(contactPacketBuffer, ContactNoticeInfo.class);
        //联系人请求
        if (contactList != null) {
            // With refresh set, valid contacts absent from this list are removed; the work is
            // asynchronous, so the steps below do not wait for it.
            addContactsFromContactInfo(contactList, true);
        }
        //群请求
        byte[] groupByte = com.eltetec.base.utils.ZipUtil.zip2Byte(result.getByteArrayAttribute(2));
        PacketBuffer groupPacketBuffer = new PacketBuffer(groupByte);
        List<GroupAddInfo> groupList = CodecableDtoUtils.decodeList(groupPacketBuffer, GroupAddInfo.class);
        if (groupList != null) {
            gxService.getGroupService().addGroupsFromGroupInfo(groupList.toArray(new GroupAddInfo[groupList.size()]));
        }
        //组织请求
        byte[] orgByte = com.eltetec.base.utils.ZipUtil.zip2Byte(result.getByteArrayAttribute(3));
        PacketBuffer orgPacketBuffer = new PacketBuffer(orgByte);
        List<OrgNoticeInfo> orgDtos = CodecableDtoUtils.decodeList(orgPacketBuffer, OrgNoticeInfo.class);
        List<Company> companyList = new ArrayList<>();
        // Null entries are skipped; each organization becomes a Company with full name, id,
        // instance and short name.
        for (OrgNoticeInfo orgDto : orgDtos) {
            if (orgDto != null) {
                Company company = new Company();
                company.setFullName(orgDto.getOrgFullName());
                company.setOrgId(orgDto.getOrgId());
                company.setInstance(orgDto.getOrgInstanceId());
                company.setShortName(orgDto.getOrgShortName());
                companyList.add(company);
            }
        }
        // Called even when the list is empty.
        gxService.getUserService().saveUserOrgs(companyList);

        try {
            // Downloads are queued for every received contact with a non-empty id, whether or not
            // the background add has finished; any exception here, including a failed executor
            // lookup or cast, is printed and swallowed.
            List<String> needDownLoadAvatars = new ArrayList<>();
            for (ContactNoticeInfo contactInfo : contactList) {
                if (contactInfo != null && !TextUtils.isEmpty(contactInfo.getUserId())) {
                    needDownLoadAvatars.add(contactInfo.getUserId());
                }
            }
            DownloadAvatarJobExecutor downloadAvatarJobExecutor = (DownloadAvatarJobExecutor) gxService.getJobManager()
                    .getJobExecutor("DOWNLOAD_AVATAR_JOB");
            downloadAvatarJobExecutor.downLoadAvatars(needDownLoadAvatars);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除同事通讯录
     */
    public void deleteColleagues(String orgID) {
        try {
            // Deletes colleague rows of one organization; the event is fired only when the delete
            // succeeds, and recent chats are not touched, unlike removeContact.
            gxService.getEntityService().delete(GXImContact.class,
                    QueryWhereUtil.toWhereClause(new String[]{"TYPE", "ORG_ID"}),
                    new Object[]{GXContactType.COLLEAGUE, orgID});
            fireContactListener();
        } catch (PersistException pe) {
            LoggerUtil.e(pe.getMessage(), pe);
        }
    }

}
