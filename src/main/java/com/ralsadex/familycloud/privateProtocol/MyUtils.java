package com.ralsadex.familycloud.privateProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyUtils {
	/**
	 * Copies everything from is to os. Neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 4 * 1024;
		byte[] bytes = new byte[buffer_size];
		int count;
		while ((count = is.read(bytes, 0, buffer_size)) != -1) {
			os.write(bytes, 0, count);
		}
		os.flush();
	}
}
