/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * the AVTransport service of a MediaRenderer. It keeps the transport info of each instance and
 * mirrors the current one in the service's state variables (AVTransportURI,
 * AVTransportURIMetaData, CurrentTrackURI, CurrentTrackMetaData), so queries and event
 * subscribers see it. Written for this project from its callers.
 */
package org.cybergarage.upnp.std.av.renderer;

import java.util.HashMap;

import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;

public class AVTransport {

	public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport:1";

	private final MediaRenderer renderer;
	private final HashMap<Integer, AVTransportInfo> infoByInstance = new HashMap<Integer, AVTransportInfo>();

	public AVTransport(MediaRenderer renderer) {
		this.renderer = renderer;
	}

	public void setCurrentAvTransInfo(AVTransportInfo info) {
		if (info == null) {
			return;
		}
		synchronized (infoByInstance) {
			infoByInstance.put(info.getInstanceID(), info);
		}
		setStateValue("AVTransportURI", info.getURI());
		setStateValue("AVTransportURIMetaData", info.getURIMetaData());
		setStateValue("CurrentTrackURI", info.getURI());
		setStateValue("CurrentTrackMetaData", info.getURIMetaData());
	}

	private void setStateValue(String name, String value) {
		Service service = renderer.getService(SERVICE_TYPE);
		StateVariable var = service != null ? service.getStateVariable(name) : null;
		if (var != null) {
			var.setValue(value);
		}
	}
}
