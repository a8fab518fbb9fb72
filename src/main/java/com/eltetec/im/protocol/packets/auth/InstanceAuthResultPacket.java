/*
 * Holds the reply to an instance auth request: a key, a result code taken from the RET_ constants,
 * and on success the instance's gxid, platform and instance ids, name and type, registered from
 * protocol version 5.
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
@ImPacket(value = PacketTypes.INSTANCE_AUTH_RESULT, minVer = 5)
public class InstanceAuthResultPacket extends Packet {

    /**
     * 授权成功
     */
    public static final int RET_SUCCESS = 0;

    /**
     * 实例过期
     */
    public static final int RET_ERROR_INSTANCE_EXPIRE = 1;

    /**
     * 未找到该实例
     */
    public static final int RET_ERROR_NOT_FOUND_INSTANCE = 2;

    /**
     * 其他错误
     */
    public static final int RET_ERROR_OTHER = 3;

    /**
     * 不是直连子节点
     */
    public static final int RET_ERROR_NOT_DIRECT_SUB_NODE = 4;

    private String key;
    private int resultCode;
    private String instanceGxid;
    private String platformId;
    private String instanceId;
    private String instanceName;
    private int type;

    public InstanceAuthResultPacket() {
    }

    /**
     * Sets only the result code and leaves the other fields null or zero, which fits failure
     * replies because the codec sends the instance fields only on success.
     */
    public InstanceAuthResultPacket(int resultCode){

        this.resultCode = resultCode;
    }
}
