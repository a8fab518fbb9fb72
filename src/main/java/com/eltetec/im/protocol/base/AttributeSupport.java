/*
 * Keeps typed protocol attributes keyed by 16-bit ids and moves them to and from packet buffers.
 * Each setter wraps its value in a private AttributeValue that holds a type tag and the value.
 * Each typed getter returns null unless the stored tag matches the type it asks for. encode writes
 * a count byte, then for each entry the short key, a type byte and a payload whose form depends on
 * the type; decode reads the same layout and merges the entries into the current map. The static
 * gzip and unGzip helpers let byte-array attributes be stored compressed.
 */
package com.eltetec.im.protocol.base;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.base.exception.TooMuchAttributeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 支持属性
 */
@SuppressWarnings("WeakerAccess")
public class AttributeSupport {
	//属性集合，使用16位整数作为键
	private Map<Short, AttributeValue> map = new HashMap<>();

	public int getCount() {
		return map.size();
	}

	/**
	 * Prints each entry to standard output as key ----> value; the four numeric types print the
	 * stored long and strings print as they are.
	 */
	public void print() {
		for (Map.Entry<Short, AttributeValue> entry : map.entrySet()) {
			Object v = null;
			if (entry.getValue().type == AttributeValue.BYTE_TYPE ||
							entry.getValue().type == AttributeValue.INT_TYPE
							|| entry.getValue().type == AttributeValue.SHORT_TYPE
							|| entry.getValue().type == AttributeValue.LONG_TYPE) {
				v = entry.getValue().decimalValue;
			} else if (entry.getValue().type == AttributeValue.STRING_TYPE) {
				v = entry.getValue().stringValue;
			} else if (entry.getValue().type == AttributeValue.BYTE_ARRAY_TYPE) {
				v = entry.getValue().byteArray;
			}
			System.out.println(entry.getKey() + " ----> " + v);
		}
	}


	/**
	 * unGzip returns null on any exception or oversized result, so a missing, mistyped or non-gzip
	 * attribute also comes back as null here.
	 */
	public byte[] getByteArrayAttributeAndUnGzip(int id) {
		byte[] value = getByteArrayAttribute(id);
		return unGzip(value);
	}

	public byte[] getByteArrayAttribute(int id) {
		// Every lookup casts the id to short first, so ids beyond the short range wrap: 65537
		// reaches the same entry as 1.
		AttributeValue v = map.get((short) id);
		if (v == null) {
			return null;
		}
		if (v.type != AttributeValue.BYTE_ARRAY_TYPE) {
			return null;
		}
		return v.byteArray;
	}

	/**
	 * 获取8位数字类型属性值
	 *
	 * @param id 属性键
	 * @return 属性值
	 */
	public Integer getByteAttribute(int id) {
		AttributeValue v = map.get((short) id);
		if (v == null) {
			return null;
		}
		if (v.type != AttributeValue.BYTE_TYPE) {
			return null;
		}
		return (int) v.decimalValue;
	}

	/**
	 * 获取16位数字类型属性值
	 *
	 * @param id 属性键
	 * @return 属性值
	 */
	public Integer getShortAttribute(int id) {
		AttributeValue v = map.get((short) id);
		if (v == null) {
			return null;
		}
		if (v.type != AttributeValue.SHORT_TYPE) {
			return null;
		}
		return (int) v.decimalValue;
	}

	/**
	 * 获取32位数字类型属性值
	 *
	 * @param id 属性键
	 * @return 属性值
	 */
	public Integer getIntAttribute(int id) {
		AttributeValue v = map.get((short) id);
		if (v == null) {
			return null;
		}
		if (v.type != AttributeValue.INT_TYPE) {
			return null;
		}
		// INT values are stored masked to unsigned 32 bits, so this cast restores the sign: a
		// stored 4294967295 comes back as -1.
		return (int) v.decimalValue;
	}

	/**
	 * 获取64位数字类型属性值
	 *
	 * @param id 属性键
	 * @return 属性值
	 */
	public Long getLongAttribute(int id) {
		AttributeValue v = map.get((short) id);
		if (v == null) {
			return null;
		}
		if (v.type != AttributeValue.LONG_TYPE) {
			return null;
		}
		return v.decimalValue;
	}

	/**
	 * 获取字符串类型属性值
	 *
	 * @param id 属性键
	 * @return 属性值
	 */
	public String getStringAttribute(int id) {
		AttributeValue v = map.get((short) id);
		if (v == null) {
			return null;
		}
		if (v.type != AttributeValue.STRING_TYPE) {
			return null;
		}
		return v.stringValue;
	}

	/**
	 * 设置8位数字类型属性值
	 *
	 * @param id    属性键
	 * @param value 属性值
	 */
	public void setByteAttribute(int id, int value) {
		map.put((short) id, AttributeValue.byteValue(value));

	}

