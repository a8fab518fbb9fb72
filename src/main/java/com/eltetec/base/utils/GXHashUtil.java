/*
 * Computes MD5 digests of byte arrays and of files, either whole or up to a byte limit, and
 * converts digests to and from uppercase hex strings.
 */
package com.eltetec.base.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GXHashUtil {
	private static final char cHexDigits[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 生成字节数组的MD5，并转换为字符串
	 * 
	 * @param src
	 *            字节数组
	 * @return 字符串形式的MD5
	 */
	public static String getMD5Str(byte[] src) {
		byte[] data = getMD5(src);
		return MD5ToStr(data);
	}

	public static String MD5ToStr(byte[] data) {
		int size = data.length;
		char[] str = new char[size * 2];
		int k = 0, i = 0, byte0 = 0;
		for (i = 0; i < size; i++) {
			// byte0 holds the sign-extended byte, but >>> 4 & 0xf still yields its high nibble:
			// byte 0xFF gives 15 and 15, i.e. "FF".
			byte0 = data[i];
			// 高4位
			str[k++] = cHexDigits[byte0 >>> 4 & 0xf];
			// 低4位
			str[k++] = cHexDigits[byte0 & 0xf];
		}
		return new String(str);
	}

	public static byte[] MD5StrToBytes(String md5) {
		char[] data = md5.toCharArray();
		int size = data.length;
		// Expects an even-length string of uppercase hex digits, as MD5ToStr produces; "A0"
		// becomes the single byte 0xA0.
		byte[] bytes = new byte[size / 2];
		int tmp = 0;
		for (int i = 0; i < data.length; i += 2) {
			int high = indexOfDigits(data[i]);
			int lower = indexOfDigits(data[i + 1]);
			tmp = (byte) (high << 4 & 0xf0);
			tmp |= (byte) (lower & 0xf);
			bytes[i / 2] = (byte) tmp;
		}
		return bytes;
	}

	private static int indexOfDigits(char ch) {
		for (int i = 0; i < cHexDigits.length; i++) {
			if (ch == cHexDigits[i])
				return i;
		}
		return -1;
	}

	public static byte[] getMD5(byte[] input) {
		MessageDigest md = null;
		try {
			// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
		}
		// 计算后获得字节数组
		md.update(input);
		return md.digest();
	}

	/**
	 * 计算文件内容的MD5
	 * 
	 * @param src
	 *            文件
	 * @return MD5字节数组
	 */
	public static byte[] getHash(File src) throws IOException {
		RandomAccessFile in = new RandomAccessFile(src, "r");
		try {
			int count = 0;
			byte[] buf = new byte[65536];
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
			}

			// Reads in 64 KiB blocks until read() returns -1; an empty file gives the digest of no
			// input.
			while ((count = in.read(buf)) >= 0) {
				md.update(buf, 0, count);
			}

			return md.digest();
		} finally {
			in.close();
		}
	}

	/**
	 * 计算文件前 limit 个字节的MD5
	 * 
	 * @param src
	 *            文件
	 * @param limit
	 *            参与计算的最大字节数
	 * @return MD5字节数组
	 */
	public static byte[] getHash(File src, long limit) throws IOException {
		RandomAccessFile in = new RandomAccessFile(src, "r");
		try {
			int count = 0;
			byte[] buf = new byte[65536];
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
			}
			long n = 0l;
			while ((count = in.read(buf)) >= 0) {
				// n counts the bytes read so far, and the block that passes limit is trimmed.
				// Example: with limit 100000, the first read gives 65536 and the second 65536
				// more, so n = 131072 and only the first 34464 bytes of the second block are
				// hashed.
				n += count;
				if (n > limit) {
					count = (int) (count - (n - limit));
				}
				md.update(buf, 0, count);
				// Stops once limit bytes are hashed; with limit 0 the first block is trimmed to
				// nothing and the result is the digest of no input.
				if (n >= limit) {
					break;
				}
			}

			return md.digest();
		} finally {
			in.close();
		}
	}

}
