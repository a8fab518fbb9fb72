/*
 * Turns Codecable objects into bytes and back through PacketBuffer, which is passed both where a
 * writer and where a reader buffer is expected. A list is written as a varint element count
 * followed by each element's own encoding. Decoding creates each element by reflection and then
 * lets it decode itself, so the read order must match the write order.
 */
package com.eltetec.im.protocol.base.codec;

import com.eltetec.im.protocol.base.buffer.PacketBuffer;
import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.exception.WrapperException;

import java.util.ArrayList;
import java.util.List;

public class CodecableDtoUtils {
	
	public static byte[] encode(Codecable codecable){
		PacketBuffer packetBuffer = new PacketBuffer();
		codecable.encode(packetBuffer);
		return packetBuffer.toByteArray();
	}
	
	public static byte[] encode(List<? extends Codecable> codecables){
		return encode(new PacketBuffer(), codecables);
	}
	
	/**
	 * Returns every byte in the buffer, including any written before this call. For example, two
	 * elements give the varint 2 followed by both encodings.
	 */
	public static byte[] encode(PacketWriterBuffer packetBuffer, List<? extends Codecable> codecables){
		packetBuffer.writeVarint(codecables.size());
		for (Codecable codecable : codecables) {
			codecable.encode(packetBuffer);
		}
		return packetBuffer.toByteArray();
	}
	
	/**
	 * clazz needs a no-arg constructor that newInstance can reach; any failure there is rethrown
	 * unchecked as a WrapperException.
	 */
	public static <T extends Codecable> T decode(PacketReaderBuffer packetBuffer, Class<T> clazz){
		T codecable;
		try {
			codecable = clazz.newInstance();
		} catch (Exception e) {
			throw new WrapperException(e);
		}
		codecable.decode(packetBuffer);
		return codecable;
	}
	
	public static <T extends Codecable> T decode(byte[] bytes, Class<T> clazz){
		return decode(new PacketBuffer(bytes), clazz);
	}
	
	public static <T extends Codecable> List<T> decodeList(PacketReaderBuffer packetBuffer, Class<T> clazz){
		int size = packetBuffer.getVarint();
		// A negative count is rejected before the list is created or any element is read.
		if (size < 0) {
			throw new IllegalArgumentException("Illegal list size: " + size);
		}
		
		List<T> codecables = new ArrayList<T>();
		for (int i = 0; i < size; i++) {
			T codecable = decode(packetBuffer, clazz);
			codecables.add(codecable);
		}
		
		return codecables;
	}

	public static <T extends Codecable> List<T> decodeList(byte[] bytes, Class<T> clazz){
		return decodeList(new PacketBuffer(bytes), clazz);
	}
}
