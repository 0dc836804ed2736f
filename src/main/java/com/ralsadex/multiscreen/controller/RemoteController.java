/*
 * A process-wide single object sends remote-control input to one chosen UPnP device: keys, touch
 * events, text, application requests, binary data and commands. With the private protocol flag on,
 * the default, each input becomes one XML message sent through a ControlConnection to the device's
 * SSDP address on port 4123; otherwise it becomes a UPnP action on the device. Callers get the
 * instance, pick a device with enterRemoteServer, then send input. Key events can be queued and
 * merged by a timer thread that shares the queue under a lock, and touch moves are thinned by a
 * sampling time.
 */
package com.ralsadex.multiscreen.controller;

import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.ControlListener;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;
import android.util.Base64;
import com.ralsadex.multiscreen.util.Constant;
import com.ralsadex.multiscreen.util.Constant.TREVENTACTION;
import com.ralsadex.multiscreen.util.Constant.TRKEYCODE;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class RemoteController extends MediaControl{
	private static Device mCurrentDevice = null;
	private String mDeviceUdn = null;
	/**
	 * Time of the last touch action that was not dropped; sendTouchAction compares against it.
	 */
	private long mLastActionTime = System.currentTimeMillis();
	private long mSamplingTime = Constant.DefaultSamplingTime;
	private long mTimeTaskDelayTime = Constant.DefaultTimeTaskDelayTime;
	private long mTimeTaskPeriodTime = Constant.DefaultTimeTaskPeriodTime;
	private Timer mPressKeyTimer = new Timer();
	private PressKeyTimerTask mPressKeyTimerTask = new PressKeyTimerTask();
	private boolean mIsKeyCombined = true;
	/**
	 * Filled by sendKeyAction on the caller's thread and drained by the timer task, so every
	 * access holds mPressKeyLock.
	 */
	private Queue<PressKeyInfo> mPressKeyQueue = new LinkedList<RemoteController.PressKeyInfo>();
	private Lock mPressKeyLock = new ReentrantLock();
	private ControlConnection mControlConnection = null;
	private boolean mIsUsedPrivateProtocol = true;
	private static RemoteController mRemoteController = null; 
	
	/**
	 * Created on the first call and on the first call after destroyController. Other calls return
	 * that same object.
	 */
	public static RemoteController getInstance(){
		if(mRemoteController == null)
			mRemoteController = new RemoteController();
		return mRemoteController;
	}
	
	private RemoteController() {
		super(null);
		startController();
		// Key merging starts at construction and runs every period for the instance's whole life,
		// whether or not a device is entered.
		mPressKeyTimer.schedule(mPressKeyTimerTask, mTimeTaskDelayTime, mTimeTaskPeriodTime);
	}
		
	public void refreshDevices() {
		search();
	}

	public void setControlListener(ControlListener listener) {
		mControlListener = listener;
	}

	public ArrayList<MediaDevice> getRemoteDeviceList() {
		return getAllDeviceByDeviceType(Constant.REMOTESERVER_TYPE,DEVICE_GET_MODE.LIST);
	}

	public void destroyController() {
		// Cancelling is permanent: key merging does not run again on this instance, so the next
		// getInstance makes a new one.
		mPressKeyTimer.cancel();
		closeConnection();
		stopController();
		mCurrentDevice = null;
		mDeviceUdn = null;
		mRemoteController = null;
	}

	public boolean enterRemoteServer(String udn) {
		// Stored before any check, so a failed entry still leaves this udn as the one reported on
		// disconnect.
		mDeviceUdn = udn;
		if (mDeviceUdn == null)
			return false;
		mCurrentDevice = getDevice(mDeviceUdn);
		if (mCurrentDevice == null)
			return false;
		if(mIsUsedPrivateProtocol) {
			SSDPPacket ssdpPkt = mCurrentDevice.getSSDPPacket();
			if(ssdpPkt == null)
				return false;
			String hostAddress = ssdpPkt.getRemoteAddress();
			if(hostAddress == null)
				return false;
			// Connects to the address the device answered SSDP from, on fixed port 4123; on
			// failure the field is cleared so isDeviceConnected and the send methods see no
			// connection.
			if(!establishConnection(hostAddress, 4123)){
				mControlConnection = null;
				return false;
			}
		} 
		// Without the private protocol, success only means the device was found; no connection is
		// opened.
		return true;
	}

	public boolean sendKeyAction(TREVENTACTION eventAction, TRKEYCODE keyCode) {
		// With merging on, the event is only queued and true comes back at once; the timer task
		// sends it later and drops the result.
		if(!mIsKeyCombined)
			return postKeyAction(eventAction, keyCode);
		try{
			mPressKeyLock.lock();
			mPressKeyQueue.offer(new PressKeyInfo(eventAction, keyCode));
		}finally {
			mPressKeyLock.unlock();
		}
		return true;
	}

	public boolean sendTouchAction(TREVENTACTION eventAction, int x, int y) {

		// A move arriving less than mSamplingTime after the last sent touch action is dropped but
		// still reported as sent.
		if (System.currentTimeMillis() - mLastActionTime < mSamplingTime
				&& eventAction == TREVENTACTION.TR_MOVE) {
			// Example with a sampling time of 100 ms: moves at 0, 40, 90 and 120 ms send only the
			// first and last, since 40 and 90 are under 100 ms after 0 while 120 is not. Non-move
			// events always pass and reset the clock.
			return true;
		}
		// Updated before sending, so a failed send still starts a new sampling window.
		mLastActionTime = System.currentTimeMillis();
		
		if(mIsUsedPrivateProtocol)
			return sendTouchActionXML(eventAction, x, y);
			
		if (mCurrentDevice == null)
			return false;

		Action action = mCurrentDevice.getAction("setEventMoveAction");
		if (action == null)
			return false;

		action.setArgumentValue("eventAction", eventAction.toString());
		action.setArgumentValue("x", x);
		action.setArgumentValue("y", y);

		return action.postControlAction();
	}

	public boolean sendTextInput(String str) {
		if(mIsUsedPrivateProtocol)
			return sendTextInputXML(str);
		if (mCurrentDevice == null)
			return false;
		Action action = mCurrentDevice.getAction("sendText");
		if (action == null)
			return false;
		action.setArgumentValue("inputText", str);
		return action.postControlAction();
	}

	public boolean sendApplicationRequest(String applicationName, int flag,
			String args) {
		if(mIsUsedPrivateProtocol)	
			return sendApplicationRequestXML(applicationName, flag, args);
		// On this path args is not passed to the device; only the private protocol carries it.
		if (mCurrentDevice == null)
			return false;
		Action action = mCurrentDevice.getAction("sendApplication");
		if (action == null)
			return false;

		action.setArgumentValue("applicationName", applicationName);
		action.setArgumentValue("flag", flag);

		return action.postControlAction();
	}

	public boolean sendBinaryData(byte[] binaryData, String fileName, String arg) {
		if(mIsUsedPrivateProtocol)
			return sendBinaryDataXML(binaryData, fileName, arg);
		// Without the private protocol nothing is sent, yet true is returned; sendCommand does the
		// same.
		return true;		
	}

	public boolean sendCommand(String commandName, String commandValue, String arg) {
		if(mIsUsedPrivateProtocol)
			return sendCommandXML(commandName, commandValue, arg);
		return true;
	}

	private void enablePrivateProtocol(boolean flag) {
		mIsUsedPrivateProtocol = flag;
	}
	
	private boolean isPrivateProtocolEnabled(){
		return mIsUsedPrivateProtocol;
	}
	
	public boolean isDeviceConnected(){
		// For the private protocol this reflects the socket's liveness; otherwise it only says a
		// device was chosen.
		if(mIsUsedPrivateProtocol)
			return mControlConnection == null ? false : mControlConnection.isConnectionAlive();
		return mCurrentDevice != null; 
	}

	public void enableKeyCombined(boolean flag) {
		mIsKeyCombined = flag;
	}
	
	public boolean isKeyCombined() {
		return mIsKeyCombined;
	}
	
	public void setTouchActionSamplingTime(long milliseconds) {
		// Zero or negative values are ignored and the previous time stays.
		if (milliseconds > 0)
			mSamplingTime = milliseconds;
	}

	public long getTouchActionSamplingTime() {
		return mSamplingTime;
	}
	
	private boolean postKeyAction(TREVENTACTION eventAction, TRKEYCODE keyCode){
		if(mIsUsedPrivateProtocol)
			return sendKeyActionXML(eventAction, keyCode);
		
		
		if (mCurrentDevice == null)
			return false;

		Action action = mCurrentDevice.getAction("setKey");
		if (action == null)
			return false;

		action.setArgumentValue("keyAction", eventAction.toString());
		action.setArgumentValue("keyCode", keyCode.toString());

		return action.postControlAction();
	}

	private class PressKeyInfo {
		private TREVENTACTION mKeyEvent = null;
		private TRKEYCODE mKeyCode = null;

		public PressKeyInfo() {
		}

		public PressKeyInfo(TREVENTACTION event, TRKEYCODE code) {
			mKeyEvent = event;
			mKeyCode = code;
		}

		public TREVENTACTION getKeyEvent() {
			return mKeyEvent;
		}

		public PressKeyInfo setKeyEvnet(TREVENTACTION event) {
			mKeyEvent = event;
			return this;
		}

		public TRKEYCODE getKeyCode() {
			return mKeyCode;
		}

		public PressKeyInfo setKeyCode(TRKEYCODE code) {
			mKeyCode = code;
			return this;
		}
	}
	// Collects queued key events and merges repeated events of the same key into a single press
	private class PressKeyTimerTask extends TimerTask {
		/**
		 * Holds one drain of the queue; cleared at the end of each run so no entry is sent twice.
		 */
		ArrayList<PressKeyInfo> mMergedKeys = new ArrayList<RemoteController.PressKeyInfo>();

		/**
		 * Returns the first merged entry with the same key code, except that an incoming TR_PRESS
		 * never matches and is always appended; the entry's own event is not tested.
		 */
		private int indexOfKeyInfo(TRKEYCODE keyCode, TREVENTACTION event) {
			for (int i = 0; i < mMergedKeys.size(); i++) {
				if (mMergedKeys.get(i).getKeyCode() == keyCode && event != TREVENTACTION.TR_PRESS)
					return i;
			}
			return -1;
		}

		@Override
		public void run() {
			// While merging is off, queued events stay in the queue until it is turned on again.
			if(mIsKeyCombined) {
				try {
					mPressKeyLock.lock();
					while (!mPressKeyQueue.isEmpty()) {
						PressKeyInfo keyInfo = mPressKeyQueue.poll();
						TREVENTACTION event = keyInfo.getKeyEvent();
						TRKEYCODE code = keyInfo.getKeyCode();
						int index = indexOfKeyInfo(code, event);
						// Example: two non-press events for key K give one entry; the first is
						// appended, the second finds index 0 and replaces it with itself changed
						// to TR_PRESS, so one press of K is sent. A third event for K lands on
						// that same entry.
						if (index != -1) {
							mMergedKeys.set(index,
									(keyInfo.setKeyEvnet(TREVENTACTION.TR_PRESS)));
						} else {
							mMergedKeys.add(keyInfo);
						}
					}
				} finally {
					mPressKeyLock.unlock();
				}
				// Posting happens after the lock is released, so sendKeyAction is not blocked
				// while network calls run.
				for (PressKeyInfo keyInfo : mMergedKeys)
					postKeyAction(keyInfo.getKeyEvent(), keyInfo.getKeyCode());
				mMergedKeys.clear();
			}
		}
	}
	
	// Escapes characters that are not allowed inside a quoted XML attribute value
	private static String escapeXml(String value) {
		// Replaces & first so the entities added next are not escaped again: "a<b&c" becomes
		// "a&lt;b&amp;c". A null argument comes back null, which StringBuilder.append writes as
		// the text "null".
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	private boolean sendKeyActionXML(TREVENTACTION eventAction,TRKEYCODE keyCode) {
		if(mControlConnection == null)
			return false;
		StringBuilder parameter = new StringBuilder();
		// The message is the XML declaration followed by one line such as <root><action
		// name="setKey" eventAction="..." keyCode="..." /></root>; the toString values are written
		// without escaping.
		parameter.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<root>");
		parameter.append("<action name=\"").append("setKey").append("\" ");
		parameter.append("eventAction=\"").append(eventAction.toString()).append("\" ");
		parameter.append("keyCode=\"").append(keyCode.toString()).append("\" />");
		parameter.append("</root>");
		return mControlConnection.postAction(parameter.toString());
	}
	
	private boolean sendTouchActionXML(TREVENTACTION eventAction, int x, int y) {
		if(mControlConnection == null)
			return false;
		StringBuilder parameter = new StringBuilder();
		parameter.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<root>");
		parameter.append("<action name=\"").append("setEventMoveAction").append("\" ");
		parameter.append("eventAction=\"").append(eventAction.toString()).append("\" ");
		parameter.append("x=\"").append(x).append("\" ");
		parameter.append("y=\"").append(y).append("\" />");
		parameter.append("</root>");
		return mControlConnection.postAction(parameter.toString());		
	}
	
	private boolean sendTextInputXML(String text){
		if(mControlConnection == null)
			return false;
		StringBuilder parameter = new StringBuilder();
		parameter.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<root>");
		parameter.append("<action name=\"").append("sendText").append("\" ");
		parameter.append("text=\"").append(escapeXml(text)).append("\" />");
		parameter.append("</root>");
		return mControlConnection.postAction(parameter.toString());		
	}
	
	private boolean sendApplicationRequestXML(String applicationName, int flag, String arg){
		if(mControlConnection == null)
			return false;
		StringBuilder parameter = new StringBuilder();
		parameter.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<root>");
		parameter.append("<action name=\"").append("sendApplication").append("\" ");
		parameter.append("applicationName=\"").append(escapeXml(applicationName)).append("\" ");
		parameter.append("flag=\"").append(flag).append("\" ");
		parameter.append("extra=\"").append(escapeXml(arg)).append("\" />");
		parameter.append("</root>");
		return mControlConnection.postAction(parameter.toString());				
	}

	private boolean sendBinaryDataXML(byte[] binaryData, String fileName, String arg){
		if(mControlConnection == null)
			return false;
		StringBuilder parameter = new StringBuilder();
		parameter.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<root>");
		parameter.append("<action name=\"").append("sendBinaryData").append("\" ");
		// NO_WRAP keeps the Base64 text free of line breaks, and the whole payload is held in
		// memory as text.
		parameter.append("data=\"").append(Base64.encodeToString(binaryData, Base64.NO_WRAP)).append("\" ");
		parameter.append("fileName=\"").append(escapeXml(fileName)).append("\" ");
		parameter.append("extra=\"").append(escapeXml(arg)).append("\" />");
		parameter.append("</root>");
		return mControlConnection.postAction(parameter.toString());		
	}
	
	private boolean sendCommandXML(String commandName, String commandValue, String arg){
		if(mControlConnection == null)
			return false;
		StringBuilder parameter = new StringBuilder();
		parameter.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<root>");
		parameter.append("<action name=\"").append("sendCommand").append("\" ");
		parameter.append("commandName=\"").append(escapeXml(commandName)).append("\" ");
		parameter.append("commandValue=\"").append(escapeXml(commandValue)).append("\" ");
		parameter.append("extra=\"").append(escapeXml(arg)).append("\" />");
		parameter.append("</root>");
		return mControlConnection.postAction(parameter.toString());				
	}
	
	public void disconnectRemoteServer(){
		// The device, udn and key timer stay in place, so enterRemoteServer can reconnect.
		closeConnection();	
	}
	
	private void closeConnection(){
		if(mControlConnection!= null){
			mControlConnection.closeConnection();
			// Clearing the field makes isDeviceConnected false and every XML send method return
			// false until enterRemoteServer connects again.
			mControlConnection = null;
		}
	}
	
	private boolean establishConnection(String hostName, int port){
		if(mControlConnection != null){
			System.out.println("The previous connection need been disconnected before establishing new connection");
			closeConnection();
		}
		mControlConnection = new ControlConnection(hostName, port);	
		mControlConnection.setControlListener(new ControlConnection.ConnectionListener() {
			// Runs on whichever thread hit the failure, possibly the heartbeat timer thread, and
			// reads mDeviceUdn at that moment.
			public void onDeviceDisconnected() {
				if(mControlListener != null)
					mControlListener.onDeviceDisconnected(mDeviceUdn);
			}
		});
		// The listener is set before opening so a failure soon after opening is reported.
		return mControlConnection.openConnection();		
	}
	
}
