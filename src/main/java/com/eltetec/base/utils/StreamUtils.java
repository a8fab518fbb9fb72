/*
 * Reads an InputStream into a byte array, either to end of stream in 10240-byte chunks or to
 * exactly a given length. Neither method closes the stream, and a null stream raises
 * NullPointerException.
 */
package com.eltetec.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	
	public static byte[] readFull(InputStream is) throws IOException{
		if(is==null)
			throw new NullPointerException();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte buf[] = new byte[10240];
		int c;
		for (c = is.read(buf); c >= 0; c = is.read(buf)) {
			bos.write(buf, 0, c);
		}

		return bos.toByteArray();
	}
	
	public static byte[] readFull(InputStream is,int length) throws IOException{
		if(is==null)
			throw new NullPointerException();

		byte buf[] = new byte[length];
		int t = 0;
		while(t<length){
			// read may return fewer bytes than asked, so the offset t advances until length bytes
			// are filled; reaching end of stream first raises IOException.
			int c=is.read(buf, t, length-t);
			if(c<0)
				throw new IOException("Not enough data in inputstream");
			else
				t+=c;
		}

		return buf;
	}
}
