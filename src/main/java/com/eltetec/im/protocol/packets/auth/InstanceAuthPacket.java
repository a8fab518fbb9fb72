/*
 * Carries an instance's auth request: key, direct-auth flag, instance and platform ids, and
 * instance type, registered for the instance-auth type from protocol version 5.
 */
package com.eltetec.im.protocol.packets.auth;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
@ImPacket(value = PacketTypes.INSTANCE_AUTH, minVer = 5)
public class InstanceAuthPacket extends Packet {
    private String key;
    /**
     * Defaults to true, so a newly built packet asks for direct auth unless a setter or decode
     * changes it.
     */
    private boolean isDirectAuth = true;
    private String instanceId;
    private String platformId;
    private int instanceType;

    @Override
    public InstanceAuthPacket clone() {
        InstanceAuthPacket clone = new InstanceAuthPacket();
        clone.setKey(getKey());
        clone.setDirectAuth(isDirectAuth());
        clone.setInstanceId(getInstanceId());
        clone.setPlatformId(getPlatformId());
        clone.setInstanceType(getInstanceType());
        return clone;
    }
}
