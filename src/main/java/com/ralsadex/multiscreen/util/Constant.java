/*
 * Holds the shared constants of the remote-control side: two enums for touch actions and remote
 * key codes, the device and service type strings, string keys, two XML description documents,
 * three timing values and keys for media extra info. The XML constants are built at class
 * initialisation by concatenating other constants of this class, so those constants feed straight
 * into the description text.
 */
package com.ralsadex.multiscreen.util;

public class Constant {

	/**
	 * Each constant's ordinal() follows its position, so inserting or reordering members shifts
	 * every ordinal() or values() index that is derived from them.
	 */
	public static enum TREVENTACTION{
		TR_DOWN,TR_UP,TR_MOVE,TR_PRESS
	}
	
	/**
	 * The 44 key codes are ordered as written, so ordinals do not match digit values: TR_KEY_1 has
	 * ordinal 0 and TR_KEY_0 has ordinal 9, after TR_KEY_9.
	 */
	public static enum TRKEYCODE{
		TR_KEY_1,TR_KEY_2,TR_KEY_3,TR_KEY_4,TR_KEY_5,TR_KEY_6,TR_KEY_7,TR_KEY_8,TR_KEY_9,TR_KEY_0,
		TR_KEY_UP,TR_KEY_DOWN,TR_KEY_LEFT,TR_KEY_RIGHT,TR_KEY_OK,TR_KEY_BACK,TR_KEY_3D,
		TR_KEY_SUBMENU,TR_KEY_MAINMENU,TR_KEY_POWER,TR_KEY_VOL_UP,TR_KEY_VOL_DOWN,TR_KEY_MUTE,
		TR_KEY_EPG,TR_KEY_DISPLAY,TR_KEY_PLAYBACK,TR_KEY_CH_UP,TR_KEY_CH_DOWN,TR_KEY_SOURCE,
		TR_KEY_SCALE,TR_KEY_PICTURE,TR_KEY_FAVORITE,TR_KEY_SEARCH,TR_KEY_RED,TR_KEY_GREEN,
		TR_KEY_YELLOW,TR_KEY_BLUE,TR_KEY_BACKSPACE,TR_KEY_MOUSELEFT,TR_KEY_MOUSERIGHT,TR_KEY_INFOWINDOW,
		TR_KEY_VOICEINPUT,TR_KEY_VOICEREAD,TR_KEY_VOICESEARCH
	}
	
	/**
	 * This name is spliced into the friendlyName element of DEVICE_DESCRIPTION, so changing it
	 * changes the published description too.
	 */
	public static final String DEFAULTFREINDLYNAME = "TCL REMOTE SERVER";
	
	/**
	 * DEVICE_DESCRIPTION repeats this text literally in its deviceType element instead of
	 * concatenating it, so the two must be edited together to stay equal.
	 */
	public static final String	REMOTESERVER_TYPE = "urn:schemas-upnp-org:device:tclRemoteServer:1";
	
 	/**
 	 * Concatenated into the serviceType element of DEVICE_DESCRIPTION, so the description always
 	 * carries this exact value.
 	 */
 	public static final String	SERVICE_TYPE		= "urn:schemas-upnp-org:service:tclRemoteService:1";
 	
 	
 	public static final String APPLICATIONNAME = "applicationName";
 	public static final String DEVICEDESCRIPTIONID = "deviceDescriptionID";
 	
 	public static final String SENDCOMMAND = "sendCommand";
 	
 	public static final String SENDAPPLICATION = "sendApplication";
 	public static final String SENDTEXT = "sendText";

 	public static final String EVENTACTION = "eventAction";

 	public static final String SENDBINARYDATA = "sendBinaryData";

 	public static final String KEYACTION = "keyAction";
 	public static final String KEYCODE = "keyCode";
 	
 	public static final String SETEVENTMOVEACTION = "setEventMoveAction";
 	
 	/**
 	 * The values are the single letters x and y, not the constant names, so any lookup must use
 	 * these values.
 	 */
 	public static final String POSITIONX = "x";
 	public static final String POSITIONY = "y";

 	public static final String SETKEY = "setKey";
 	
