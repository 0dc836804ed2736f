package com.ralsadex.familycloud.privateProtocol;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;

/**
 * Downloaded images kept on disk, one file per URL in the app's cache folder ("imagecache").
 * The file name is the MD5 of the URL, so the same URL always maps to the same file.
 */
public class MyFileCache {
	private File cacheDir;

	public MyFileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "imagecache");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * The cache file of this URL; it need not exist yet. Never null.
	 */
	public File getFile(String url) {
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		return new File(cacheDir, nameOf(String.valueOf(url)));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}

	private static String nameOf(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}
}
