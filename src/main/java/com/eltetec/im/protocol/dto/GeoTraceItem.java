/*
 * One trace point: encode writes the time as epoch milliseconds followed by three ints, and decode
 * reads them back in that order.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;

import java.util.Date;
import java.util.UUID;

import lombok.Data;

@Data
public class GeoTraceItem {

    /**
     * Not part of the encoded form; GeoTraceInfo.decode sets it from the enclosing session header.
     */
    private UUID traceSessionId;

    private Date traceTime;

    private int latitude;

    private int longitude;

    private int accuracy;

    public void encode(PacketBuffer buffer) {
        buffer.writeLong(traceTime.getTime());
        buffer.writeInt(latitude);
        buffer.writeInt(longitude);
        buffer.writeInt(accuracy);
    }

    public void decode(PacketBuffer buffer) {
        traceTime = new Date(buffer.getLong());
        latitude = buffer.getInt();
        longitude = buffer.getInt();
        accuracy = buffer.getInt();
    }
}
