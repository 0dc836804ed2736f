/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * a UPnP MediaRenderer:1 device on the CyberLink core, with the AVTransport:1,
 * RenderingControl:1 and ConnectionManager:1 services. Its SCPDs declare every action and
 * argument a renderer application answers (SetAVTransportURI, GetMediaInfo, GetTransportInfo,
 * GetPositionInfo, Play, Pause, Stop, Seek, GetTransportSettings, GetDeviceCapabilities,
 * GetCurrentTransportActions; SetMute, GetMute, SetVolume, GetVolume; GetProtocolInfo,
 * GetCurrentConnectionIDs, GetCurrentConnectionInfo). TransportState is evented, so a new value
 * reaches the subscribers. Until the application sets its own ActionListener (the core's
 * Device.setActionListener, not replaced here) the device answers the ConnectionManager
 * actions and the transport queries from its state variables. Written for this project from
 * its callers.
 */
package org.cybergarage.upnp.std.av.renderer;

import java.util.UUID;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.UPnPStatus;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.control.QueryListener;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.upnp.std.av.BoundSSDP;
import org.cybergarage.upnp.std.av.SCPDBuilder;

public class MediaRenderer extends BoundSSDP.BoundDevice {

	public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
	public static final String RENDERING_CONTROL_SERVICE_TYPE = "urn:schemas-upnp-org:service:RenderingControl:1";

	private static final String INSTANCE = "in InstanceID A_ARG_TYPE_InstanceID";
	private static final String CHANNEL = "in Channel A_ARG_TYPE_Channel";

	private static final String AVTRANSPORT_SCPD = new SCPDBuilder()
			.action("SetAVTransportURI", INSTANCE, "in CurrentURI AVTransportURI",
					"in CurrentURIMetaData AVTransportURIMetaData")
			.action("GetMediaInfo", INSTANCE, "out NrTracks NumberOfTracks",
					"out MediaDuration CurrentMediaDuration", "out CurrentURI AVTransportURI",
					"out CurrentURIMetaData AVTransportURIMetaData", "out NextURI NextAVTransportURI",
					"out NextURIMetaData NextAVTransportURIMetaData",
					"out PlayMedium PlaybackStorageMedium", "out RecordMedium RecordStorageMedium",
					"out WriteStatus RecordMediumWriteStatus")
			.action("GetTransportInfo", INSTANCE, "out CurrentTransportState TransportState",
					"out CurrentTransportStatus TransportStatus",
					"out CurrentSpeed TransportPlaySpeed")
			.action("GetPositionInfo", INSTANCE, "out Track CurrentTrack",
					"out TrackDuration CurrentTrackDuration", "out TrackMetaData CurrentTrackMetaData",
					"out TrackURI CurrentTrackURI", "out RelTime RelativeTimePosition",
					"out AbsTime AbsoluteTimePosition", "out RelCount RelativeCounterPosition",
					"out AbsCount AbsoluteCounterPosition")
			.action("GetDeviceCapabilities", INSTANCE, "out PlayMedia PossiblePlaybackStorageMedia",
					"out RecMedia PossibleRecordStorageMedia",
					"out RecQualityModes PossibleRecordQualityModes")
			.action("GetTransportSettings", INSTANCE, "out PlayMode CurrentPlayMode",
					"out RecQualityMode CurrentRecordQualityMode")
			.action("Stop", INSTANCE)
			.action("Play", INSTANCE, "in Speed TransportPlaySpeed")
			.action("Pause", INSTANCE)
			.action("Seek", INSTANCE, "in Unit A_ARG_TYPE_SeekMode", "in Target A_ARG_TYPE_SeekTarget")
			.action("GetCurrentTransportActions", INSTANCE, "out Actions CurrentTransportActions")
			.variable(true, "TransportState", "string", "STOPPED", "PLAYING", "TRANSITIONING",
					"PAUSED_PLAYBACK", "NO_MEDIA_PRESENT")
			.variable(false, "TransportStatus", "string", "OK", "ERROR_OCCURRED")
			.variable(false, "PlaybackStorageMedium", "string")
			.variable(false, "RecordStorageMedium", "string")
			.variable(false, "PossiblePlaybackStorageMedia", "string")
			.variable(false, "PossibleRecordStorageMedia", "string")
			.variable(false, "CurrentPlayMode", "string", "NORMAL")
			.variable(false, "TransportPlaySpeed", "string", "1")
			.variable(false, "RecordMediumWriteStatus", "string")
			.variable(false, "CurrentRecordQualityMode", "string")
			.variable(false, "PossibleRecordQualityModes", "string")
			.variable(false, "NumberOfTracks", "ui4")
			.variable(false, "CurrentTrack", "ui4")
			.variable(false, "CurrentTrackDuration", "string")
			.variable(false, "CurrentMediaDuration", "string")
			.variable(false, "CurrentTrackMetaData", "string")
			.variable(false, "CurrentTrackURI", "string")
			.variable(false, "AVTransportURI", "string")
			.variable(false, "AVTransportURIMetaData", "string")
			.variable(false, "NextAVTransportURI", "string")
			.variable(false, "NextAVTransportURIMetaData", "string")
			.variable(false, "RelativeTimePosition", "string")
			.variable(false, "AbsoluteTimePosition", "string")
			.variable(false, "RelativeCounterPosition", "i4")
			.variable(false, "AbsoluteCounterPosition", "i4")
			.variable(false, "CurrentTransportActions", "string")
			.variable(true, "LastChange", "string")
			.variable(false, "A_ARG_TYPE_SeekMode", "string", "REL_TIME", "ABS_TIME", "ABS_COUNT",
					"REL_COUNT", "TRACK_NR")
			.variable(false, "A_ARG_TYPE_SeekTarget", "string")
			.variable(false, "A_ARG_TYPE_InstanceID", "ui4")
			.toString();

