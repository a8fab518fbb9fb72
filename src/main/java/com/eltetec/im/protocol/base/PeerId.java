/*
 * Addresses a peer by id and component id, either of which may carry a platform id as a suffix
 * after its last '@'. The suffix belongs on id when componentId is empty or ends with '.', and on
 * componentId otherwise; getPlatformId, clearPlatformId and setPlatformId all follow that same
 * rule. Equality and the hash use only id and componentId, never the session UUID.
 */
package com.eltetec.im.protocol.base;

import lombok.Setter;

import java.util.UUID;

public class PeerId {

    public static final PeerId DEFAULT = new PeerId("", "");

    @Setter
    private String id = "";
    @Setter
    private String componentId = "";
    //建连接id
    @Setter
    private UUID sessionId = null;

    /**
     * Null arguments leave the fields at the empty string.
     */
    public PeerId(String id, String componentId) {
        if (id != null) {
            this.id = id;
        }
        if (componentId != null) {
            this.componentId = componentId;
        }
    }

    public String getId() {
        return id;
    }

    public String getComponentId() {
        return componentId;
    }

    public UUID getSessionId() {
        return sessionId;
    }

    /**
     * Copies only id and componentId; sessionId stays null.
     */
    public PeerId(PeerId id) {
        this(id.getId(), id.getComponentId());
    }

    public PeerId(String id) {
        this(id, "");
    }

    public void clearPlatformId() {
        if ("".equals(componentId)) {
            id = clearPlatformId(id);
        } else {
            if (componentId.endsWith(".")) {
                id = clearPlatformId(id);
            } else {
                componentId = clearPlatformId(componentId);
            }
        }
    }

    public boolean isPlatformIdIsNullOrEquals(String platformId) {
        String toPlatformId = getPlatformId();
        // A peer without a platform suffix matches any platform id.
        if (toPlatformId == null || "".equals(toPlatformId)) {
            return true;
        }
        if (toPlatformId.equals(platformId)) {
            return true;
        }
        return false;
    }

    public String getPlatformId() {
        if ("".equals(componentId)) {
            return getPlatformId(id);
        } else {
            if (componentId.endsWith(".")) {
                return getPlatformId(id);
            } else {
                return getPlatformId(componentId);
            }
        }
    }

    public void setPlatformId(String platformId) {
        // Any existing suffix is stripped first, so setting y on id a@x gives a@y, and setting an
        // empty platform id only removes the suffix.
        clearPlatformId();

        if ("".equals(platformId)) {
            return;
        }
        if ("".equals(componentId)) {
            id = id + "@" + platformId;
        } else {
            if (componentId.endsWith(".")) {
                id = id + "@" + platformId;
            } else {
                componentId = componentId + "@" + platformId;
            }
        }
    }


    public static String clearPlatformId(String withPlatformId) {
        // Cuts at the last '@', so a@b@c becomes a@b; a string with no '@' is returned unchanged.
        int atIndex = withPlatformId.lastIndexOf('@');
        if (atIndex >= 0) {
            return withPlatformId.substring(0, atIndex);
        } else {
            return withPlatformId;
        }
    }

    /**
     * Returns the text after the last '@', for example c from a@b@c, or an empty string when there
     * is no '@'.
     */
    public static String getPlatformId(String withPlatformId) {
        int atIndex = withPlatformId.lastIndexOf('@');
        if (atIndex >= 0) {
            return withPlatformId.substring(atIndex + 1);
        } else {
            return "";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PeerId peerId = (PeerId) o;
        if (!componentId.equals(peerId.componentId)) {
            return false;
        }
        if (!id.equals(peerId.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = id.hashCode();
        hash = 31 * hash + componentId.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "PeerId{" +
                "id='" + id + '\'' +
                ",componentId='" + componentId + '}';
    }
}
