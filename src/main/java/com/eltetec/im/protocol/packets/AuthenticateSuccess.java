/*
 * Holds what a successful login returns: token and session UUIDs, user, platform and name strings,
 * mobile, server time in milliseconds and the company list.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;
import com.eltetec.im.protocol.dto.Company;

import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * serverTime starts at the local clock when the object is built, so an unset value still encodes a
 * current time, while decode overwrites it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ImPacket(value = PacketTypes.AUTH_SUCCESS, minVer = 5)
public class AuthenticateSuccess extends Packet {
    /**
     * <pre>
     * token ID
     */
    private UUID tokenId;
    /**
     * <pre>
     * 会话ID
     */
    private UUID sessionId;

    /**
     * <pre>
     * 用户id
     */
    private String userId;

    /**
     * <pre>
     * 平台用户ID
     */
    private String platformId;

    /**
     * <pre>
     * 用户名字
     */
    private String userName;

    /**
     * <pre>
     * 电话号码
     */
    private String mobile;

    /**
     * <pre>
     * 服务器时间，单位毫秒
     */
    private long serverTime = System.currentTimeMillis();

    /**
     * 企业信息
     */
    private List<Company> companies;

}