	private static final String RENDERING_CONTROL_SCPD = new SCPDBuilder()
			.action("SetMute", INSTANCE, CHANNEL, "in DesiredMute Mute")
			.action("GetMute", INSTANCE, CHANNEL, "out CurrentMute Mute")
			.action("SetVolume", INSTANCE, CHANNEL, "in DesiredVolume Volume")
			.action("GetVolume", INSTANCE, CHANNEL, "out CurrentVolume Volume")
			.variable(true, "LastChange", "string")
			.variable(false, "Mute", "boolean")
			.rangeVariable(false, "Volume", "ui2", 0, 100, 1)
			.variable(false, "A_ARG_TYPE_Channel", "string", "Master")
			.variable(false, "A_ARG_TYPE_InstanceID", "ui4")
			.toString();

	private final AVTransport avTransport;
	private final ConnectionManager connectionManager;

	public MediaRenderer() {
		try {
			loadDescription(SCPDBuilder.deviceDescription(DEVICE_TYPE, "Media Renderer",
					"Media Renderer", "uuid:" + UUID.randomUUID(),
					RENDERING_CONTROL_SERVICE_TYPE + " urn:upnp-org:serviceId:RenderingControl /MediaRenderer/RenderingControl",
					ConnectionManager.SERVICE_TYPE + " urn:upnp-org:serviceId:ConnectionManager /MediaRenderer/ConnectionManager",
					AVTransport.SERVICE_TYPE + " urn:upnp-org:serviceId:AVTransport /MediaRenderer/AVTransport"));
			getService(RENDERING_CONTROL_SERVICE_TYPE).loadSCPD(RENDERING_CONTROL_SCPD);
			getService(ConnectionManager.SERVICE_TYPE).loadSCPD(SCPDBuilder.connectionManagerSCPD());
			getService(AVTransport.SERVICE_TYPE).loadSCPD(AVTRANSPORT_SCPD);
		} catch (InvalidDescriptionException e) {
			throw new IllegalStateException(e);
		}
		avTransport = new AVTransport(this);
		connectionManager = new ConnectionManager();

		setStateValue(AVTransport.SERVICE_TYPE, "TransportState", "STOPPED");
		setStateValue(AVTransport.SERVICE_TYPE, "TransportStatus", "OK");
		setStateValue(AVTransport.SERVICE_TYPE, "TransportPlaySpeed", "1");
		setStateValue(AVTransport.SERVICE_TYPE, "CurrentPlayMode", "NORMAL");
		setStateValue(AVTransport.SERVICE_TYPE, "NumberOfTracks", "0");
		setStateValue(AVTransport.SERVICE_TYPE, "CurrentTrack", "0");
		setStateValue(RENDERING_CONTROL_SERVICE_TYPE, "Volume", "20");
		setStateValue(RENDERING_CONTROL_SERVICE_TYPE, "Mute", "0");
		setStateValue(ConnectionManager.SERVICE_TYPE, "SourceProtocolInfo", "");
		setStateValue(ConnectionManager.SERVICE_TYPE, "SinkProtocolInfo", "http-get:*:*:*");
		setStateValue(ConnectionManager.SERVICE_TYPE, "CurrentConnectionIDs", connectionManager.getConnectionIDs());

		setActionListener(new ActionListener() {
			@Override
			public boolean actionControlReceived(Action action) {
				return answerAction(action);
			}
		});
		setQueryListener(new QueryListener() {
			@Override
			public boolean queryControlReceived(StateVariable stateVar) {
				// The reply carries the variable's current value.
				return true;
			}
		});
	}

