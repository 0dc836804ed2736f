/*
 * Keeps one TCP socket to a given host and port, writes text messages on it, reads a single line
 * back, and parses that line as XML to decide success. openConnection must succeed before
 * postAction can send anything, and closeConnection ends the link. A timer thread shares the
 * output stream and the last-send time with callers, and writes a "nop" packet when the link has
 * been idle too long. A write or read exception on either thread clears the alive flag and calls
 * the listener.
 */
package com.ralsadex.multiscreen.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ControlConnection {
	private Socket mSocket = null;
	private String mHostName = null;
	private int mPort = -1;
	private InputStream mSocketInputStream = null;
	private OutputStream mSocketOutputStream = null;
	private volatile boolean mIsAlive = false;
	/**
	 * Static, so every ControlConnection shares it and each setControlListener call replaces the
	 * listener for all of them.
	 */
	private static ConnectionListener mListener = null;
	/**
	 * Timer.schedule rejects a cancelled timer or a task that was already scheduled, so one
	 * instance can be opened only once; reconnecting needs a new ControlConnection.
	 */
	private Timer mHeartBeatTimer = new Timer();
	private HeartBeatTask mHeartBeatTask = new HeartBeatTask();
	private  long mLastHeartBeatTime = System.currentTimeMillis();
	/**
	 * The task checks every 10000 ms after a 10000 ms delay and sends only when idle time is
	 * strictly above 40000 ms: with the last send at 0, the check at about 40 s finds 40000, not
	 * more, so the first nop goes out at about 50 s.
	 */
	private long mHeartBeatIntervalTime = 40000;
	private long mTimeTaskDelayTime = 10000;
	private long mTimeTaskPeriodTime = 10000;

	public ControlConnection(String IPAddress, int port) {
		mHostName = IPAddress;
		mPort = port;
	}

	public boolean openConnection() {
		try {
			mSocket = new Socket(mHostName, mPort);
			mSocket.setKeepAlive(true);
			mSocketInputStream = mSocket.getInputStream();
			mSocketOutputStream = mSocket.getOutputStream();
			if(mSocketOutputStream == null){
				mSocket = null;
				return false;
			}
			mIsAlive = true;
			// Scheduled only after the streams exist and the flag is set, so the task never runs
			// against a half-opened connection.
			mHeartBeatTimer.schedule(mHeartBeatTask, mTimeTaskDelayTime, mTimeTaskPeriodTime);
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			System.out.println("openConnection throw UnknownHostException " + e.getLocalizedMessage());
		} catch (SocketException e) {
			e.printStackTrace();
			System.out.println("openConnection throw SocketException " + e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("openConnection throw IOException " + e.getLocalizedMessage());
		}
		return false;
	}

	public boolean closeConnection() {
		mHeartBeatTimer.cancel();
		try {
			// Cleared before closing so postMessage and the heartbeat check see a dead connection
			// instead of writing to closed streams.
			mIsAlive = false;
			if (mSocketInputStream != null) {
				mSocketInputStream.close();
				mSocketInputStream = null;
			}
			if (mSocketOutputStream != null) {
				mSocketOutputStream.close();
				mSocketOutputStream = null;
			}

			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("closeConnection throw IOException " + e.getLocalizedMessage());
		}
		return false;
	}

	public void setControlListener(ConnectionListener listener) {
		mListener = listener;
	}

	private void notifyDeviceDisconnected() {
		mIsAlive = false;
		mListener.onDeviceDisconnected();
	}

	private String postMessage(String msg) {
		if(!mIsAlive){
			System.out.println("Connection has lost.");
			return null;
		}
		
		try {
			// Recorded before the write so the heartbeat task counts this call as activity even
			// while the reply is pending.
			mLastHeartBeatTime = System.currentTimeMillis();
			if(mSocketOutputStream == null)
				return null;
			mSocketOutputStream.write(msg.getBytes());
			mSocketOutputStream.flush();
			// readLine blocks until a newline or end of stream; at end of stream it returns null,
			// which reaches the caller as a failed action without notifying the listener.
			BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(mSocketInputStream));
			return responseBuffer.readLine();
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			System.out.println("postMessage throw InterruptedIOException " + e.getLocalizedMessage());
		} catch (SocketException e) {
			e.printStackTrace();
			System.out.println("postMessage throw SocketException " + e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("postMessage throw IOException " + e.getLocalizedMessage());
		} 
		// Reached only after one of the exceptions above, so a read or write failure marks the
		// connection dead.
		notifyDeviceDisconnected();
		return null;
	}
	
	private boolean parserXml(String xml) {
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		// The response comes from the network, so external entities are not resolved
		try {
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			System.out.println("parserXml cannot disable external entities " + e.getLocalizedMessage());
		}
		try {
			ActionXmlHandler handler = new ActionXmlHandler();
			SAXParser saxParser = saxFactory.newSAXParser();
			saxParser.parse(new InputSource(new StringReader(xml)), handler);
			// A reply with no "response" element, or one whose text is not "true" in any letter
			// case, gives false.
			return handler.isSucess();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			System.out.println("parserXml throw ParserConfigurationException " + e.getLocalizedMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			System.out.println("parserXml throw SAXException " + e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("parserXml throw IOException " + e.getLocalizedMessage());
		}
		return false;
	}

	public boolean isConnectionAlive() {
		return mIsAlive;
	}
	
	// Sends a keep-alive packet when nothing was sent for longer than the heart beat interval
	private class HeartBeatTask extends TimerTask {
		private static final String HEART_BEAT = "nop";
		public void run() {
			// The idle test uses the send time shared with postMessage, so regular traffic
			// suppresses heartbeats entirely.
			if(System.currentTimeMillis() - mLastHeartBeatTime > mHeartBeatIntervalTime && mIsAlive){
				try {
					System.out.println("Send heart beat packet");
					if(mSocketOutputStream == null)
						return;
					mSocketOutputStream.write(HEART_BEAT.getBytes());
					mSocketOutputStream.flush();
					mLastHeartBeatTime = System.currentTimeMillis();
					return;
				} catch (InterruptedIOException e) {
					System.out.println("HeartBeatTask throw InterruptedIOException " + e.getLocalizedMessage());
				} catch (SocketException e) {
					e.printStackTrace();
					System.out.println("HeartBeatTask throw SocketException " + e.getLocalizedMessage());
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("HeartBeatTimerTask throw IOException" + e.getLocalizedMessage());
				} 
				notifyDeviceDisconnected();
			}
		}
	}
	
	public boolean postAction(String parameters){
		String response = postMessage(parameters);
		System.out.println("Receive message = " + response);
		if(response == null)
			return false;
		return parserXml(response);
	}
	
	/**
	 * Remembers the element just opened; endElement clears it so text after a closing tag is never
	 * read as the response value.
	 */
	private class ActionXmlHandler extends DefaultHandler {
		private boolean mIsSuccess = false;
		private String mCurrentTag = null;
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			mCurrentTag = null;
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			mCurrentTag = qName;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			if (mCurrentTag != null && mCurrentTag.equalsIgnoreCase("response")) {
				String data = new String(ch, start, length);
				// Boolean.valueOf is true only for "true" ignoring case, so
				// "<root><response>TRUE</response></root>" gives true; SAX may split one text node
				// into chunks, and each chunk overwrites the flag.
				mIsSuccess = Boolean.valueOf(data);
			}
		}

		public boolean isSucess() {
			return mIsSuccess;
		}
	}
	/**
	 * Called from postMessage on the caller's thread or from the heartbeat task on the timer
	 * thread.
	 */
	public static interface ConnectionListener {
		void onDeviceDisconnected();
	}

}
