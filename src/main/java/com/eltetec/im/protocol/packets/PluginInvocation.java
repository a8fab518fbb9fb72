/*
 * Carries a plugin call or its reply between peers, with an invocation kind, a result-handling
 * flag and a keyed attribute set that the codec serialises. createResult and createErrorResult
 * build replies from a request, and the typed setters and getters convert values to and from the
 * attribute store, with optional gzip for byte arrays.
 */
package com.eltetec.im.protocol.packets;

import com.eltetec.im.protocol.base.AttributeSupport;
import com.eltetec.im.protocol.base.PacketTypes;
import com.eltetec.im.protocol.base.PeerPacket;
import com.eltetec.im.protocol.base.anno.ImPacket;
import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.constant.biz.PluginInvocationAttrIds;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@ImPacket(value = PacketTypes.PLUGIN_INVOCATION, minVer = 5)
public class PluginInvocation extends PeerPacket {
	/**
	 * Invocation kinds, sent as one byte by the codec.
	 */
	public final static int TYPE_CALL = 0;
	public final static int TYPE_RESULT = 1;
	public final static int TYPE_ERROR = 2;

	@Getter
	@Setter
	private int invocationType = PluginInvocation.TYPE_CALL;
	@Getter
	@Setter
	private boolean isNeedHandingResult = false;

	public PluginInvocation createResult() {
		return createTypedReply(TYPE_RESULT);
	}

	public PluginInvocation createErrorResult() {
		return createTypedReply(TYPE_ERROR);
	}

	/**
	 * The reply reuses the request id and swaps from and to, so it goes back to the sender; it
	 * starts with an empty attribute set, so none of the request's attributes carry over.
	 */
	private PluginInvocation createTypedReply(int invocationType) {
		PluginInvocation ret = new PluginInvocation();
		ret.setId(getId());
		ret.setInvocationType(invocationType);
		ret.setFrom(getTo());
		ret.setTo(getFrom());
		ret.setNeedHandingResult(isNeedHandingResult);
		return ret;
	}

	public PluginInvocation createErrorResult(String errorMsg) {
		PluginInvocation resultImPluginInvocation = createErrorResult();
		resultImPluginInvocation.setStringAttribute(PluginInvocationAttrIds.ERROR_REASON, errorMsg);
		return resultImPluginInvocation;
	}

	private AttributeSupport attributes = new AttributeSupport();

	/**
	 * Package-private so that the codec in this package can encode and decode the attribute set
	 * directly.
	 */
	AttributeSupport getAttributes() {
		return attributes;
	}

	public void setByteArrayAttributeAndGzip(int key, byte[] value) {
		setByteArrayAttribute(key, AttributeSupport.gzip(value));
	}

	public void setByteArrayAttribute(int key, byte[] value) {
		attributes.setByteArrayAttribute(key, value);
	}


	/**
	 * A UUID is stored as 16 bytes, most significant half first; a null value writes nothing, so
	 * any earlier value under the key stays.
	 */
	public void setUuidAttribute(int key, UUID value) {
		if (value != null) {
			PacketBuffer buffer = new PacketBuffer();
			buffer.writeLong(value.getMostSignificantBits());
			buffer.writeLong(value.getLeastSignificantBits());
			attributes.setByteArrayAttribute(key, buffer.toByteArray());
		}
	}

	public void setStringAttribute(int key, String value) {
		attributes.setStringAttribute(key, value);
	}

	public void setLongAttribute(int key, long value) {
		attributes.setLongAttribute(key, value);
	}

	public void setIntAttribute(int key, int value) {
		attributes.setIntAttribute(key, value);
	}

	public void setShortAttribute(int key, int value) {
		attributes.setShortAttribute(key, value);
	}

	public void setByteAttribute(int key, int value) {
		attributes.setByteAttribute(key, value);
	}

	public void setBoolAttribute(int key, boolean value) {
		// Booleans are stored as a byte attribute holding 1 or 0.
		attributes.setByteAttribute(key, value ? 1 : 0);
	}

	public UUID getUuidAttribute(int key) {
		byte[] bytes = attributes.getByteArrayAttribute(key);
		// A missing or empty attribute yields null rather than a UUID.
		if (bytes == null || bytes.length == 0)
			return null;

		PacketBuffer buffer = new PacketBuffer(bytes);
		long most = buffer.getLong();
		long least = buffer.getLong();
		return new UUID(most, least);
	}

	public String getStringAttribute(int key) {
		return attributes.getStringAttribute(key);
	}

	public Long getLongAttribute(int key) {
		return attributes.getLongAttribute(key);
	}

	public Integer getIntAttribute(int key) {
		return attributes.getIntAttribute(key);
	}

	public Integer getShortAttribute(int key) {
		return attributes.getShortAttribute(key);
	}

	public Integer getByteAttribute(int key) {
		return attributes.getByteAttribute(key);
	}

	public Boolean getBoolAttribute(int key) {
		Integer bool = attributes.getByteAttribute(key);
		if (bool == null) {
			return null;
		} else {
			// Any positive stored byte reads as true; zero or a negative value reads as false.
			return bool > 0;
		}
	}

	public byte[] getByteArrayAttributeAndUnGzip(int key) {
		return AttributeSupport.unGzip(getByteArrayAttribute(key));
	}

	public byte[] getByteArrayAttribute(int key) {
		return attributes.getByteArrayAttribute(key);
	}

	public void removeAttribute(int key) {
		attributes.removeAttribute(key);
	}

}
