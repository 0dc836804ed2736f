/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * the ConnectionManager service of a MediaRenderer. A renderer without
 * PrepareForConnection has the one connection 0 (input, rendering control 0, transport 0).
 * Written for this project from its callers.
 */
package org.cybergarage.upnp.std.av.renderer;

import java.util.Vector;

public class ConnectionManager {

	public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:ConnectionManager:1";

	private final Vector<ConnectionInfo> connections = new Vector<ConnectionInfo>();

	public ConnectionManager() {
		connections.add(new ConnectionInfo(0, 0, 0, "", "", -1, ConnectionInfo.INPUT, ConnectionInfo.OK));
	}

	/**
	 * The connection with the given id, or null when there is none.
	 */
	public ConnectionInfo getConnectionInfo(int id) {
		synchronized (connections) {
			for (int i = 0; i < connections.size(); i++) {
				if (connections.get(i).getID() == id) {
					return connections.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * The ids of the current connections, comma separated.
	 */
	public String getConnectionIDs() {
		StringBuilder buf = new StringBuilder();
		synchronized (connections) {
			for (int i = 0; i < connections.size(); i++) {
				if (i > 0) {
					buf.append(',');
				}
				buf.append(connections.get(i).getID());
			}
		}
		return buf.toString();
	}
}
