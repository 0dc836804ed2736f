/*
 * Announces this host as a UPnP device and runs a TCP command server whose connections
 * RemoteCommandHandler serves. Each accepted command string is appended to a static queue. One
 * background thread takes the strings in order, parses each as XML with SAX and turns an element's
 * attributes into a call on the registered RemoteControlledListener. getInstance builds the
 * device, server, queue and thread once. start() must then be called before commands are queued,
 * because the handler closes connections while mStarted is false; stop() withdraws both the device
 * and the server.
 */
package com.ralsadex.multiscreen.controlledserver;

import com.ralsadex.multiscreen.devicemanager.DeviceMannagerInterface;
import android.util.Base64;
import com.ralsadex.multiscreen.util.Constant;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.BoundSSDP;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.xml.Node;
import org.quickserver.net.server.DataMode;
import org.quickserver.net.server.DataType;
import org.quickserver.net.server.QuickServer;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All working state is static, so the handler, the worker thread and the parser reach it without
 * holding a reference to the instance.
 */
public class RemoteControlledServer implements
		DeviceMannagerInterface {

	private static RemoteControlledServer mRemoteControlledServer;
	/**
	 * Set once by the constructor; it receives every dispatched command and the disconnect
	 * notification.
	 */
	private static RemoteControlledListener mRemoteControlledListener;

	private static Device mDevice;

	/**
	 * Built with the handler class name, so RemoteCommandHandler serves its connections; it is
	 * configured and started only in start().
	 */
	private static QuickServer myServer;

	/**
	 * Class name of the handler for client commands
	 */
	private String mCommandHandlerClass = "com.ralsadex.multiscreen.controlledserver.RemoteCommandHandler";
	private String mServerName = "TCLSocketServer";

	/**
	 * a global memory message queue
	 */
	private static LinkedList<String> msgList;
	/**
	 * thread handler message
	 */
	private static Thread mThread;

	/**
	 * Values parsed from the received commands
	 */
	private static String mName, mEventAction, mKeyCode, mText, mApplicationName, mExtra, mData, mFileName, mCommandName, mCommandValue;
	/**
	 * These and the string fields above keep their values from one element to the next, so an
	 * attribute a message leaves out reuses the last value seen.
	 */
	private static int mX, mY;
	private static boolean mFlag;

	/**
	 * Singleton pattern for direct reference to core logic packaging class
	 * 
	 * @param listen
	 *            Event receive listen
	 * @return core logic packaging class
	 */
	public static RemoteControlledServer getInstance(
			RemoteControlledListener listen) {
		// Only the first call constructs; its listener is kept, and the argument of every later
		// call is ignored.
		if (mRemoteControlledServer == null) {
			mRemoteControlledServer = new RemoteControlledServer(listen);
		}
		return mRemoteControlledServer;
	}

	/**
	 * Load description file
	 * 
	 * @param listen
	 */
	private RemoteControlledServer(RemoteControlledListener listen) {
		// Created before the thread starts, because the thread synchronizes on it as soon as it
		// runs.
		msgList = new LinkedList<String>();
		mRemoteControlledListener = listen;

		mDevice = new BoundSSDP.BoundDevice(); // announces on the chosen interface
		
		myServer = new QuickServer(mCommandHandlerClass);

		// The worker starts here rather than in start(), and simply waits until the first command
		// is queued.
		mThread = new Thread(new MessageProcessThread());
		mThread.start();

		// UPnP device description with one service; the UDN and friendlyName given here are
		// replaced after loading.
		String descriptionStr = "";
		descriptionStr += "<?xml version=\"1.0\" encoding=\"utf-8\"?>                                   \n";
		descriptionStr += "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">                             \n";
		descriptionStr += " \t<specVersion>                                                           \n";
		descriptionStr += " \t\t<major>1</major>                                                    \n";
		descriptionStr += " \t\t<minor>0</minor>                                                    \n";
		descriptionStr += " \t</specVersion>                                                          \n";
		descriptionStr += " \t<device>                                                                \n";
		descriptionStr += " \t\t<deviceType>urn:schemas-upnp-org:device:tclRemoteServer:1</deviceType>                   \n";
		descriptionStr += " \t\t<friendlyName>TCL REMOTE SERVER</friendlyName>            \n";
		descriptionStr += " \t\t<manufacturer>tcl</manufacturer>                                    \n";
		descriptionStr += " \t\t<manufacturerURL>http://www.vendor.example</manufacturerURL>       \n";
		descriptionStr += " \t\t<modelDescription>TCL UPnP RemoteServer Device</modelDescription>  \n";
		descriptionStr += " \t\t<modelName>TV</modelName>                                           \n";
		descriptionStr += " \t\t<modelNumber>1.0</modelNumber>                                      \n";
		descriptionStr += " \t\t<modelURL>http://www.vendor.example</modelURL>                     \n";
		descriptionStr += " \t\t<serialNumber>1234567890</serialNumber>                             \n";
		descriptionStr += "         <equipmentID>tcl_remote_server_001</equipmentID>                    \n";
		descriptionStr += " \t\t<UDN>uuid:1235d79d-8a57-438d-9726-d82de6e982a1</UDN>                \n";
		descriptionStr += " \t\t<UPC>123456789012</UPC>                                             \n";
		descriptionStr += " \t\t<iconList>                                                          \n";
		descriptionStr += " \t\t\t<icon>                                                          \n";
		descriptionStr += " \t\t\t\t<mimetype>image/gif</mimetype>                              \n";
		descriptionStr += " \t\t\t\t<width>48</width>                                           \n";
		descriptionStr += " \t\t\t\t<height>32</height>                                         \n";
		descriptionStr += " \t\t\t\t<depth>8</depth>                                            \n";
		descriptionStr += " \t\t\t\t<url>icon.gif</url>                                         \n";
		descriptionStr += " \t\t\t</icon>                                                         \n";
		descriptionStr += " \t\t</iconList>                                                         \n";
		descriptionStr += " \t\t<serviceList>                                                       \n";
		descriptionStr += " \t\t\t<service>                                                       \n";
		descriptionStr += " \t\t\t\t<serviceType>urn:schemas-upnp-org:service:tclRemoteService:1</serviceType>                                                               \n";
		descriptionStr += " \t\t\t\t<serviceId>urn:upnp-org:serviceId:tclRemoteService</serviceId>\n";
		descriptionStr += " \t\t\t\t<SCPDURL>_urn:upnp-org:serviceId:tclRemoteService.xml</SCPDURL>           \n";
		descriptionStr += " \t\t\t\t<controlURL>_urn:upnp-org:serviceId:tclRemoteService_control</controlURL>          \n";
		descriptionStr += " \t\t\t\t<eventSubURL>_urn:upnp-org:serviceId:tclRemoteService_event</eventSubURL>       \n";
		descriptionStr += " \t\t\t</service>                                                      \n";
		descriptionStr += " \t\t</serviceList>                                                      \n";
		descriptionStr += " \t</device>                                                               \n";
		descriptionStr += "</root>";

		try {
			mDevice.loadDescription(descriptionStr);
		} catch (InvalidDescriptionException e2) {
			// A bad description is only printed, and construction goes on with whatever the device
			// holds.
			e2.printStackTrace();
		}

		// Minimal service description holding only the spec version, with no actions or state
		// variables.
		String serviceSCPDStr = "";
		serviceSCPDStr += "<?xml version=\"1.0\" encoding=\"utf-8\"?>         \n";
		serviceSCPDStr += "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">  \n";
		serviceSCPDStr += "\t<specVersion>                                     \n";
		serviceSCPDStr += "\t\t<major>1</major>                              \n";
		serviceSCPDStr += "\t\t<minor>0</minor>                              \n";
		serviceSCPDStr += "\t</specVersion>                                    \n";
		serviceSCPDStr += "</scpd>";

		// Found by type, so Constant.SERVICE_TYPE has to equal the serviceType declared in the
		// description above.
		Service ser = mDevice
				.getService(Constant.SERVICE_TYPE);

		try {
			ser.loadSCPD(serviceSCPDStr);
		} catch (InvalidDescriptionException e1) {
			e1.printStackTrace();
		}

		// A fresh random UDN each time the singleton is built, replacing the fixed one in the
		// description, so every run announces a new identity.
		String udn = "uuid:" + UUID.randomUUID();
		mDevice.setFriendlyName(Constant.DEFAULTFREINDLYNAME);
		mDevice.setUDN(udn);
		// IPv4 addresses of every interface, unless HostInterface.setInterface chose one (which
		// getInetAddress ignores); then the device binds to that interface as any other.
		if (HostInterface.getInterface() == null || HostInterface.getInterface().length() == 0) {
		mDevice.setSSDPBindAddress(HostInterface.getInetAddress(
				HostInterface.IPV4_BITMASK, null));
		mDevice.setHTTPBindAddress(HostInterface.getInetAddress(
				HostInterface.IPV4_BITMASK, null));
		}
	}

	/**
	 * Read incoming commands to the queue
	 * @param cmd
	 */
	protected static void queueCommand(String cmd) {
		// Queue the command and wake up the MessageProcessThread if it is waiting. Both happen
		// under the queue's lock, so a command can not arrive between its check and its wait.
		synchronized (msgList) {
			msgList.addLast(cmd);
			msgList.notify();
		}
	}

	/**
	 * Used by RemoteCommandHandler to report a lost connection.
	 */
	protected static RemoteControlledListener getRemoteControlledListener() {
		return mRemoteControlledListener;
	}

	/**
	 * Set the device ID
	 * 
	 * @param equipmentID
	 */
	public void setEquipmentID(String equipmentID) {
		// Writes the equipmentID child of the device node, which starts with the value set in the
		// description.
		Node node = mDevice.getDeviceNode();
		node.setNode("equipmentID", equipmentID);
	}

	/**
	 * Get device ID
	 */
	public String getEquipmentID() {
		Node node = mDevice.getDeviceNode();
		return node.getNodeValue("equipmentID");
	}

	/**
	 * Read by the handler for every command: while it is false, a connection that sends anything
	 * is closed.
	 */
	protected static boolean mStarted;
	/**
	 * Start the control services, allow incoming control instructions
	 */
	public synchronized void start() {
		// Set before the state check, so calling start() while the server runs only re-enables
		// command handling.
		mStarted = true;
		if (myServer.getServiceState() != QuickServer.RUNNING) {
			// Controllers must connect to this fixed TCP port.
			myServer.setPort(4123);
			myServer.setName(mServerName);
			myServer.getBasicConfig().getAdvancedSettings().setCharset("UTF-8");
			try {
				// Defaults for new connections; gotConnected also sets the same byte-in and
				// string-out modes on each client.
				myServer.setDefaultDataMode(DataMode.BYTE, DataType.IN);
				myServer.setDefaultDataMode(DataMode.STRING, DataType.OUT);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// The device is started only after the socket service, so it is announced once
			// commands can be received.
			myServer.startService();
			mDevice.start();
		}
	}

	/**
	 * Shutdown the control service, refused to connect to the controller
	 */
	public void stop() {
		// Cleared first so the handler stops queueing before the device and server shut down; a
		// later start() finds the server not running and starts both again.
		mStarted = false;
		mDevice.stop();
		myServer.stopService();
	}

	/**
	 * Thread processing the received message
	 * 
	 */
	private class MessageProcessThread implements Runnable {
		@Override
		public void run() {
			// Runs for the life of the process; there is no exit from this loop.
			while (true) {
				String xmlString;
				synchronized (msgList) {
					// A loop rather than an if, so a wakeup or interrupt with the queue still
					// empty goes back to waiting.
					while (msgList.size() <= 0) {
						try {
							msgList.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					xmlString = msgList.removeFirst();
				}
				// Parsing happens outside the lock, so a slow listener call never blocks
				// queueCommand on the connection threads.
				InputSource is = new InputSource(new StringReader(xmlString));
				// A new factory and parser for each message; nothing carries over between messages
				// except the static fields.
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try {
					SAXParser saxParser = spf.newSAXParser();
					saxParser.parse(is, new ParseXML());
				} catch (Exception e) {
					// Any failure for one message, such as malformed XML, a non-numeric x or y, or
					// an unknown enum name, is printed, and the loop goes on to the next message.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Parsing the received XML
	 * 
	 */
	private class ParseXML extends DefaultHandler {
		private String sName;
		private String sValue;

		// External entities in received commands are never loaded
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Only elements that carry attributes are read and dispatched, and each such element
			// causes its own dispatch, so nested elements with attributes each call the listener.
			if (attributes != null && attributes.getLength() != 0) {
				for (int i = 0; i < attributes.getLength(); i++) {
					sName = attributes.getQName(i);
					sValue = attributes.getValue(i);
					// Attribute names match case-insensitively, and unknown names are ignored.
					if (sName.equalsIgnoreCase("name")) {
						mName = sValue;
					} else if (sName.equalsIgnoreCase("eventAction")) {
						mEventAction = sValue;
					} else if (sName.equalsIgnoreCase("keyCode")) {
						mKeyCode = sValue;
					} else if (sName.equalsIgnoreCase("x")) {
						// x and y must be decimal integers; otherwise parseInt throws, this
						// element is not dispatched and the rest of the message is dropped.
						mX = Integer.parseInt(sValue);
					} else if (sName.equalsIgnoreCase("y")) {
						mY = Integer.parseInt(sValue);
					} else if (sName.equalsIgnoreCase("text")) {
						mText = sValue;
					} else if (sName.equalsIgnoreCase("applicationName")) {
						mApplicationName = sValue;
					} else if (sName.equalsIgnoreCase("extra")) {
						mExtra = sValue;
					} else if (sName.equalsIgnoreCase("flag")) {
						// Example: flag="1" or flag="TRUE" gives true; flag="yes" or flag="0"
						// gives false.
						mFlag = sValue.equals("1") || Boolean.parseBoolean(sValue);
					} else if (sName.equalsIgnoreCase("data")) {
						mData = sValue;
					} else if (sName.equalsIgnoreCase("fileName")) {
						mFileName = sValue;
					} else if (sName.equalsIgnoreCase("commandName")) {
						mCommandName = sValue;
					} else if (sName.equalsIgnoreCase("commandValue")) {
						mCommandValue = sValue;
					}
				}
				// Dispatch by name, compared case-insensitively. Example: <cmd name="sendText"
				// text="hi"/> calls onTextInputAction("hi"), and a name matching no branch
				// dispatches nothing. The listener's return values are ignored.
				if (mName.equalsIgnoreCase("setKey")) {
					// valueOf needs the exact enum constant name, case included.
					mRemoteControlledListener.onKeyAction(Constant.TREVENTACTION.valueOf(mEventAction),
									Constant.TRKEYCODE.valueOf(mKeyCode));
				} else if (mName.equalsIgnoreCase("setEventMoveAction")) {
					mRemoteControlledListener.onTouchAction(
							Constant.TREVENTACTION.valueOf(mEventAction), mX, mY);
				} else if (mName.equalsIgnoreCase("sendText")) {
					mRemoteControlledListener.onTextInputAction(mText);
				} else if (mName.equalsIgnoreCase("sendApplication")) {
					mRemoteControlledListener.onApplicationRequest(mApplicationName,
							mExtra, mFlag);
				} else if (mName.equalsIgnoreCase("sendBinaryData")) {
					// The data attribute is Base64 text, decoded with NO_WRAP into the bytes
					// handed to the listener.
					mRemoteControlledListener.onSendBinaryData(Base64.decode(mData, Base64.NO_WRAP),
							mFileName, mExtra);
				} else if (mName.equalsIgnoreCase("sendCommand")) {
					mRemoteControlledListener.onSendCommand(mCommandName,
							mCommandValue, mExtra);
				}
			}
		}
	}

	/**
	 * Returns the shared static device that start() and stop() turn on and off.
	 */
	@Override
	public Device getDevice() {
		return mDevice;
	}
}