	/**
	 * 设置16位数字类型属性值
	 *
	 * @param id    属性键
	 * @param value 属性值
	 */
	public void setShortAttribute(int id, int value) {
		map.put((short) id, AttributeValue.shortValue(value));
	}


	/**
	 * 设置32位数字类型属性值
	 *
	 * @param id    属性键
	 * @param value 属性值
	 */
	public void setIntAttribute(int id, int value) {
		map.put((short) id, AttributeValue.intValue(value));
	}


	/**
	 * 设置64位数字类型属性值
	 *
	 * @param id    属性键
	 * @param value 属性值
	 */
	public void setLongAttribute(int id, long value) {
		map.put((short) id, AttributeValue.longValue(value));
	}


	/**
	 * 设置字符串类型属性值
	 *
	 * @param id    属性键
	 * @param value 属性值
	 */
	public void setStringAttribute(int id, String value) {
		// A null string produces no AttributeValue, so passing null removes the attribute instead
		// of storing one.
		AttributeValue attributeValue = AttributeValue.stringValue(value);
		if (attributeValue == null) {
			map.remove((short) id);
		} else {
			map.put((short) id, attributeValue);
		}
	}

	public void setByteArrayAttribute(int id, byte[] value) {
		// A null array removes the attribute, in the same way as setStringAttribute.
		AttributeValue attributeValue = AttributeValue.byteArrayValue(value);
		if (attributeValue == null) {
			map.remove((short) id);
		} else {
			map.put((short) id, attributeValue);
		}
	}

	public void setByteArrayAttributeAndGzip(int id, byte[] value) {
		// If compression fails, gzip returns null, and setByteArrayAttribute turns that into
		// removing the attribute.
		byte[] gzipByte = gzip(value);
		setByteArrayAttribute(id, gzipByte);
	}

	/**
	 * 删除属性
	 *
	 * @param id 属性键
	 */
	public void removeAttribute(int id) {
		map.remove((short) id);
	}

	/**
	 * 从缓冲区解码
	 *
	 * @param buffer 缓冲区
	 */
	public void decode(PacketReaderBuffer buffer) {
		// Entries are added to whatever the map already holds; an id repeated in the stream, or
		// already present, ends up with the last value read.
		int size = buffer.getByte();
		for (int i = 0; i < size; ++i) {
			short id = (short) buffer.getShort();

			AttributeValue value = new AttributeValue();
			// AttributeValue.decode reads its own type byte and then the payload for that type.
			value.decode(buffer);

			map.put(id, value);
		}
	}

	/**
	 * 编码属性
	 *
	 * @param buffer 缓冲区
	 */
	public void encode(PacketWriterBuffer buffer) {
		int size = map.size();
		// More than 256 attributes are rejected with TooMuchAttributeException before anything is
		// written; entries then go out in HashMap iteration order, which decode does not rely on.
		if (size > 256) {
			throw new TooMuchAttributeException(size, 256);
		}
		buffer.writeByte(size);
		for (Map.Entry<Short, AttributeValue> entry : map.entrySet()) {
			buffer.writeShort(entry.getKey());
			entry.getValue().encode(buffer);
		}
	}

	/**
	 * 复制属性
	 *
	 * @return 复制
	 */
	public AttributeSupport getCopy() {
		AttributeSupport copy = new AttributeSupport();
		// The copy gets its own map, so later sets or removes on either side do not affect the
		// other, but both share the same AttributeValue objects and byte arrays.
		copy.map.putAll(map);
		return copy;
	}


	//属性数值
	private static class AttributeValue {

		/**
		 * Type tags written as the first byte of each encoded value and compared by the typed
		 * getters.
		 */
		private static final int BYTE_TYPE = 0;
		private static final int SHORT_TYPE = 1;
		private static final int INT_TYPE = 2;
		private static final int LONG_TYPE = 3;
		private static final int STRING_TYPE = 4;
		private static final int BYTE_ARRAY_TYPE = 5;

		//属性类型值
		private int type;

		//属性 整型 字节型等
		private long decimalValue;

		//属性 字符类型
		private String stringValue;

		/**
		 * For BYTE_ARRAY_TYPE this holds the caller's array by reference; byteArrayValue makes no
		 * copy.
		 */
		private byte[] byteArray;

		/**
		 * Returns null for a null array, which the outer setter treats as a removal.
		 */
		public static AttributeValue byteArrayValue(byte[] byteArray) {
			if (byteArray == null) {
				return null;
			}
			AttributeValue v = new AttributeValue();
			v.type = BYTE_ARRAY_TYPE;
			v.byteArray = byteArray;
			return v;
		}


