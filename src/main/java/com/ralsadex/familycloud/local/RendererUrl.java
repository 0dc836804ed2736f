package com.ralsadex.familycloud.local;

import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyURLCode;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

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
	 * The first non-loopback IPv4 address of this phone; 127.0.0.1 when it has none (the app's
	 * servers listen on all interfaces, so a renderer on this same machine still reaches it).
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress a = addrs.nextElement();
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "127.0.0.1";
	}
}
