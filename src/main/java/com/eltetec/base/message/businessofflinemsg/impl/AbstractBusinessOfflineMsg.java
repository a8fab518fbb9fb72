/*
 * Finds offline messages that the server has but the local store lacks, and asks the server to
 * send them. findAbsentMessages builds a call command carrying the own id and peer id, then a new
 * thread runs callMsgIds. That thread blocks for the reply, decodes the server's full list of
 * message ids, and reads the ids already stored in GX_MESSAGE_PROPS for the current user, site,
 * own id and company id. It then sends one sync command listing every id still missing. Subclasses
 * supply both command ids and the org id, and errors in the background step are only logged.
 */
package com.eltetec.base.message.businessofflinemsg.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.exception.ImException;
import com.eltetec.android.invoke.Invoke;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.base.GXService;
import com.eltetec.base.message.businessofflinemsg.BusinessOfflineMsg;
import com.eltetec.base.utils.QueryWhereUtil;
import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketFilter;
import com.eltetec.im.protocol.base.PeerId;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.packets.Command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public abstract class AbstractBusinessOfflineMsg implements BusinessOfflineMsg {
    /**
     * Set through the subclass's setOrgId and read when the background task starts.
     */
    protected String orgId;
    private GXService service;

    /**
     * Command id of the sync request that asks the server to send the missing messages.
     */
    protected abstract int getCommandId();

    /**
     * Command id of the query that returns all message ids known to the server.
     */
    protected abstract int getMsgIdsCommandId();

    protected AbstractBusinessOfflineMsg(GXService service) {
        this.service = service;
    }

    /**
     * The own id goes into string attribute 1 and the peer id into attribute 2; the company id is
     * used only for the local query.
     */
    protected void findAbsentMessages(final String id, final String ownId, final String ownCompId) {
        //1. 向服务器发起请求获取最新所有msgIds
        final Command cmd = new Command();
        cmd.setCommandType(Command.TYPE_CALL);
        cmd.setFrom(new PeerId(service.getUserService().getUserInfo().getUserId()));
        cmd.setTo(new PeerId("", ""));
        cmd.setCommandId(getMsgIdsCommandId());
        cmd.setStringAttribute(1, ownId);
        cmd.setStringAttribute(2, id);

        // sendPacketAndWait blocks, so the round trip runs on its own thread and the caller
        // returns at once. The org id is read at this point, so setOrgId must be called before
        // this.
        Runnable runnable = () -> callMsgIds(cmd, id, ownId, ownCompId, orgId);
        new Thread(runnable).start();
    }

    /**
     * 2. 获取服务器所有ids，与本地数据库中的消息 id 对比
     * 3. 有缺失时请求同步
     *
     * @param cmd
     * @param id
     * @param ownId
     * @param ownCompId
     * @param orgId
     */

    private void callMsgIds(final Command cmd, String id, String ownId, String ownCompId, String orgId) {
        try {

            Command ret = (Command) service.getConnectionService()
                    .sendPacketAndWait(cmd, new PacketFilter() {
                        @Override
                        public boolean accept(Packet packet) {
                            if (packet instanceof Command) {
                                Command r = (Command) packet;
                                // A reply is matched to this request only by packet id.
                                return r.getId().toString().equals(cmd.getId().toString());
                            }
                            return false;
                        }
                    });

            // A missing reply counts as a failure and is logged by the catch below.
            if (ret == null) {
                throw new ImException("callback commend is null");
            }

            if (ret.getCommandType() == Command.TYPE_ERROR) {
                // An error reply carries its reason in string attribute 1.
                throw new ImException(ret.getStringAttribute(1));
            }


            //获取所有的allMsgIds
            List<String> allMsgIds = Arrays.asList(new PacketBuffer(ret.getByteArrayAttribute(1)).getStringArray());
            //获取所有本地缓存中的MsgIds
            List<String> localMsgIds = findLocalMsgIds(ownId, ownCompId);
            //去重
            List<String> absentMsgIds = findAbsentMsgByAllIds(allMsgIds, localMsgIds);

            //有缺失时请求同步
            if (!absentMsgIds.isEmpty()) {
                syncMessages(absentMsgIds);
            }
        } catch (Exception e) {
            // Every failure ends here with only its message logged, so no sync is sent and nothing
            // is retried.
            LoggerUtil.e(e.getMessage());
        }


    }


    /**
     * 对比所有 ids 对比所有本地一样的id， 从而找到缺失id
     *
     * @param allMsgIds   所有的id list 这个是最多的
     * @param localMsgIds 本地所有的 id list
     * @return
     */
    private List<String> findAbsentMsgByAllIds(List<String> allMsgIds, List<String> localMsgIds) {
        // Keeps the server ids that have no equal local id, in server order, using a nested scan
        // that costs server count times local count. For example, server [a, b, c] and local [b]
        // give [a, c]. An id listed twice by the server and absent locally is returned twice.
        List<String> ret = new ArrayList<>();
        int allSize = allMsgIds.size();
        int locSize = localMsgIds.size();
        for (int i = 0; i < allSize; i++) {
            boolean found = false;
            for (int j = 0; j < locSize; j++) {
                if (allMsgIds.get(i).equals(localMsgIds.get(j))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                ret.add(allMsgIds.get(i));
            }

        }
        return ret;

    }

    /**
     * 3. 请求同步absentMsg
     *
     * @param msgIds
     */
    private void syncMessages(List<String> msgIds) throws ImException {
        // The ids travel as one string array in byte-array attribute 1. The send does not wait for
        // any reply.
        PacketBuffer packetBuffer = new PacketBuffer();
        packetBuffer.writeStringArray(msgIds.toArray(new String[msgIds.size()])
        );
        Command cmd = new Command();
        cmd.setCommandType(Command.TYPE_CALL);
        cmd.setFrom(new PeerId(service.getUserService().getUserInfo().getUserId()));
        cmd.setTo(new PeerId("", ""));
        cmd.setCommandId(getCommandId());

        cmd.setByteArrayAttribute(1, packetBuffer.toByteArray());
        service.getConnectionService().sendPacket(cmd);

    }

    private void sendCommand(List<UUID> uuidList, String id, String ownId, String orgId) {
        if (uuidList == null || uuidList.size() == 0) {
            return;
        }

        PacketBuffer buffer = new PacketBuffer();
        for (UUID msgId : uuidList) {
            buffer.writeUUID(msgId);
        }

        Command cmd = new Command();
        cmd.setCommandType(Command.TYPE_CALL);
        cmd.setFrom(new PeerId(service.getUserService().getUserInfo().getUserId()));
        cmd.setTo(new PeerId("", ""));
        cmd.setCommandId(getCommandId());
        cmd.setStringAttribute(1, ownId);
        cmd.setStringAttribute(2, id);
        cmd.setShortAttribute(3, uuidList.size());
        cmd.setByteArrayAttribute(4, buffer.toByteArray());
        new Invoke(GXClient.getInstance()).sendCommand(cmd);
    }

    private List<String> findLocalMsgIds(String ownId, String ownCompId) throws Exception {
        Cursor cursor = null;
        List<String> tList;
        SQLiteOpenHelper db = service.getEntityService().getDb();

        try {
            String whereClause = QueryWhereUtil.toWhereClause("OWN_ID", "OWN_CMP_ID");
            Object[] whereArgs = new String[]{ownId, ownCompId};
            StringBuilder where = new StringBuilder();
            // Two extra slots hold the user id and login site, which always come first in the
            // selection.
            String[] args = new String[whereArgs.length + 2];
            appendUidAndSid(whereClause, whereArgs, service, where, args);
            cursor = db.getReadableDatabase().query("GX_MESSAGE_PROPS", new String[]{"MSG_ID"}, where.toString(), args, null, null, null, null);

            if (cursor == null) {
                // With no cursor the method returns null instead of an empty list.
                return null;
            }
            tList = new ArrayList<>();
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("MSG_ID"));
                // Null or empty ids are skipped, so they never count as present locally.
                if (id != null && id.length() > 0) {
                    tList.add(id);
                }
            }
        } finally {
            // The cursor is closed even when reading throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return tList;
    }

    private void appendUidAndSid(String whereClause, Object[] whereArgs, GXService service, StringBuilder where, String[] args) {
        where.append(" UID =? AND SID =? ");
        // Fills args[0] and args[1] with the user id and login site, then the caller's values go
        // into the slots two onwards. For example, {ownId, ownCompId} becomes {uid, site, ownId,
        // ownCompId}.
        args[0] = service.getUserService().getUserInfo().getUserId();
        args[1] = service.getUserService().getLoginSite();
        // With an empty clause or no values, only the user and site filter applies.
        if (!TextUtils.isEmpty(whereClause) && whereArgs != null) {
            where.append(" AND ");
            where.append(whereClause);
            for (int i = 0; i < whereArgs.length; i++) {
                Object arg = whereArgs[i];
                args[i + 2] = value2Arg(arg);
            }
        }
    }

    /**
     * Converts a value to an SQL argument string: null stays null, a Date becomes epoch
     * milliseconds, a Boolean becomes "1" or "0", and anything else uses toString.
     */
    private String value2Arg(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof String) {
            return (String) v;
        }
        if (v instanceof Date) {
            return String.valueOf(((Date) v).getTime());
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? "1" : "0";
        }
        return v.toString();
    }


}
