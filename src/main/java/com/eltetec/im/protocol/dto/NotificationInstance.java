/*
 * Pairs a Notification with the target it goes to, and gives each instance its own random id.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.packets.Notification;

import java.util.UUID;

import lombok.Data;
import lombok.ToString;

/**
 * 通知实例
 */
@Data
@ToString
public class NotificationInstance {
    /**
     * Assigned per object, also through the no-arg constructor, so two instances built from one
     * notification still differ in id.
     */
    private UUID id = UUID.randomUUID();
    private String target;
    private Notification notification;
    public NotificationInstance() {}
    public NotificationInstance(Notification notification, String target) {
    	this.target = target;
    	this.notification = notification;
    }
}
