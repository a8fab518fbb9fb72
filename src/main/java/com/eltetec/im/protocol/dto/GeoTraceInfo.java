/*
 * Serializes a list of trace points grouped by trace session. encode sorts the caller's list in
 * place by session id and then by time, buckets the points by session, and writes each session id
 * once followed by its points, which leave out their own session id. decode reverses this and
 * copies the header id into every point.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GeoTraceInfo {

    private List<GeoTraceItem> traceItems;

    public void encode(PacketBuffer buffer) {
        Map<UUID, List<GeoTraceItem>> map = new HashMap<UUID, List<GeoTraceItem>>();

        // Sorting before bucketing keeps each session's points in time order inside its list.
        Collections.sort(traceItems, new Comparator<GeoTraceItem>() {
            @Override
            public int compare(GeoTraceItem o1, GeoTraceItem o2) {
                int i = o1.getTraceSessionId().compareTo(o2.getTraceSessionId());
                if (i == 0) {
                    return o1.getTraceTime().compareTo(o2.getTraceTime());
                }
                return i;
            }
        });
        for (GeoTraceItem item : traceItems) {
            List<GeoTraceItem> list = map.get(item.getTraceSessionId());
            if (list == null) {
                list = new ArrayList<GeoTraceItem>();
                map.put(item.getTraceSessionId(), list);
            }
            list.add(item);
        }

        // The session count is written as a single byte and read back with getByte. Sessions come
        // out in HashMap iteration order, not in sorted order.
        buffer.writeByte(map.size());
        for (Map.Entry<UUID, List<GeoTraceItem>> entry : map.entrySet()) {
            buffer.writeUUID(entry.getKey());
            List<GeoTraceItem> items = entry.getValue();
            buffer.writeShort(items.size());
            for (GeoTraceItem item : items) {
                item.encode(buffer);
            }
        }
    }

    public void decode(PacketBuffer buffer) {
        traceItems = new ArrayList<GeoTraceItem>();
        int mapCount = buffer.getByte();
        for (int i = 0; i < mapCount; i++) {
            UUID sessionId = buffer.getUUID();
            // The item count for each session uses a short, matching writeShort in encode.
            int itemCnt = buffer.getShort();
            for (int j = 0; j < itemCnt; j++) {
                GeoTraceItem item = new GeoTraceItem();
                item.decode(buffer);
                item.setTraceSessionId(sessionId);
                traceItems.add(item);
            }
        }
    }
}
