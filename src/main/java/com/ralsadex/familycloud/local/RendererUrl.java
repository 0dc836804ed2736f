package com.ralsadex.familycloud.local;

import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyURLCode;
import com.ralsadex.familycloud.mainUi.MainUiActivity;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The address another device (a DLNA renderer or a private-protocol peer) fetches a medium from.
 * An http/https URL is already such an address and is kept. A file of this phone is served by the
 * app's own HTTP file server (MyService, port MyConstant.httpServicePort, serving from "/"), so it
 * becomes http://&lt;this phone's IP&gt;:8348&lt;path&gt; with each path segment URL-encoded, the
 * form MyURLCode.getDeCode and VideoControlActivity turn back into the path.
 */
public class RendererUrl {

	public static String forPath(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		String file = path;
		if (file.startsWith("file://")) {
			file = file.substring("file://".length());
		}
		if (!file.startsWith("/")) {
			file = "/" + file;
		}
		return MyURLCode.getEnCode("http://" + getLocalIpAddress() + ":" + MyConstant.httpServicePort + file);
	}

	/**
	 * forPath as a URL, for MediaControl.play(udn, URL, upnpClass); null when it cannot be formed
	 * (play then reports OPERATION_URL_ERROR).
	 */
	public static URL toURL(String path) {
		String s = forPath(path);
		if (s == null) {
			return null;
		}
		try {
			return new URL(s);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * This phone's address as the home list knows it (MainUiActivity.getLocalIpAddress); 127.0.0.1
	 * when it has none (the app's servers listen on all interfaces, so a renderer on this same
	 * machine still reaches it).
	 */
	public static String getLocalIpAddress() {
		String ip = MainUiActivity.getLocalIpAddress();
		return ip != null ? ip : "127.0.0.1";
	}
}
