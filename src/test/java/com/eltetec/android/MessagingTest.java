/*
 * Robolectric tests of one-to-one chat through GXClient against the servers StandIn provides: text
 * both ways, delivery of a message sent while the user was offline, and a file's upload, download
 * and failed download. Each test logs u1 in through StandIn and drives a second user through Peer.
 * Results are checked by polling with StandIn.waitFor until the rows the app stored, read back
 * through rows, or the events its listeners got reach the expected state.
 */
package com.eltetec.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.enums.GXDownLoadFileStatus;
import com.eltetec.android.enums.GXMessageStatus;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.widget.message.SimpleMessageListener;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.MessageReceipt;
import com.eltetec.testing.Peer;
import com.eltetec.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Builds the conversation key for the single chat with userId; the tests always key a chat by
     * the other user's id.
     */
    static GXConversation single(String userId) {
        GXConversation conv = new GXConversation();
        conv.setId(userId);
        conv.setComponentId("");
        conv.setType(GXConversationType.SingleChat);
        return conv;
    }

    static List<GXMessage> rows(String userId) {
        // Queries the store afresh on every call, so a waitFor condition sees rows the app stored
        // since its last poll.
        return GXClient.getInstance().getConversationManager().findMessageByConversation(single(userId), 0, 10);
    }

    @Test
    public void textGoesBothWays() throws Exception {
        // The test expects null from StandIn.login for u1, and the user info loaded by that login
        // must carry the expected display name.
        assertNull(StandIn.login("u1"));
        assertEquals("张伟", GXClient.getInstance().getUserInfoManager().getUserInfo().getUserName());
        // Copy-on-write, so the listener can add from another thread while waitFor reads the list
        // on the test thread.
        List<GXMessage> received = new CopyOnWriteArrayList<>();
        GXClient.getInstance().getChatManager().addMessageListener(new SimpleMessageListener() {
            @Override
            public void onReceiveMessage(GXMessage message) {
                received.add(message);
            }
        });
        Peer u2 = Peer.login("u2");

        GXClient.getInstance().getChatManager().sendTextMessage(single("u2"), "你好");
        // Waits on u2's side for the message with this body; its sender id shows the text left as
        // u1.
        Message got = u2.next(Message.class, m -> "你好".equals(m.getMessageBody()));
        assertEquals("u1", got.getFrom().getId());
        // Polls, for up to 10 s, until the u2 chat holds exactly one row and that row's status is
        // SentToClient.
        StandIn.waitFor("sent row", 10000, () ->
                rows("u2").size() == 1 && rows("u2").get(0).getStatus() == GXMessageStatus.SentToClient);

        u2.sendText("u1", "收到");
        // The reply lands in the same chat as the sent text, so the row count becomes 2, and the
        // listener must have fired exactly once.
        StandIn.waitFor("incoming row and event", 10000, () -> rows("u2").size() == 2 && received.size() == 1);
        assertEquals("收到", received.get(0).getText());
        // 收到的消息属于对方的会话
        assertEquals("u2", received.get(0).getConversation().getId());
    }

    @Test
    public void textToAnOfflineUserArrivesAtItsNextLogin() throws Exception {
        // u2 logs in and sends before u1 has logged in, so the text has to be held until u1
        // connects.
        Peer u2 = Peer.login("u2");
        Message sent = u2.sendText("u1", "上线后再看");

        assertNull(StandIn.login("u1"));
        // Logging in must deliver the held text as a stored row in the u2 chat.
        StandIn.waitFor("offline row", 10000, () -> rows("u2").size() == 1);
        assertEquals("上线后再看", rows("u2").get(0).getText());
        // the way-6 receipt after the batch tells the sender it was delivered
        u2.next(MessageReceipt.class, r -> r.getMessageId().equals(sent.getId())
                && r.getWay() == MessageReceipt.WAY_CLIENT_TO_CLIENT);
    }

    @Test
    public void fileGoesUpAndComesBackThroughTheProxy() throws Exception {
        assertNull(StandIn.login("u1"));
        Peer u2 = Peer.login("u2");
        // The file sits in the app's cache directory under a non-ASCII name, so the name attribute
        // check covers that name reaching the peer unchanged.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报告.txt");
        byte[] bytes = "季度报告：收入与支出".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);

        GXClient.getInstance().getChatManager().sendFileMessage(single("u2"), file.getPath());
        // Picks the message carrying a file session id, skipping any other message u2 receives
        // meanwhile.
        Message got = u2.next(Message.class, m -> m.getStringAttribute(Message.ATTR_FILE_SESSION_ID) != null);
        assertEquals("报告.txt", got.getStringAttribute(Message.ATTR_FILE_NAME));

        // The session id attribute is used as the file id for the download, and the downloaded
        // file's bytes must equal the ones written.
        UUID fileId = UUID.fromString(got.getStringAttribute(Message.ATTR_FILE_SESSION_ID));
        File downloaded = GXClient.getInstance().getGxService().getConnectionService().createImFileInputStream(fileId);
        assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));

        // a file the server does not hold: its download ends as failed
        Message lost = got.getCopy();
        // A fresh message id and reversed from and to make the copy a new message from u2 to u1,
        // and a random session id names a file the server does not hold.
        lost.setId(UUID.randomUUID());
        lost.setFrom(new PeerId("u2", ""));
        lost.setTo(new PeerId("u1", ""));
        lost.setStringAttribute(Message.ATTR_FILE_SESSION_ID, UUID.randomUUID().toString());
        u2.send(lost);
        String lostId = lost.getId().toString();
        // The attachment record exists only once the app stored the incoming message, so
        // startReceiveFile is called only after it appears.
        StandIn.waitFor("stored", 10000, () -> GXClient.getInstance().getChatManager().getDownloadAttachment(lostId) != null);
        GXClient.getInstance().getChatManager().startReceiveFile(lostId);
        // Starting the download of the unknown file must end with the attachment's status at
        // ReceiveFailed within 10 s.
        StandIn.waitFor("failed", 10000, () -> GXClient.getInstance().getChatManager().getDownloadAttachment(lostId).getStatus() == GXDownLoadFileStatus.ReceiveFailed);
    }
}
