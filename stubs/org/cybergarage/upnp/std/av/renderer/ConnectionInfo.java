/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * one connection of a ConnectionManager service, as GetCurrentConnectionInfo reports it.
 * Written for this project from its callers.
 */
package org.cybergarage.upnp.std.av.renderer;

public class ConnectionInfo {

	public static final String INPUT = "Input";
	public static final String OUTPUT = "Output";
	public static final String OK = "OK";

	private final int id;
	private final int rcsID;
	private final int avTransportID;
	private final String protocolInfo;
	private final String peerConnectionManager;
	private final int peerConnectionID;
	private final String direction;
	private final String status;

	public ConnectionInfo(int id, int rcsID, int avTransportID, String protocolInfo,
			String peerConnectionManager, int peerConnectionID, String direction, String status) {
		this.id = id;
		this.rcsID = rcsID;
		this.avTransportID = avTransportID;
		this.protocolInfo = protocolInfo;
		this.peerConnectionManager = peerConnectionManager;
		this.peerConnectionID = peerConnectionID;
		this.direction = direction;
		this.status = status;
	}

	public int getID() {
		return id;
	}

	public int getRcsID() {
		return rcsID;
	}

	public int getAVTransportID() {
		return avTransportID;
	}

	public String getProtocolInfo() {
		return protocolInfo;
	}

	public String getPeerConnectionManager() {
		return peerConnectionManager;
	}

	public int getPeerConnectionID() {
		return peerConnectionID;
	}

	public String getDirection() {
		return direction;
	}

	public String getStatus() {
		return status;
	}
}
