package com.eltetec.im.protocol.base;

public interface PacketTypes {

    /**
     * These codes identify packets on the wire and must stay unique and unchanged.
     */
    int HANDSHAKE = 11; //握手包
    int CLIENT_AUTH = 21; //客户端认证请求包
    int AUTH_FAILED = 22; //认证失败
    int AUTH_SUCCESS = 23; //认证成功包

    //心跳包
    int PING = 15;

    //心跳应答包
    int PING_RESPONSE = 16;

    //用户即时通讯相关包  服务器接入相关包
    int MESSAGE = 31;   //消息
    int MESSAGE_RECEIPT = 32; //消息回执
    //用户即时通讯相关包  服务器接入相关包
    int OFFLINE_MESSAGES = 33;

    /**
     * Codes are not in numeric order; check the whole list for clashes before adding one.
     */
    int FILE_INFO_RESULT = 228;
    int GET_FILE_INFO = 227;
    @Deprecated
    int IM2IM_PACKET = 229;

    /*--- 文件传输相关包 ---*/
    //申请上传文件
    int NEGOTIATE_UPLOAD_FILE = 40;
    //申请上传文件结果
    int NEGOTIATE_UPLOAD_FILE_RESULT = 41;
    //申请下载文件
    int NEGOTIATE_DOWNLOAD_FILE = 42;
    //申请下载文件结果
    int NEGOTIATE_DOWNLOAD_FILE_RESULT = 43;
    //传输文件认证
    int TRANSFER_FILE_AUTH = 221;
    //传输文件认证结果
    int TRANSFER_FILE_AUTH_RESULT = 222;
    //文件传输完毕结果
    int TRANSFER_FILE_COMPLETE_RESULT = 223;

    //查询指令
    int COMMAND = 50;
    //功能插件
    int PLUGIN_INVOCATION = 51;

    /*--- 通用接入 ---*/

    //与通用接入认证请求包
    int ACCESS_SERVER_AUTH = 224;
    //与通用接入认证响应包
    int ACCESS_SERVER_AUTH_RESULT = 225;
    //带上业务逻辑数据的 Packet
    int EXCHANGE_PACKET = 226;

    @Deprecated
    int COMPONENT_AUTH = 62;
    @Deprecated
    int COMPONENT_AUTH_RESULT = 63;
    int COMPONENT_CONNECT = 64;
    int COMPONENT_CONNECT_RESULT = 65;

    /*--- 通用接入上游相关 ---*/
    int GET_ALL_MY_SUB_NODE = 236;
    int GET_ALL_MY_SUB_NODE_RESULT = 237;
    int INSTANCE_AUTH = 234;
    int INSTANCE_AUTH_RESULT = 235;

    /*--- 通用通知包 ---*/
    //通用通知
    int NOTIFICATION = 35;
    //发送通用通知回执
    int NOTIFICATION_RECEIPT = 36;

    //获取离线消息
    int GET_OFFLINE_MESSAGE = 34;

    //得到服务器时间
    int SERVER_TIME = 17;

}
