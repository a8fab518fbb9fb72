package com.eltetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXMessage;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.testing.Peer;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    @Test
    public void textGoesBothWays() throws Exception {
        assertNull(StandIn.login("u1"));
        assertEquals("张伟", GXClient.getInstance().getUserInfoManager().getUserInfo().getUserName());
        Peer u2 = Peer.login("u2");

        GXConversation conv = new GXConversation();
        conv.setId("u2");
        conv.setComponentId("");
        conv.setType(GXConversationType.SingleChat);
        GXClient.getInstance().getChatManager().sendTextMessage(conv, "你好");
        Message got = u2.next(Message.class, m -> "你好".equals(m.getMessageBody()));
        assertEquals("u1", got.getFrom().getId());
        StandIn.waitFor("sent row", 10000, () -> {
            List<GXMessage> list = GXClient.getInstance().getConversationManager().findMessageByConversation(conv, 0, 10);
            return list.size() == 1 && list.get(0).getStatus() == GXMessageStatus.SentToClient;
        });

        u2.sendText("u1", "收到");
        StandIn.waitFor("incoming row", 10000, () ->
                GXClient.getInstance().getConversationManager().findMessageByConversation(conv, 0, 10).size() == 2);
    }
}
