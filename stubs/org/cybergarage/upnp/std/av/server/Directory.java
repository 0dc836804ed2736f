/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * a content directory shown at the root of a MediaServer. It is a container whose title is
 * the name it is made with; the server gives it its object id when it is added. Written for
 * this project from its callers.
 */
package org.cybergarage.upnp.std.av.server;

import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;

public abstract class Directory extends ContainerNode {

	private MediaServer mediaServer = null;

	protected Directory(String name) {
		setTitle(name);
		setUPnPClass("object.container.storageFolder");
	}

	void setMediaServer(MediaServer server) {
		mediaServer = server;
	}

	public MediaServer getMediaServer() {
		return mediaServer;
	}

	/**
	 * Rebuilds the objects the directory holds from its source.
	 */
	public abstract void update();
}
