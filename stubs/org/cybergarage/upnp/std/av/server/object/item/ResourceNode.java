/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * a DIDL-Lite "res" property. Its text is the URL of the media, its attributes say what the
 * media is: protocolInfo ("http-get:*:<mime type>:*"), size (bytes), duration (H:MM:SS.FFF).
 * Written for this project from its callers.
 */
package org.cybergarage.upnp.std.av.server.object.item;

import org.cybergarage.xml.Node;

public class ResourceNode extends Node {

	public static final String NAME = "res";
	public static final String PROTOCOL_INFO = "protocolInfo";
	public static final String SIZE = "size";
	public static final String DURATION = "duration";

	public ResourceNode() {
		super(NAME);
	}

	public ResourceNode(String url, String protocolInfo) {
		super(NAME);
		setValue(url);
		setAttribute(PROTOCOL_INFO, protocolInfo);
	}

	public String getURL() {
		return getValue();
	}

	public String getProtocolInfo() {
		return getAttributeValue(PROTOCOL_INFO);
	}

	/**
	 * The third field of protocolInfo, lower case; "" when protocolInfo has none.
	 */
	public String getMimeType() {
		String[] fields = getProtocolInfo().split(":");
		return fields.length >= 3 ? fields[2].trim().toLowerCase() : "";
	}

	public boolean isImage() {
		return getMimeType().startsWith("image/");
	}

	public boolean isAudio() {
		return getMimeType().startsWith("audio/");
	}

	public boolean isVideo() {
		return getMimeType().startsWith("video/");
	}
}