		/**
		 * 生成字节类型属性值
		 *
		 * @param value 属性值
		 * @return 属性值
		 */
		public static AttributeValue byteValue(int value) {
			AttributeValue v = new AttributeValue();
			v.type = BYTE_TYPE;
			// Keeps the low 8 bits: 300 is stored as 44 and -1 as 255.
			v.decimalValue = value & 0XFF;
			return v;
		}

		/**
		 * 生成16位整型属性值
		 *
		 * @param value 属性值
		 * @return 属性值
		 */
		public static AttributeValue shortValue(int value) {
			AttributeValue v = new AttributeValue();
			v.type = SHORT_TYPE;
			// Keeps the low 16 bits, so -1 is stored as 65535.
			v.decimalValue = value & 0XFFFF;

			return v;
		}

		/**
		 * 生成32位整型属性值
		 *
		 * @param value 属性值
		 * @return 属性值
		 */
		public static AttributeValue intValue(int value) {
			AttributeValue v = new AttributeValue();
			v.type = INT_TYPE;
			// Stores the int as an unsigned 32-bit value in the long, so -1 becomes 4294967295;
			// decode applies the same mask, so both paths agree.
			v.decimalValue = value & 0XFFFFFFFFL;
			return v;
		}

		/**
		 * 生成64位整型属性值
		 *
		 * @param value 属性值
		 * @return 属性值
		 */
		public static AttributeValue longValue(long value) {
			AttributeValue v = new AttributeValue();
			v.type = LONG_TYPE;
			v.decimalValue = value;
			return v;
		}

		/**
		 * 生成字符串类型属性值
		 *
		 * @param value 属性值
		 * @return 属性值
		 */
		public static AttributeValue stringValue(String value) {
			if (value == null) {
				return null;
			}
			AttributeValue v = new AttributeValue();
			v.type = STRING_TYPE;
			v.stringValue = value == null ? "" : value;
			return v;
		}

		/**
		 * 编码属性值
		 *
		 * @param buffer 包缓冲区
		 */
		public void encode(PacketWriterBuffer buffer) {
			// The type byte goes first, then a payload whose width depends on the type; an unknown
			// type writes only the tag.
			buffer.writeByte(type);
			switch (type) {
				case BYTE_TYPE:
					// The int casts keep the low bits that the factories masked; for example, INT
					// 4294967295 is written as -1, which is the same 32 bits.
					buffer.writeByte((int) decimalValue);
					break;
				case SHORT_TYPE:
					buffer.writeShort((int) decimalValue);
					break;
				case INT_TYPE:
					buffer.writeInt((int) decimalValue);
					break;
				case LONG_TYPE:
					buffer.writeLong(decimalValue);
					break;
				case STRING_TYPE:
					buffer.writeString(stringValue);
					break;
				case BYTE_ARRAY_TYPE:
					buffer.writePrefixedBytes(byteArray);
					break;
				default:
					break;
			}
		}

		public void decode(PacketReaderBuffer buffer) {
			// Sets the type and only the field that matches it; the other fields keep their
			// defaults, because AttributeSupport.decode uses a fresh instance for each entry.
			type = buffer.getByte();
			switch (type) {
				case BYTE_TYPE:
					decimalValue = buffer.getByte();
					break;
				case SHORT_TYPE:
					decimalValue = buffer.getShort();
					break;
				case INT_TYPE:
					// Masks to unsigned 32 bits, the same as intValue.
					decimalValue = 0XFFFFFFFFL & buffer.getInt();
					break;
				case LONG_TYPE:
					decimalValue = buffer.getLong();
					break;
				case STRING_TYPE:
					stringValue = buffer.getString();
					break;
				case BYTE_ARRAY_TYPE:
					byteArray = buffer.getPrefixedBytes();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Compresses the whole array; finish writes the gzip trailer into the in-memory stream before
	 * toByteArray reads it. Returns null if an IOException occurs.
	 */
	public static byte[] gzip(byte[] b) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			GZIPOutputStream out = new GZIPOutputStream(bos);
			out.write(b);
			out.finish();
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decompresses in 10 KB reads and returns null as soon as the output grows past 63000 bytes,
	 * so an oversized payload is never fully inflated; any exception, including one from corrupt
	 * or null input, also returns null.
	 */
	public static byte[] unGzip(byte[] bs) {
		byte[] buffer;
		byte[] unzipped;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bs);
			GZIPInputStream gzipInput = new GZIPInputStream(bis);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buffer = new byte[10 * 1024];
			for (int n = gzipInput.read(buffer); n >= 0; n = gzipInput.read(buffer)) {
				bos.write(buffer, 0, n);
				if (bos.size() > 63 * 1000) {
					return null;
				}
			}
			unzipped = bos.toByteArray();
			if (unzipped.length > 63 * 1000) {
				return null;
			}
			return unzipped;
		} catch (Exception e) {
			return null;
		}
	}

}
