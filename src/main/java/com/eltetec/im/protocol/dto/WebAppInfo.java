/*
 * Writes and reads a web application descriptor, with its nested function list, on a PacketBuffer.
 * encode writes six strings, then the version as an int, the compatible flag as one byte, and a
 * varint count followed by each WebAppFunctionInfo's own encoding. decode must read in exactly
 * that order, delegating each nested record to WebAppFunctionInfo.decode on the same buffer.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class WebAppInfo {
    /**
     * 应用实例ID
     */
    private String instanceId;

    /**
     * 应用ID
     */
    private String id;
    /**
     * 应用名称
     */
    private String name;
    /**
     * 应用代码库
     */
    private String codebase;
    /**
     * 应用版本号
     */
    private int version;

    /**
     * 应用访问地址
     */
    private String url;

    /**
     * 是否支持该版本
     */
    private boolean compatible;

    /**
     * 文件内容哈希值
     */
    private String appFileHash;
    /**
     * 应用方法列表
     */
    private WebAppFunctionInfo[] functions;

    public void encode(PacketBuffer buffer) {
        buffer.writeString(this.instanceId);
        buffer.writeString(this.id);
        buffer.writeString(this.name);
        buffer.writeString(this.codebase);
        buffer.writeString(this.url);
        buffer.writeString(this.appFileHash);
        buffer.writeInt(this.version);
        // The flag is written as 1 for true and 0 for false, and decode treats any byte above 0 as
        // true.
        buffer.writeByte(this.compatible ? 1 : 0);
        if (this.functions != null) {
            buffer.writeVarint(this.functions.length);
            for (WebAppFunctionInfo function : this.functions) {
                function.encode(buffer);
            }
        } else {
            // A null function list is sent as count 0, so after decode it becomes an empty array
            // rather than null.
            buffer.writeVarint(0);
        }
    }


    public void decode(PacketBuffer buffer) {
        this.instanceId = buffer.getString();
        this.id = buffer.getString();
        this.name = buffer.getString();
        this.codebase = buffer.getString();
        this.url = buffer.getString();
        this.appFileHash = buffer.getString();
        this.version = buffer.getInt();
        compatible = buffer.getByte() > 0;
        // The count tells how many nested function records follow. Each record is read from the
        // same buffer, so a count that does not match the records misaligns every later read.
        int len = buffer.getVarint();
        List<WebAppFunctionInfo> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            WebAppFunctionInfo function = new WebAppFunctionInfo();
            function.decode(buffer);
            list.add(function);
        }
        // After decode, functions is always an array, and it is empty when the count is 0.
        this.functions = list.toArray(new WebAppFunctionInfo[list.size()]);
    }
}