	public AVTransport getAVTransport() {
		return avTransport;
	}

	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/**
	 * Without a player only what the state variables hold can be answered.
	 */
	private boolean answerAction(Action action) {
		String name = action.getName();
		if ("GetProtocolInfo".equals(name)) {
			action.setArgumentValue("Source", getStateValue(ConnectionManager.SERVICE_TYPE, "SourceProtocolInfo"));
			action.setArgumentValue("Sink", getStateValue(ConnectionManager.SERVICE_TYPE, "SinkProtocolInfo"));
			return true;
		} else if ("GetCurrentConnectionIDs".equals(name)) {
			action.setArgumentValue("ConnectionIDs", connectionManager.getConnectionIDs());
			return true;
		} else if ("GetCurrentConnectionInfo".equals(name)) {
			ConnectionInfo info = connectionManager.getConnectionInfo(action.getArgumentIntegerValue("ConnectionID"));
			if (info == null) {
				action.setStatus(706, "Invalid connection reference");
				return false;
			}
			action.setArgumentValue("RcsID", info.getRcsID());
			action.setArgumentValue("AVTransportID", info.getAVTransportID());
			action.setArgumentValue("ProtocolInfo", info.getProtocolInfo());
			action.setArgumentValue("PeerConnectionManager", info.getPeerConnectionManager());
			action.setArgumentValue("PeerConnectionID", info.getPeerConnectionID());
			action.setArgumentValue("Direction", info.getDirection());
			action.setArgumentValue("Status", info.getStatus());
			return true;
		} else if ("GetTransportInfo".equals(name)) {
			action.setArgumentValue("CurrentTransportState", getStateValue(AVTransport.SERVICE_TYPE, "TransportState"));
			action.setArgumentValue("CurrentTransportStatus", getStateValue(AVTransport.SERVICE_TYPE, "TransportStatus"));
			action.setArgumentValue("CurrentSpeed", getStateValue(AVTransport.SERVICE_TYPE, "TransportPlaySpeed"));
			return true;
		} else if ("GetVolume".equals(name)) {
			action.setArgumentValue("CurrentVolume", getStateValue(RENDERING_CONTROL_SERVICE_TYPE, "Volume"));
			return true;
		} else if ("GetMute".equals(name)) {
			action.setArgumentValue("CurrentMute", getStateValue(RENDERING_CONTROL_SERVICE_TYPE, "Mute"));
			return true;
		}
		action.setStatus(UPnPStatus.ACTION_FAILED, "No player");
		return false;
	}

	private String getStateValue(String serviceType, String name) {
		Service service = getService(serviceType);
		StateVariable var = service != null ? service.getStateVariable(name) : null;
		return var != null ? var.getValue() : "";
	}

	private void setStateValue(String serviceType, String name, String value) {
		Service service = getService(serviceType);
		StateVariable var = service != null ? service.getStateVariable(name) : null;
		if (var != null) {
			var.setValue(value);
		}
	}
}
