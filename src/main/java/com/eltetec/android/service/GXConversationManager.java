/*
 * Keeps the conversation the user currently has open, and passes other conversation work on to the
 * client's conversation and message services. Message counts are read straight from storage by
 * counting GXImMessageProperties rows whose owner id and owner component id match the
 * conversation. Message lists come back from the message service as entity rows, and each row is
 * turned into a GXMessage tied to the conversation given. Sticking, unsticking and updating a
 * conversation each build a GXRecentChatId from its type, component id and id.
 */
package com.eltetec.android.service;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.listener.GXConversationListener;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXMessage;
import com.eltetec.base.db.GXEntityService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImMessageProperties;
import com.eltetec.base.db.entity.GXRecentChatId;
import com.eltetec.base.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GXConversationManager {

    public static final String CONVERSATION="conversation";

    /**
     * Null until setCurConversation is called and reset to null by removeCurConversation; it is a
     * plain field with no synchronisation.
     */
    private GXConversation curConversation;
    private GXClient gxClient;

    public GXConversationManager(GXClient gxClient) {
        this.gxClient = gxClient;
    }

    public GXConversation getCurConversation() {
        return curConversation;
    }

    public void setCurConversation(GXConversation curConversation) {
        this.curConversation = curConversation;
    }

    public void removeCurConversation() {
        this.curConversation = null;
    }

    public void addGXConversationListener(GXConversationListener conversationListener) {
        gxClient.getGxService().getConversationService().addRecentChatListener(conversationListener);
    }

    public void removeGXConversationListener(GXConversationListener conversationListener) {
        gxClient.getGxService().getConversationService().removeRecentChatListener(conversationListener);
    }


    public void removeConversation(GXConversation gxConversation) {
        gxClient.getGxService().getConversationService().removeConversation(gxConversation);
    }

    public int findMessageCount(GXConversation conversation) {
        // Returns 0 for a null conversation and also when the store throws, so 0 cannot be told
        // apart from a failed count.
        if (conversation == null) {
            return 0;
        }
        int count = 0;
        try {
            GXEntityService entityService=gxClient.getGxService().getEntityService();
            String[] columns={"OWN_ID","OWN_CMP_ID"};
            // The OWN_ID and OWN_CMP_ID placeholders are bound to the conversation's id and
            // component id, in that order.
            count = entityService.count(GXImMessageProperties.class,QueryWhereUtil.toWhereClause(columns),new Object[]{conversation.getId(),conversation.getComponentId()});
        } catch (PersistException e) {
            e.printStackTrace();
        }
        return count;
    }

    public int findMessageCount(GXConversationType conversationType, String id, String componentId) {
        // If no conversation is found for these keys, the null result makes the count 0.
        GXConversation conversation = getGXConversation(conversationType, id, componentId);
        return findMessageCount(conversation);
    }


    public List<GXMessage> findMessageByConversation(GXConversation conversation, int startIndex, int pageSize) {
        // Passes null as sortBy to the four-argument overload.
        return findMessageByConversation(conversation, startIndex, pageSize, null);
    }

    public List<GXMessage> findMessageByConversation(GXConversation conversation, int startIndex, int pageSize, String sortBy) {
        List<GXMessage> messages = new ArrayList<>();
        // startIndex, pageSize and sortBy are handed on unchanged, and every row is converted
        // against the same conversation object.
        List<GXImMessageProperties> messagePropertiesList = gxClient.getGxService().getMessageService().findMessageList(conversation,startIndex,pageSize,sortBy);
        for (GXImMessageProperties m : messagePropertiesList) {
            messages.add(m.toGXMessage(conversation));
        }
        return messages;
    }

    public List<GXMessage> findPhotoMessages(GXConversation conversation, String sortBy) {
        List<GXMessage> messages = new ArrayList<>();
        // Not paged: every photo message the service returns is converted.
        List<GXImMessageProperties> messagePropertiesList = gxClient.getGxService().getMessageService().findPhotoMessageList(conversation, sortBy);
        for (GXImMessageProperties m : messagePropertiesList) {
            messages.add(m.toGXMessage(conversation));
        }
        return messages;
    }


    public void clearConversationUnread(GXConversation gxConversation) {
        gxClient.getGxService().getConversationService().clearUnread(gxConversation);
    }

    public  List<GXConversation> findAllConversation(int startIndex,int pageSize){
        return gxClient.getGxService().getConversationService().findTopConversation(startIndex, pageSize);
    }

    public List<GXConversation> findAllConversationToWorkFlow(String topConversationId, int startIndex, int pageSize){
        // Lists the sub-conversations under the given top conversation id, paged like the
        // top-level list.
        return gxClient.getGxService().getConversationService().findSubConversation(topConversationId, startIndex, pageSize);
    }

    //置顶会话
    public void stickConversation(GXConversation gxConversation) {
        // A null conversation is ignored here, whereas cancelStickConversation has no such check
        // and would throw.
        if (gxConversation == null) {
            return;
        }
        // Sticking sets priority 1, while cancelStickConversation sets 99999.
        gxClient.getGxService().getConversationService().updateChatPriority(new GXRecentChatId(gxConversation.getType(), gxConversation.getComponentId(), gxConversation.getId()), 1);
    }

    //取消置顶
    public void cancelStickConversation(GXConversation gxConversation) {
        gxClient.getGxService().getConversationService().updateChatPriority(new GXRecentChatId(gxConversation.getType(), gxConversation.getComponentId(), gxConversation.getId()), 99999);
    }


    public void deleteConversationByOrgId(String orgId){
        gxClient.getGxService().getConversationService().removeConversationByOrgId(orgId);
    }

    public GXConversation getGXConversation(GXConversationType conversationType, String id, String componentId) {
        return gxClient.getGxService().getConversationService().getGXConversation(conversationType, id, componentId);
    }



    public void updateConversation(GXConversation conversation,Date messageTime,String content){
        // Fills the same three keys as the GXRecentChatId constructor used above, but through
        // setters, then passes the message time and content on to the service.
        GXRecentChatId recentChatId=new GXRecentChatId();
        recentChatId.setChatComponentId(conversation.getComponentId());
        recentChatId.setChatId(conversation.getId());
        recentChatId.setConversationType(conversation.getType());
        gxClient.getGxService().getConversationService().updateConversation(recentChatId,messageTime,content);
    }

}
