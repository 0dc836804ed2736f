/*
 * Exposes the application's media player as a UPnP MediaRenderer device, built on the CyberLink
 * renderer classes. A single instance is created through getInstance, which builds the library
 * device, gives it a random "uuid:" device name and installs an action listener. That listener
 * answers AVTransport, RenderingControl and ConnectionManager actions by calling the
 * MediaPlayInterface callback, or by filling fixed default values. SetAVTransportURI stores the
 * URL and metadata that later Play, GetPositionInfo and GetMediaInfo reuse. Device state lives in
 * static fields, so getInstance must run before sentPlayStateEvent or any other member is used.
 */
package com.ralsadex.multiscreen.mediarenderer;

import com.ralsadex.multiscreen.devicemanager.DeviceMannagerInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.ServiceStateTable;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;
import org.cybergarage.upnp.std.av.renderer.ConnectionInfo;
import org.cybergarage.upnp.std.av.renderer.ConnectionManager;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MediaRenderer implements DeviceMannagerInterface {
	private static final int DEFAULT_CONNECTION_ID = 0;
	private static final String DEFAULT_RCSID = "0";
	private static final String DEFAULT_AVTRANSPORTID = "0";
	private static final String DEFAULT_RELCOUNT = "0";
	private static final String DEFAULT_TRACK = "1";
	private static final String DEFAULT_CURRENTSPEED = "1";
	private static final String DEFAULT_PEERCONNECTIONMANAGER = "";
	private static final String DEFAULT_CONNECTIONID = "0";
	private static final String DEFAULT_DIRECTION = "Output";
	private static final String DEFAULT_CONNECTIONSTATUS = "Unknown";
	private static final int DEFAULT_PLAY_SPEED = 1;

	/**
	 * Library device shared by every member, including the static sentPlayStateEvent; it is
	 * assigned only in the constructor.
	 */
	private static org.cybergarage.upnp.std.av.renderer.MediaRenderer mUPnPMediaRenderer = null;
	private static MediaRenderer mMediaRender = null;
	private static ConnectionManager mConnectionManager = null;
	private static String mProtocolInfo = null;
	private static final int MINIUM_PLAY_SPEED = 1;
	private static final int MAXIUM_PLAY_SPEED = 1;

	private static final String VIDEO_TYPE = "object.item.videoItem";
	private static final String AUDIO_TYPE = "object.item.audioItem";
	private static final String IMAGE_TYPE = "object.item.imageItem";
	private static final String TCLVOD_TYPE = "object.item.tclvodurl";
	/**
	 * Raw CurrentURIMetaData from the last SetAVTransportURI; it is kept as received and is not
	 * parsed again.
	 */
	private String mMetaData = null;

	/**
	 * URL from the last SetAVTransportURI; Play, GetPositionInfo and GetMediaInfo all read it, so
	 * it is null until a controller has set a URI.
	 */
	protected String mPlayUrl = null;
	protected MediaRenderer mMediaRenderer = null;
	protected MediaPlayInterface mMpi = null;

	/**
	 * Child elements of the last successfully parsed metadata item, keyed by element name such as
	 * "dc:title" or "upnp:class".
	 */
	private HashMap<String, String> mCurrentExtraInfo = null;

	/**
	 * Private so that getInstance controls creation; mMpi is set first because getProtocolInfo,
	 * called next, reads the player's supported types.
	 */
	private MediaRenderer (MediaPlayInterface mpi) {
		mMpi = mpi;
		mUPnPMediaRenderer = new org.cybergarage.upnp.std.av.renderer.MediaRenderer() ;
		mConnectionManager = mUPnPMediaRenderer.getConnectionManager();
		mProtocolInfo = getProtocolInfo();

		String udn = createUDN();

		// The name is read back after setUDN, and "uuid:" is prefixed only when the stored value
		// lacks it, so the device always advertises a "uuid:"-style name.
		if(udn != null){
			mUPnPMediaRenderer.setUDN(udn);
			String read_udn = mUPnPMediaRenderer.getUDN();
			if(read_udn != null){
				if(!read_udn.startsWith("uuid:")){
					mUPnPMediaRenderer.setUDN("uuid:" + udn);
				}
			}
		}

		// Each branch fills the action's output arguments; returning false reports a failed action
		// to the controller.
		mUPnPMediaRenderer.setActionListener(new ActionListener() {
			@Override
			public boolean actionControlReceived(Action action) {
				String actionName = action.getName() ;
				System.out.println("+++++++++++++== MediaRenderer ==+++++++++++ actionControlReceived | actionName = " + actionName);
				boolean bActionSuccess = false;
				// Without a player callback every action, including unknown ones, returns false.
				if(mMpi != null){
					// Only this branch catches exceptions, because setAVTransportURI throws when a
					// required argument is missing.
					if("SetAVTransportURI".equals(actionName)){
						try{
							setAVTransportURI(action);
							bActionSuccess = true;
						}catch(Exception e){
							e.printStackTrace();
							bActionSuccess = false;
						}

					}else if("GetMediaInfo".equals(actionName)){
						getMediaInfo(action);
						bActionSuccess = true;
					}else if("GetTransportInfo".equals(actionName)){
						updateTransportInfoResponse(action);
						bActionSuccess = true;
					}else if("GetPositionInfo".equals(actionName)){
						updatePositionInfoResponse(action);
						bActionSuccess = true;
					}else if("Play".equals(actionName)){
						bActionSuccess = play(action);
					}else if("Pause".equals(actionName)){
						mMpi.pause();
						bActionSuccess = true;
					}else if("Stop".equals(actionName)){
						mMpi.stop();
						bActionSuccess = true;
					}else if("Seek".equals(actionName)){
						seek(action);
						bActionSuccess = true;
					}else if("GetTransportSettings".equals(actionName)){
						updateTransportSettingsResponse(action);
						bActionSuccess = true;
					}else if("GetDeviceCapabilities".equals(actionName)){
						updateDeviceCapabilitiesResponse(action);
						bActionSuccess = true;
					}else if("GetCurrentTransportActions".equals(actionName)){
						action.setArgumentValue("InstanceID", DEFAULT_AVTRANSPORTID);
						action.setArgumentValue("Actions", mMpi.getCurrentTransportActions());
						bActionSuccess = true;
					}else if("SetMute".equals(actionName)){
						setMute(action);
						bActionSuccess = true;
					}else if("GetMute".equals(actionName)){
						getMute(action);
						bActionSuccess = true;
					}else if("SetVolume".equals(actionName)){
						setVolume(action);
						bActionSuccess = true;
					}else if("GetVolume".equals(actionName)){
						getVolume(action);
						bActionSuccess = true;
					}else if("GetProtocolInfo".equals(actionName)){
						updateProtocolInfoResponse(action);
						bActionSuccess = true;
					}else if("GetCurrentConnectionIDs".equals(actionName)){
						action.setArgumentValue("ConnectionIDs", DEFAULT_CONNECTIONID);
						bActionSuccess = true;
					}else if("GetCurrentConnectionInfo".equals(actionName)){
						updateCurrentConnectionInfoResponse(action);
						bActionSuccess = true;
					}

				}
				return bActionSuccess ;
			}
		}) ;
	}

	/**
	 * Later calls return the existing instance and ignore their argument; use
	 * setMediaPlayerCallBack to swap the player afterwards.
	 */
	public static MediaRenderer getInstance(MediaPlayInterface mpi){
		if(mMediaRender == null){
			mMediaRender = new MediaRenderer(mpi);
		}

		return mMediaRender;
	}
	
	synchronized public void setEquipmentID(String equipmentID)
	{
		mUPnPMediaRenderer.getDeviceNode().setNode("equipmentID", equipmentID);
	}
	
	synchronized public String getEquipmentID()
	{
		return mUPnPMediaRenderer.getDeviceNode().getNodeValue("equipmentID");
	}
	
	synchronized public void setDeviceDescriptionID( String descriptionID ) {
		mUPnPMediaRenderer.getDeviceNode().setNode( "deviceDescriptionID", descriptionID );
	}
	
	/**
	 * Adds or overwrites any named child element of the device description node, the general form
	 * of the two ID setters.
	 */
	synchronized public void setDeviceDescriptionInfo(String name, String value){
		mUPnPMediaRenderer.getDeviceNode().setNode(name, value);
	}
	
	synchronized public String getDeviceDescriptionID(){
		return mUPnPMediaRenderer.getDeviceNode().getNodeValue("deviceDescriptionID");
	}
	
	/**
	 * A null name is rejected and leaves the current friendly name unchanged.
	 */
	synchronized public boolean setRenderName(String name){
		boolean bSetSuccess = false;
		if(name != null){
			mUPnPMediaRenderer.setFriendlyName(name);
			bSetSuccess = true;
		}
		return bSetSuccess;
	}

	/**
	 * Returns false when already running or when no player callback is set, without touching the
	 * device.
	 */
	synchronized public boolean startServer(){
		if(!isRunning() && mMpi != null){
			return mUPnPMediaRenderer.start();
		}
		return false;
	}

	/**
	 * Returns false when the device is not running, so a repeated stop is a no-op.
	 */
	synchronized public boolean stopServer(){
		if(isRunning()){
			return mUPnPMediaRenderer.stop();
		}
		return false;
	}

	public boolean isRunning(){
		return mUPnPMediaRenderer.isRunning();
	}

	public void setMediaPlayerCallBack(MediaPlayInterface mpi){
		mMpi = mpi;
	}

	/**
	 * Finds the TransportState variable of the AVTransport service and stores the enum's name in
	 * it; a null state changes nothing.
	 */
	synchronized public static void sentPlayStateEvent(MediaPlayInterface.PLAY_STATE state){
		Service service = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
		ServiceStateTable stateTable = service.getServiceStateTable();
		StateVariable stateVar;
		if(state != null){
			for (int i = 0; i < stateTable.size(); i++) {
				stateVar = stateTable.getStateVariable(i);
				if (stateVar.getName().equals("TransportState")) {
					stateVar.setValue(state.toString());
				}
			}
		}

	}
        private String createUDN(){
		UUID uuid = UUID.randomUUID();
		if(uuid != null){
			return uuid.toString();
		}
                return null;
	}

	/**
	 * Speed is forced into the range MINIUM_PLAY_SPEED to MAXIUM_PLAY_SPEED, both 1, so a request
	 * with Speed 2 or 0 plays at speed 1.
	 */
	private boolean play(Action action){
		int speed = action.getArgument("Speed").getIntegerValue();
		if(speed < MINIUM_PLAY_SPEED || speed > MAXIUM_PLAY_SPEED){
			speed = DEFAULT_PLAY_SPEED;
		}
		// Play after Pause resumes where playback stopped; otherwise the media starts at 0.
		int startPosition = mMpi.getPlayState() == MediaPlayInterface.PLAY_STATE.PAUSED_PLAYBACK
				? (int) mMpi.getCurPlayPosition() : 0;
		mMpi.play(mPlayUrl, startPosition);
		return true;
	}

	/**
	 * Maps the item's upnp:class to a player media type by prefix, so
	 * "object.item.videoItem.movie" gives MEDIA_TYPE_VIDEO; a missing or unrecognised class gives
	 * MEDIA_TYPE_UNKNOW.
	 */
	private String getMediaType(String metadata){
		String media_type = getMediaTypeFromMetaData(metadata);
		if(media_type != null){
			if(media_type.startsWith(AUDIO_TYPE)){
				return MediaPlayInterface.MEDIA_TYPE_AUDIO;
			} else if(media_type.startsWith(VIDEO_TYPE)){
				return MediaPlayInterface.MEDIA_TYPE_VIDEO;
			} else if(media_type.startsWith(IMAGE_TYPE)){
				return MediaPlayInterface.MEDIA_TYPE_IMAGE;
			} else if(media_type.startsWith(TCLVOD_TYPE)){
				return MediaPlayInterface.MEDIA_TYPE_TCLVOD;
			} else {
				return MediaPlayInterface.MEDIA_TYPE_UNKNOW;
			}
		} else {
			return MediaPlayInterface.MEDIA_TYPE_UNKNOW;
		}

	}

	/**
	 * Parses DIDL-Lite style metadata as UTF-8 and returns the text of the last upnp:class found
	 * among the children of every "item" element.
	 */
	private String getMediaTypeFromMetaData(String metadata){
		DocumentBuilderFactory dfactory= DocumentBuilderFactory.newInstance();
		// Metadata comes from remote controllers; keep external entities from being resolved.
		try {
			dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// The parser does not support these features.
		}
		// The collected map replaces mCurrentExtraInfo only after a successful parse, so any
		// failure keeps the previous item's entries.
		String objectClass = null;
		HashMap<String, String> extraInfo = new HashMap<String, String>();

		// Null metadata returns before parsing and leaves mCurrentExtraInfo as it was.
		if(metadata == null){
			return null;
		}
		// Encoded by UTF-8.
		try {  
			DocumentBuilder  documentBuilder= dfactory.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(metadata.getBytes("UTF-8"));  
			Document doc = documentBuilder.parse(is);

			if(doc == null){
				return null;
			}

			NodeList containers = null;

			containers = doc.getElementsByTagName("item");

			if(containers != null){
				for (int i = 0; i < containers.getLength(); i++){
					Node container = containers.item(i);
					if(container == null){
						return null;
					} else {
						NodeList childNodes = container.getChildNodes();
						// Whitespace text nodes between elements have no first child, so they go
						// to the else branch and are only logged.
						for (int j = 0; j < childNodes.getLength(); j++){
							Node childNode = childNodes.item(j);
							Node child = childNode.getFirstChild();
							if(child != null){
								String key = childNode.getNodeName();
								String value = child.getNodeValue();
								// Keys are element names, so a repeated element, or the same
								// element in a later item, overwrites the earlier value.
								extraInfo.put(key, value);
							} else {
								System.out.println("childNode.getFirstChild().getNodeValue == null");
							}

							if (childNode.getNodeName().equals("upnp:class")){
								objectClass = childNode.getFirstChild().getNodeValue();
							}
						}
					}
				}

				// Runs even when no "item" element exists, leaving an empty map and a null class.
				mCurrentExtraInfo = extraInfo;

				return objectClass;
			} else {
				return null;
			}

		} catch (ParserConfigurationException e) {  
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {  
			e.printStackTrace();  
		} catch (SAXException e) {  
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		// Reached after any parse or encoding error, so the caller sees the same result as for
		// absent metadata.
		return null;
	}

	/**
	 * The metadata is parsed before preparePlay, so getCurrentExtraInfo already holds the new item
	 * when the player is told the URI. A missing argument throws, and the listener turns
	 * that into a failed action.
	 */
	private void setAVTransportURI(Action action){
		// getValue gives the raw URI string; it is stored before the other arguments are read, so
		// a later missing argument still leaves the new URL in mPlayUrl.
		mPlayUrl = action.getArgument("CurrentURI").getValue();
		AVTransportInfo avTransInfo = new AVTransportInfo();
		avTransInfo.setInstanceID(action.getArgument("InstanceID").getIntegerValue());
		avTransInfo.setURI(mPlayUrl);

		System.out.println("-------------------CURRENTURIMETADATA B--------------------");
		mMetaData = action.getArgument("CurrentURIMetaData").getValue();
		System.out.println(mMetaData);
		System.out.println("-------------------CURRENTURIMETADATA E--------------------");

		String media_type = getMediaType(mMetaData);
		avTransInfo.setURIMetaData(mMetaData);
		// Stores URI and metadata in the library's AVTransport so its own state reflects the
		// current item.
		mUPnPMediaRenderer.getAVTransport().setCurrentAvTransInfo(avTransInfo);
		mMpi.preparePlay(mPlayUrl);
	}

	/**
	 * A player that reports no state or status is shown as STOPPED and OK instead of sending null
	 * to the controller.
	 */
	private void updateTransportInfoResponse(Action action){
		MediaPlayInterface.PLAY_STATE state = mMpi.getPlayState();
		MediaPlayInterface.PLAY_STATUS status = mMpi.getPlayStatus();
		if(state == null){
			state = MediaPlayInterface.PLAY_STATE.STOPPED;
		}

		if(status == null){
			status = MediaPlayInterface.PLAY_STATUS.OK;
		}
		action.setArgumentValue("CurrentTransportState", state.toString());
		action.setArgumentValue("CurrentTransportStatus", status.toString());
		action.setArgumentValue("CurrentSpeed", DEFAULT_CURRENTSPEED);
	}

	/**
	 * Durations and positions from the player are milliseconds; the time fields are formatted by
	 * transLongtoStringTime, the count fields as plain numbers.
	 */
	private void updatePositionInfoResponse(Action action){
		action.setArgumentValue("TrackDuration", transLongtoStringTime(mMpi.getMediaDuration()));
		action.setArgumentValue("RelTime", transLongtoStringTime(mMpi.getCurPlayPosition()));
		action.setArgumentValue("Track", DEFAULT_TRACK);
		action.setArgumentValue("TrackURI", mPlayUrl);
		action.setArgumentValue("RelCount", Long.toString(mMpi.getMediaDuration()));
		action.setArgumentValue("AbsTime", transLongtoStringTime(mMpi.getMediaDuration()));
		action.setArgumentValue("AbsCount", Long.toString(mMpi.getMediaDuration()));
		action.setArgumentValue("TrackMetaData", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
	}

	// Formats milliseconds as HH:mm:ss in GMT.
	private String transLongtoStringTime(long time){
		// A new formatter is built on every call because SimpleDateFormat instances are not
		// thread-safe to share.
		SimpleDateFormat sp = new SimpleDateFormat(MediaPlayInterface.DEFAULT_TIME_FORMAT);
		// Fixing the time zone makes the millisecond value read as a time of day from midnight,
		// not as local wall-clock time.
		sp.setTimeZone(TimeZone.getTimeZone(MediaPlayInterface.DEFAULT_TIME_ZONE));
		Date date = new Date();
		date.setTime(time);
		return sp.format(date);
	}

	// Parses HH:mm:ss in GMT into milliseconds; 0 when unparsable.
	private long transStringTimetoLong(String stime){
		SimpleDateFormat sp = new SimpleDateFormat(MediaPlayInterface.DEFAULT_TIME_FORMAT);
		sp.setTimeZone(TimeZone.getTimeZone(MediaPlayInterface.DEFAULT_TIME_ZONE));
		Date date = null;
		try {
			date = sp.parse(stime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// When parsing fails the result is 0, so an unreadable Seek target sends the player to the
		// start.
		if(date != null){
			return date.getTime();
		}

		return 0;
	}

	private void updateTransportSettingsResponse(Action action){
		action.setArgumentValue("PlayMode", "NORMAL");
		action.setArgumentValue("RecQualityMode", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
	}

	private void updateDeviceCapabilitiesResponse(Action action){
		action.setArgumentValue("PlayMedia", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
		action.setArgumentValue("RecMedia", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
		action.setArgumentValue("RecQualityModes", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
	}

	private void setMute(Action action){
		String mute = action.getArgumentValue("DesiredMute");
		if(mute != null){
			// "1" and "0" or "true" and "false" in any case are accepted; any other value is
			// ignored without changing the mute state.
			if(mute.equals("1") || mute.toLowerCase().equals("true")){
				mMpi.setMute(true);
			} else if(mute.equals("0") || mute.toLowerCase().equals("false")){
				mMpi.setMute(false);
			}
		}
	}

	private void getMediaInfo(Action action){
		action.setArgumentValue("NrTracks", DEFAULT_TRACK);
		action.setArgumentValue("MediaDuration", transLongtoStringTime(mMpi.getMediaDuration()));
		action.setArgumentValue("CurrentURI", mPlayUrl);
		action.setArgumentValue("CurrentURIMetaData", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
		action.setArgumentValue("NextURI", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
		action.setArgumentValue("NextURIMetaData", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
		action.setArgumentValue("PlayMedium", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
		action.setArgumentValue("RecordMedium", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
		action.setArgumentValue("WriteStatus", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
	}

	private void seek(Action action){
		// A missing Target argument skips the seek entirely, whereas an unparsable one seeks to 0.
		String stime = action.getArgumentValue("Target");
		if(stime != null){
			long time = transStringTimetoLong(stime);
			mMpi.seek(time);
		}
	}

	private boolean getMute(Action action){
		boolean mute = mMpi.getMute();
		// The mute flag is sent as 1 or 0, the numeric form of the UPnP boolean.
		action.setArgumentValue("CurrentMute", mute?1:0);
		return mute;
	}

	private void setVolume(Action action){
		// An out-of-range request is not clamped; it is replaced by PLAY_VOLUME_DEFAULT_VALUE
		// before reaching the player.
		int iVolume = action.getArgumentIntegerValue("DesiredVolume");
		if(!isValidVolumeValue(iVolume))
			iVolume = MediaPlayInterface.PLAY_VOLUME_DEFAULT_VALUE;
		mMpi.setVolume(iVolume);
	}

	private int getVolume(Action action){
		// The player's value is checked as well, so the controller only ever sees a volume within
		// the min to max range.
		int iVolume = mMpi.getVolume();
		if(!isValidVolumeValue(iVolume))
			iVolume = MediaPlayInterface.PLAY_VOLUME_DEFAULT_VALUE;
		action.setArgumentValue("CurrentVolume", iVolume);
		return iVolume;
	}

	/**
	 * Both bounds are inclusive.
	 */
	private boolean isValidVolumeValue(int val){
		return val >= MediaPlayInterface.PLAY_VOLUME_MIN_VALUE
		&& val <= MediaPlayInterface.PLAY_VOLUME_MAX_VALUE;
	}

	/**
	 * Source is empty because the device only consumes media; Sink lists what the player accepts.
	 */
	private void updateProtocolInfoResponse(Action action){
		action.setArgumentValue("Source", "");
		action.setArgumentValue("Sink", mProtocolInfo);
	}

	/**
	 * Builds one HTTP-GET entry per MIME type, so ["video/mp4", "audio/mpeg"] gives
	 * "http-get:*:video/mp4:*,http-get:*:audio/mpeg:*"; a null or empty list gives "". It is
	 * computed once in the constructor, so types added later are not advertised.
	 */
	private String getProtocolInfo(){
		List<String> mimeType = mMpi.getSupportedMediaType();
		String protocol_info = "";

		if(mimeType != null){
			for(int i = 0; i < mimeType.size(); i++){
				protocol_info += "http-get:*:" + mimeType.get(i) + ":*" + (mimeType.size() - 1 == i? "" : ",");
			}

			return protocol_info;
		} else {
			return protocol_info;
		}
	}

	private void updateCurrentConnectionInfoResponse(Action action){
		// Zero and negative IDs all resolve to connection 0.
		int connection_id = action.getArgumentIntegerValue("ConnectionID");
		if(connection_id <= 0){
			connection_id = DEFAULT_CONNECTION_ID;
		}

		// When the library has no entry for the ID, each field below falls back to its DEFAULT_
		// constant.
		ConnectionInfo connection_info = mConnectionManager.getConnectionInfo(connection_id);

		action.setArgumentValue("RcsID",
				connection_info != null? Integer.toString(connection_info.getRcsID()) : DEFAULT_RCSID);

		action.setArgumentValue("AVTransportID",
				connection_info != null? Integer.toString(connection_info.getAVTransportID()) : DEFAULT_AVTRANSPORTID);

		// ProtocolInfo always reports this renderer's sink list, not the stored connection's
		// value.
		action.setArgumentValue("ProtocolInfo",
				mProtocolInfo);

		action.setArgumentValue("PeerConnectionManager",
				connection_info != null? connection_info.getPeerConnectionManager() : DEFAULT_PEERCONNECTIONMANAGER);

		action.setArgumentValue("PeerConnectionID",
				connection_info != null? Integer.toString(connection_info.getPeerConnectionID()) : DEFAULT_CONNECTIONID);

		action.setArgumentValue("Direction",
				connection_info != null? connection_info.getDirection() : DEFAULT_DIRECTION);

		action.setArgumentValue("Status",
				connection_info != null? connection_info.getStatus() : DEFAULT_CONNECTIONSTATUS);
	}

	@Override
	public Device getDevice() {
		return mUPnPMediaRenderer;
	}
	
	/**
	 * Returns the map object itself, which is replaced by a new map on each successful metadata
	 * parse; it is null until the first one.
	 */
	public HashMap<String, String> getCurrentExtraInfo(){
		return mCurrentExtraInfo;
	}
}
