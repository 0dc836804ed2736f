/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * what one AVTransport instance was told to play (SetAVTransportURI). Written for this project
 * from its callers.
 */
package org.cybergarage.upnp.std.av.renderer;

public class AVTransportInfo {

	private int instanceID = 0;
	private String uri = "";
	private String uriMetaData = "";

	public void setInstanceID(int id) {
		instanceID = id;
	}

	public int getInstanceID() {
		return instanceID;
	}

	public void setURI(String uri) {
		this.uri = uri != null ? uri : "";
	}

	public String getURI() {
		return uri;
	}

	public void setURIMetaData(String metaData) {
		uriMetaData = metaData != null ? metaData : "";
	}

	public String getURIMetaData() {
		return uriMetaData;
	}
}
