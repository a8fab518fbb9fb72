package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.Packet;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.anno.ImPacket;

import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <pre>
 *  客户端认证/登录数据包
 * </pre>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ImPacket(value = PacketTypes.CLIENT_AUTH, minVer = 5)
public class ClientAuthenticate extends Packet {

    /**
     * <pre>
     * 会话编码
     */
    private UUID tokenId;

    /**
     * <pre>
     * 设备编码
     */
    private UUID deviceId;

    /**
     * <pre>
     * 用户id
     */
    private String userId;

    /**
     * <pre>
     * 客户端版本号
     */
    private int clientVersionCode;

    /**
     * <pre>
     * 客户端类型
     */
    private int clientType;

    /**
     * <pre>
     * 客户端版本名称
     */
    private String clientVersionName;

    /**
     * <pre>
     * Gx Sdk版本
     */
    private String gxSdkVersion;

    /**
     * <pre>
     * app 密钥
     */
    private String appKey;

    /*
     * app id
     */
    private String appId;

    /*
     * 设备的名称
     */
    private String deviceName;

    /*
     * 设备的操作系统版本
     */
    private String deviceOsVersion;

    /*
     * 系统版本
     */
    private String systemVersion;

    /*
     * 网络类型
     */
    private int networkType;

    /*
     * iOS 设备 token
     */
    private String iosDeviceToken;

    /*
     * 是否为iOS开发版本设备
     */
    private boolean devIOSDevice = false;

    /*
     * 是否踢出在线设备
     */
    private boolean kickOut;

    /*
     * 企业 id
     */
    private String orgId;

    /*
     * 是否进行企业验证
     */
    private boolean entCheck;

}
