/*
 * Models a peer-to-peer command packet with a command id, a type (call, result or error), a
 * result-handling flag and a keyed attribute store. Typed setters and getters convert values to
 * and from that store. UUIDs are packed as 16 bytes and booleans as a byte, and byte arrays can be
 * gzip-compressed on the way in and decompressed on the way out. The factory methods build a reply
 * from a request by swapping sender and receiver and keeping the request's ids. CommandCodec reads
 * and writes the attribute store through the package-private getAttributes.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.AttributeSupport;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.PeerPacket;
import com.eltetec.im.protocol.base.anno.ImPacket;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;

import java.util.UUID;

@ImPacket(value = PacketTypes.COMMAND, minVer = 5)
public class Command extends PeerPacket {

    public static final int TYPE_CALL = 0;
    public static final int TYPE_RESULT = 1;
    public static final int TYPE_ERROR = 2;

    /**
     * Attribute key with the value 65534, which is 0xFFFF minus 1.
     */
    public static final int ATT_FILE_SESSION_ID = 0xFFFF - 1;


    /**
     * Builds the reply to this command. From and to are swapped so the reply is addressed back to
     * the sender, while commandId, id and the result-handling flag are kept from the request.
     */
    public Command createResultCommand() {
        Command ret = new Command();
        ret.setCommandId(this.getCommandId());
        ret.setId(this.getId());
        ret.setCommandType(TYPE_RESULT);
        ret.setFrom(this.getTo());
        ret.setTo(this.getFrom());
        ret.setNeedHandingResult(isNeedHandingResult);

        return ret;
    }

    /**
     * Works the same way as createResultCommand but sets the type to TYPE_ERROR, so the reply is
     * marked as an error rather than a result.
     */
    public Command createErrorResultCommand() {
        Command ret = new Command();
        ret.setCommandId(this.getCommandId());
        ret.setId(this.getId());
        ret.setCommandType(TYPE_ERROR);
        ret.setFrom(this.getTo());
        ret.setTo(this.getFrom());
        ret.setNeedHandingResult(isNeedHandingResult);

        return ret;
    }

    public Command createErrorResultCommand(String errorMsg) {
        Command resultCommand = createErrorResultCommand();
        // attribute 1 holds the error message
        resultCommand.setStringAttribute(1, errorMsg);
        return resultCommand;
    }

    public static Command deepCopy(Command command) {
        Command ret = new Command();
        ret.setCommandId(command.getCommandId());
        ret.setId(command.getId());
        ret.setCommandType(TYPE_RESULT);
        ret.setFrom(command.getFrom());
        ret.setTo(command.getTo());
        ret.setNeedHandingResult(command.isNeedHandingResult);
        // The attribute store is taken from getCopy instead of assigning the source command's
        // reference.
        ret.attributes = command.attributes.getCopy();

        return ret;
    }

    /**
     * Starts empty for every new Command; decodeRest fills it from the wire and the typed setters
     * add to it.
     */
    private AttributeSupport attributes = new AttributeSupport();

    AttributeSupport getAttributes() {
        return attributes;
    }

    private int commandId;
    /**
     * Defaults to a call, so a newly built command is a request unless a setter or a factory
     * method changes it.
     */
    private int commandType = TYPE_CALL;
    
    private boolean isNeedHandingResult = false;

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    
    
    public boolean isNeedHandingResult() {
        return isNeedHandingResult;
    }
    public void setNeedHandingResult(boolean isNeedHandingResult) {
        this.isNeedHandingResult = isNeedHandingResult;
    }

    /**
     * Compresses the bytes with AttributeSupport.gzip before storing them, so they must be read
     * back with getByteArrayAttributeAndUnGzip, not the plain getter.
     */
    public void setByteArrayAttributeAndGzip(int key, byte[] value) {
        setByteArrayAttribute(key, AttributeSupport.gzip(value));
    }

    public void setByteArrayAttribute(int key, byte[] value) {
        attributes.setByteArrayAttribute(key, value);
    }

    /**
     * A null UUID stores nothing and leaves any earlier value under the key. Otherwise 16 bytes
     * are stored, the most significant long first and then the least: UUID(1, 2) becomes the long
     * 1 followed by the long 2.
     */
    public void setUuidAttribute(int key, UUID value) {
        if (value != null) {
            PacketBuffer buf = new PacketBuffer();
            buf.writeLong(value.getMostSignificantBits());
            buf.writeLong(value.getLeastSignificantBits());
            attributes.setByteArrayAttribute(key, buf.toByteArray());
        }
    }

    public void setStringAttribute(int key, String value) {
        attributes.setStringAttribute(key, value);
    }

    public void setLongAttribute(int key, long value) {
        attributes.setLongAttribute(key, value);
    }

    public void setIntAttribute(int key, int value) {
        attributes.setIntAttribute(key, value);
    }

    public void setShortAttribute(int key, int value) {
        attributes.setShortAttribute(key, value);
    }

    public void setByteAttribute(int key, int value) {
        attributes.setByteAttribute(key, value);
    }

    /**
     * Booleans use the byte representation, with true stored as 1 and false as 0.
     */
    public void setBoolAttribute(int key, boolean value) {
        attributes.setByteAttribute(key, value ? 1 : 0);
    }

    public UUID getUuidAttribute(int key) {
        byte[] bytes = attributes.getByteArrayAttribute(key);
        // Missing or empty bytes both give null; otherwise the two longs are read back in the
        // order setUuidAttribute wrote them.
        if (bytes != null && bytes.length != 0) {
            PacketBuffer buf = new PacketBuffer(bytes);
            long most = buf.getLong();
            long least = buf.getLong();
            return new UUID(most, least);
        } else {
            return null;
        }
    }

    public String getStringAttribute(int key) {
        return attributes.getStringAttribute(key);
    }

    public Long getLongAttribute(int key) {
        return attributes.getLongAttribute(key);
    }

    public Integer getIntAttribute(int key) {
        return attributes.getIntAttribute(key);
    }

    public Integer getShortAttribute(int key) {
        return attributes.getShortAttribute(key);
    }

    public Integer getByteAttribute(int key) {
        return attributes.getByteAttribute(key);
    }

    public Boolean getBoolAttribute(int key) {
        Integer ret = attributes.getByteAttribute(key);
        // An absent key gives null rather than false, so an unset value stays distinct from false;
        // any byte greater than zero counts as true.
        if (ret == null) {
            return null;
        } else {
            return ret > 0;
        }
    }

    public byte[] getByteArrayAttributeAndUnGzip(int key) {
        return AttributeSupport.unGzip(getByteArrayAttribute(key));
    }
    
    public byte[] getByteArrayAttribute(int key) {
        return attributes.getByteArrayAttribute(key);
    }
    
    public void removeAttribute(int key) {
        attributes.removeAttribute(key);
    }
}