 	public static final String INPUTTEXT = "inputText";
 	
 	
 	/**
 	 * Each fragment starts with a newline and ends in padding spaces placed after a closing tag,
 	 * so the extra whitespace falls between elements rather than inside element text.
 	 */
 	public static final String DEVICE_DESCRIPTION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>                                   "
+ "\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">                             " 
+ "\n \t<specVersion>                                                           " 
+ "\n \t\t<major>1</major>                                                    " 
+ "\n \t\t<minor>0</minor>                                                    " 
+ "\n \t</specVersion>                                                          " 
+ "\n \t<device>                                                                " 
+ "\n \t\t<deviceType>urn:schemas-upnp-org:device:tclRemoteServer:1</deviceType>                   "
+ "\n \t\t<friendlyName>"+DEFAULTFREINDLYNAME+"</friendlyName>            " 
+ "\n \t\t<manufacturer>tcl</manufacturer>                                    " 
+ "\n \t\t<manufacturerURL>http://www.vendor.example</manufacturerURL>       "
+ "\n \t\t<modelDescription>TCL UPnP RemoteServer Device</modelDescription>  " 
+ "\n \t\t<modelName>TV</modelName>                                           " 
+ "\n \t\t<modelNumber>1.0</modelNumber>                                      " 
+ "\n \t\t<modelURL>http://www.vendor.example</modelURL>                     "
+ "\n \t\t<serialNumber>1234567890</serialNumber>                             " 
+ "\n         <equipmentID>tcl_remote_server_001</equipmentID>                    "
+ "\n \t\t<UDN>uuid:1235d79d-8a57-438d-9726-d82de6e982a1</UDN>                " 
+ "\n \t\t<UPC>123456789012</UPC>                                             " 
+ "\n \t\t<iconList>                                                          " 
+ "\n \t\t\t<icon>                                                          " 
+ "\n \t\t\t\t<mimetype>image/gif</mimetype>                              " 
+ "\n \t\t\t\t<width>48</width>                                           " 
+ "\n \t\t\t\t<height>32</height>                                         " 
+ "\n \t\t\t\t<depth>8</depth>                                            " 
+ "\n \t\t\t\t<url>icon.gif</url>                                         " 
+ "\n \t\t\t</icon>                                                         " 
+ "\n \t\t</iconList>                                                         " 
+ "\n \t\t<serviceList>                                                       " 
+ "\n \t\t\t<service>                                                       " 
+ "\n \t\t\t\t<serviceType>"+SERVICE_TYPE+"</serviceType>                                                               "
+ "\n \t\t\t\t<serviceId>urn:upnp-org:serviceId:tclRemoteService</serviceId>"
+ "\n \t\t\t\t<SCPDURL>_urn:upnp-org:serviceId:tclRemoteService.xml</SCPDURL>           "
+ "\n \t\t\t\t<controlURL>_urn:upnp-org:serviceId:tclRemoteService_control</controlURL>          "
+ "\n \t\t\t\t<eventSubURL>_urn:upnp-org:serviceId:tclRemoteService_event</eventSubURL>       " 
+ "\n \t\t\t</service>                                                      " 
+ "\n \t\t</serviceList>                                                      " 
+ "\n \t</device>                                                               " 
+ "\n</root>";
 	
    /**
     * Holds only the specVersion block inside scpd, with no action list or state variable table.
     */
    public static final String SERVICE_DESCRIPTION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>         " 
 + "\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">  " 
 + "\n\t<specVersion>                                     " 
 + "\n\t\t<major>1</major>                              " 
 + "\n\t\t<minor>0</minor>                              " 
 + "\n\t</specVersion>                                    " 
 +"\n</scpd>";
   
 	/**
 	 * Plain long values; their unit is fixed by whatever scheduler reads them, not by this class.
 	 */
 	public static final long DefaultTimeTaskDelayTime = 1000; 
 	
 	public static final long DefaultTimeTaskPeriodTime = 1000; 
 	
 	
 	/**
 	 * Also a plain long, read the same way as the two task timings above.
 	 */
 	public static final long DefaultSamplingTime = 500; 
 	
 	
 	/**
 	 * Short generic keys; they must differ from every other key stored in the same container to
 	 * avoid overwriting it.
 	 */
 	public static final String FLAG = "flag";

	public static final String EXTRA = "extra";

	/**
	 * Every extra-info key shares one prefix, so the part after it must be distinct for each key.
	 */
	public static final String EXTRAINFO_REMOTEDEVICENAME = "tcl_extrainfo_remotedevicename";
	public static final String EXTRAINFO_REMOTEFILENAME = "tcl_extrainfo_remotefilename";

	public static final String EXTRAINFO_MEDIA_TITLE = "tcl_extrainfo_media_title";
	public static final String EXTRAINFO_MEDIA_DURATION = "tcl_extrainfo_media_duration";
	public static final String EXTRAINFO_MEDIA_SIZE = "tcl_extrainfo_media_size";
	public static final String EXTRAINFO_MEDIA_TYPE = "tcl_extrainfo_media_type";
	public static final String EXTRAINFO_MEDIA_CODEC = "tcl_extrainfo_media_codec";
	public static final String EXTRAINFO_MEDIA_BITRATE = "tcl_extrainfo_media_bitrate";
	/**
	 * The value ends in channels, so any lookup through this constant uses that spelling whatever
	 * the constant's own name.
	 */
	public static final String EXTRAINFO_MEDIA_CHANNELLS = "tcl_extrainfo_media_channels";
	public static final String EXTRAINFO_MEDIA_SAMPLERATE = "tcl_extrainfo_media_samplerate";
	public static final String EXTRAINFO_MEDIA_SOURCE = "tcl_extrainfo_media_source";
	public static final String EXTRAINFO_MEDIA_STYLE = "tcl_extrainfo_media_style";
	public static final String EXTRAINFO_MEDIA_COMMENT = "tcl_extrainfo_media_comment";
	public static final String EXTRAINFO_MEDIA_ARTIST = "tcl_extrainfo_media_artist";
	/**
	 * The value ends in albume, so readers and writers must both go through this constant to
	 * match.
	 */
	public static final String EXTRAINFO_MEDIA_ALBUME = "tcl_extrainfo_media_albume";
	public static final String EXTRAINFO_MEDIA_YEAR = "tcl_extrainfo_media_year";

	/**
	 * Transaction names are upper-case words, and String.equals is case-sensitive, so a received
	 * Play would not match PLAY.
	 */
	public static final String CURTRANSACTION_PLAY = "PLAY";
	public static final String CURTRANSACTION_STOP = "STOP";
	public static final String CURTRANSACTION_SEEK = "SEEK";
	public static final String CURTRANSACTION_PAUSE = "PAUSE";
	public static final String CURTRANSACTION_RECORD = "RECORD";
	public static final String CURTRANSACTION_PREVIOUS = "PREVIOUS";
	public static final String CURTRANSACTION_NEXT = "NEXT";
}
