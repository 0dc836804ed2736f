package com.ralsadex.familycloud.httpService;

import android.content.Context;
import android.util.Log;

import com.ralsadex.familycloud.common.MyLog;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * The HTTP file server MyService runs on port 8348. Peers fetch "http://ip:8348/<absolute path>"
 * (each segment URL-encoded by MyURLCode); the files are served from the given root folder by
 * nanohttpd's SimpleWebServer, which answers GET with Content-Length and honours Range.
 */
public class NanoHTTPD {

	private final SimpleWebServer server;
	private final File root;

	/**
	 * Listens on all interfaces at port. Throws IOException when root is not a readable folder.
	 */
	public NanoHTTPD(int port, File root, Context ct) throws IOException {
		if (root == null || !root.isDirectory()) {
			throw new IOException("not a folder: " + root);
		}
		this.root = root;
		this.server = new SimpleWebServer(null, port, root, true);
	}

	/**
	 * Starts serving on a background thread. A port that cannot be opened is logged, not thrown.
	 */
	public void start() {
		try {
			server.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			MyLog.v("http server on port " + server.getListeningPort() + " root " + root.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("devtag", "NanoHTTPD start error:" + e.getMessage());
		}
	}

	public void stop() {
		server.stop();
	}
}
