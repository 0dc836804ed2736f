/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * the format plug-in a media server uses to describe a shared file. It tells the MIME type from
 * the file name extension and the UPnP class from the MIME type; any other file is shared as
 * application/octet-stream, class object.item. Written for this project from its callers.
 */
package org.cybergarage.upnp.std.av.server.object.format;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class DefaultFormat {

	public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	private static final String[][] MIME_TYPES = {
		{ "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" }, { "png", "image/png" },
		{ "gif", "image/gif" }, { "bmp", "image/bmp" }, { "webp", "image/webp" },
		{ "mp3", "audio/mpeg" }, { "wav", "audio/x-wav" }, { "aac", "audio/aac" },
		{ "m4a", "audio/mp4" }, { "ogg", "audio/ogg" }, { "flac", "audio/flac" },
		{ "wma", "audio/x-ms-wma" }, { "amr", "audio/amr" }, { "mid", "audio/midi" },
		{ "midi", "audio/midi" },
		{ "mp4", "video/mp4" }, { "m4v", "video/mp4" }, { "3gp", "video/3gpp" },
		{ "mkv", "video/x-matroska" }, { "avi", "video/x-msvideo" }, { "mov", "video/quicktime" },
		{ "wmv", "video/x-ms-wmv" }, { "flv", "video/x-flv" }, { "mpg", "video/mpeg" },
		{ "mpeg", "video/mpeg" }, { "ts", "video/mp2t" }, { "webm", "video/webm" },
		{ "rmvb", "application/vnd.rn-realmedia-vbr" } };

	private final HashMap<String, String> mimeByExtension = new HashMap<String, String>();

	public DefaultFormat() {
		for (int i = 0; i < MIME_TYPES.length; i++) {
			mimeByExtension.put(MIME_TYPES[i][0], MIME_TYPES[i][1]);
		}
	}

	public String getMimeType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			String mime = mimeByExtension.get(name.substring(dot + 1).toLowerCase(Locale.US));
			if (mime != null) {
				return mime;
			}
		}
		return DEFAULT_MIME_TYPE;
	}

	public String getUPnPClass(String mimeType) {
		if (mimeType.startsWith("image/")) {
			return "object.item.imageItem.photo";
		}
		if (mimeType.startsWith("audio/")) {
			return "object.item.audioItem.musicTrack";
		}
		if (mimeType.startsWith("video/") || mimeType.startsWith("application/vnd.rn-realmedia")) {
			return "object.item.videoItem";
		}
		return "object.item";
	}

	/**
	 * Every MIME type this format names, once each.
	 */
	public Set<String> getMimeTypes() {
		Set<String> set = new LinkedHashSet<String>();
		for (int i = 0; i < MIME_TYPES.length; i++) {
			set.add(MIME_TYPES[i][1]);
		}
		return set;
	}
}
