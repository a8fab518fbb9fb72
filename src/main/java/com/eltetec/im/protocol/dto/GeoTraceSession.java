/*
 * Encodes a trace session as its UUID, start time and end time, with each time written as epoch
 * milliseconds.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;

import java.util.Date;
import java.util.UUID;

import lombok.Data;

@Data
public class GeoTraceSession {

    private UUID traceSessionId;

    private Date traceStart;

    private Date traceEnd;

    public void encode(PacketBuffer buffer) {
        buffer.writeUUID(traceSessionId);
        buffer.writeLong(traceStart.getTime());
        if (traceEnd != null) {
            buffer.writeLong(traceEnd.getTime());
        } else {
            // A missing end time is written as 0, and decode sets traceEnd only for a positive
            // value, so an open session stays null after a round trip.
            buffer.writeLong(0L);
        }
    }

    public void decode(PacketBuffer buffer) {
        traceSessionId = buffer.getUUID();
        traceStart = new Date(buffer.getLong());
        long v = buffer.getLong();
        if (v > 0) {
            traceEnd = new Date(v);
        }
    }
}
