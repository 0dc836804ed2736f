/*
 * Runs a UDP messaging endpoint on a fixed port as an Android bound service. onCreate opens the
 * socket on a background thread, starts the receive loop in run and broadcasts an entry message.
 * The loop decodes each datagram as UTF-8 into an IpMessageProtocol. Entry and answer-entry
 * messages add the sender to a device map keyed by IP, exit messages remove it, and all other
 * commands go to registered listeners. Every outgoing message, including replies sent from the
 * receive thread, passes through sendUdpData, which sends nothing while no socket exists.
 */
package com.ralsadex.familycloud.privateCommunicationProtocol;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

import com.ralsadex.familycloud.common.MyConstant;

/**
 * Implementing Runnable lets the service object itself be the body of the receive thread that
 * startThread creates.
 */
public class NetThreadHelper extends Service implements Runnable {

	public static final String TAG = "NetThreadHelper";
	public static final String PHONE_FLAG="TCL_PHONE";
	/**
	 * Set to the running service in onCreate; newInstance returns it, or builds a bare object if
	 * no service has been created yet.
	 */
	private static NetThreadHelper instance;
	private final IBinder mBinder = new LocalBinder();
	ArrayList<OnIpMSGReceiveListener> mListeners;
	/**
	 * Hands bound clients in the same process the service object itself, so they call its methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public NetThreadHelper getService() {
			return NetThreadHelper.this;
		}
	}

	boolean flag = true;
	/**
	 * Loop condition for run: set true by connectSocket and cleared by disconnectSocket or by a
	 * receive failure.
	 */
	private boolean onWork = false;
	private static final int BUFFERLENGTH = 1024;
	private Thread udpThread = null;
	private DatagramSocket udpSocket = null;
	private DatagramPacket udpSendPacket = null;
	private DatagramPacket udpResPacket = null;
	/**
	 * Backs udpResPacket, so each received datagram overwrites the previous one; datagrams longer
	 * than 1024 bytes are cut to fit.
	 */
	private byte[] resBuffer = new byte[BUFFERLENGTH];
	private byte[] sendBuffer = null;
    private String selfName;
    private String selfGroup;
    /**
     * Keyed by the sender's IP string, so a repeated entry from one address replaces its Device
     * instead of adding a second one.
     */
    private Map<String,Device> devices;
    

	public interface OnIpMSGReceiveListener {
		public void OnIpMSGReceive(int cmdType, IpMessageProtocol imp);

		public void OnError(int errType);
		public void OnNotifyDeviceChange();
	}

	public static NetThreadHelper newInstance() {
		if (instance == null) {
			instance = new NetThreadHelper();
		}
		return instance;
	}

	/**
	 * The contains check stops a listener from being called twice per event; mListeners only
	 * exists after onCreate.
	 */
	public void registerOnIpMSGReceiveListener(OnIpMSGReceiveListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterOnIpMSGReceiveListener(OnIpMSGReceiveListener listener) {
		mListeners.remove(listener);
	}

	private void notifyListeners(int cmdType, IpMessageProtocol imp) {
		if (mListeners != null) {
			for (OnIpMSGReceiveListener listener : mListeners) {
				listener.OnIpMSGReceive(cmdType, imp);
			}
		}
	}
	
	/**
	 * An exception from any listener is caught here and ends this pass, so listeners after it in
	 * the list are not told of this change.
	 */
	private void notifyDeviceChangeListeners(){
		if(mListeners!=null)
		{
			try
			{
				for(OnIpMSGReceiveListener listener:mListeners)
				{
					listener.OnNotifyDeviceChange();
				}
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	private void notifyErrorOccurListeners(int errType) {
		if (mListeners != null) {
			for (OnIpMSGReceiveListener listener : mListeners) {
				listener.OnError(errType);
			}
		}
	}

	
	/**
	 * Reads the sender address from udpResPacket, so it must run in the receive loop before the
	 * packet is reused. The name comes from the first NUL-separated field: "Bob\0" splits to
	 * ["Bob"], while "\0" splits to an empty array because trailing empty strings are dropped, so
	 * the sender name is used instead.
	 */
	private synchronized void addUser(IpMessageProtocol ipmsgPro) {
        String userIp = udpResPacket.getAddress().getHostAddress();
        Device user = new Device();
        user.setAlias(ipmsgPro.getSenderName());
        String[] userInfo = ipmsgPro.getAdditionalSection().split("\0");
        if (userInfo.length < 1) {
            user.setUserName(ipmsgPro.getSenderName());
        } else if (userInfo.length == 1) {
            user.setUserName(userInfo[0]);
        } else {
            user.setUserName(userInfo[0]);
        }
		user.setIp(userIp);
        user.setHostName(ipmsgPro.getSenderHost());
        user.setMac("");
        devices.put(userIp, user);
        notifyDeviceChangeListeners();
	}

	// 发送命令
	public void sendCommand(String ipaddr, int cmdType, String exraInfo) {
		IpMessageProtocol ipmsgSend = new IpMessageProtocol();
		ipmsgSend.setVersion(String.valueOf(IpMessageConst.VERSION));
		ipmsgSend.setSenderName(selfName);
		ipmsgSend.setSenderHost(selfGroup);

		ipmsgSend.setCommandNo(cmdType);
		ipmsgSend.setAdditionalSection(exraInfo);

		try {
			InetAddress broadcastAddr = InetAddress.getByName(ipaddr);
			sendUdpData(ipmsgSend.getProtocolString(), broadcastAddr,
					IpMessageConst.PORT);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			notifyErrorOccurListeners(IpMessageConst.IPMSG_IP_ERROR);
		}
	}

	// 建立UDP连接
	public boolean connectSocket() {
		boolean ret = false;
		try {
			if (udpSocket == null) {
				udpSocket = new DatagramSocket(IpMessageConst.PORT);
			}
			if (udpResPacket == null) {
				udpResPacket = new DatagramPacket(resBuffer, BUFFERLENGTH);
			}
			onWork = true;
			startThread();
			ret = true;
		} catch (SocketException e) {
			e.printStackTrace();
			disconnectSocket();
			notifyErrorOccurListeners(IpMessageConst.IPMSG_PORT_ERROR);
		}
		return ret;
	}

	/**
	 * Interrupting does not wake a thread blocked in DatagramSocket.receive; closing the socket
	 * makes receive throw, which ends the loop.
	 */
	public void disconnectSocket() {
		this.onWork = false;
		stopThread();
	}

	// 取得本机IP地址
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = nif
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress mInetAddress = enumIpAddr.nextElement();
					if (!mInetAddress.isLoopbackAddress()) {
						if (InetAddressUtils.isIPv4Address(mInetAddress
								.getHostAddress())) {
							return mInetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException e) {
			notifyErrorOccurListeners(IpMessageConst.IPMSG_GET_LOCAL_IP_ERROR);
		}
		return null;
	}
	
	public int getUserCount(){
		return devices.size();
	}
	
	/**
	 * Returns the live map, so the receive thread's later additions and removals show up in what
	 * the caller holds.
	 */
	public Map<String,Device> getUsers(){
		return devices;
	}

	// 发送退出命令
	public void noticeOffline() {

		IpMessageProtocol ipmsgSend = new IpMessageProtocol();
		ipmsgSend.setVersion(String.valueOf(IpMessageConst.VERSION));
		ipmsgSend.setSenderName(selfName);
		ipmsgSend.setSenderHost(selfGroup);

		ipmsgSend.setCommandNo(IpMessageConst.IPMSG_BR_EXIT);
		// Name and group are sent NUL-separated; the extra trailing NUL is appended to the whole
		// packet string.
		ipmsgSend.setAdditionalSection(selfName + '\0' + selfGroup);
		try {
			InetAddress broadcastAddr = InetAddress.getByName(MyConstant.broadcastAddress);
			sendUdpData(ipmsgSend.getProtocolString() + '\0', broadcastAddr,
					IpMessageConst.PORT);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	// 发送上线广播
	public void noticeOnline() {
		IpMessageProtocol ipmsgSend = new IpMessageProtocol();
		ipmsgSend.setVersion(String.valueOf(IpMessageConst.VERSION));
		ipmsgSend.setSenderName(selfName);
		ipmsgSend.setSenderHost(selfGroup);

		ipmsgSend.setCommandNo(IpMessageConst.IPMSG_BR_ENTRY);
		ipmsgSend.setAdditionalSection(selfName + '\0');
		try {
			InetAddress broadcastAddr = InetAddress.getByName(MyConstant.broadcastAddress);
			sendUdpData(ipmsgSend.getProtocolString() + '\0', broadcastAddr,
					IpMessageConst.PORT);


		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		devices = new HashMap<String,Device>();
		selfName = PHONE_FLAG;
		selfGroup = "unknown";
		// The socket is opened and the broadcast sent off the main thread, since Android rejects
		// network calls on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (connectSocket()) {
					noticeOnline();
				}
			}
		}).start();
		instance = this;
		mListeners = new ArrayList<OnIpMSGReceiveListener>();
		super.onCreate();
	}
	
	public void setName(String name){
		selfName = name;
	}

	@Override
	public void onDestroy() {
		// Sends the exit broadcast before disconnecting, because sendUdpData sends nothing once
		// udpSocket is null.
		new Thread() {
			@Override
			public void run() {
				noticeOffline();
				disconnectSocket();
			}
		}.start();
		flag = false;
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
	}

	// 刷新
	public synchronized void refreshUsers() {
		devices.clear();
		noticeOnline();
	}

	@Override
	public void run() {
		while (onWork) {
			try {
				udpSocket.receive(udpResPacket);// 读取数据
			} catch (IOException e) {
				onWork = false;
				if (udpResPacket != null) {
					udpResPacket = null;
				}
				if (udpSocket != null) {
					udpSocket.close();
					udpSocket = null;
				}
				udpThread = null;
				notifyErrorOccurListeners(IpMessageConst.IPMSG_GET_UDP_DATA_ERROR);
				break;
			}
			String ipmsgStr = "";
			// An empty datagram is reported as an error and skipped without dispatching.
			if (udpResPacket.getLength() == 0)// 长度为零，继续等待
			{
				notifyErrorOccurListeners(IpMessageConst.IPMSG_DATA_IS_NULL_ERROR);
				continue;
			} else {
				try {
					ipmsgStr = new String(resBuffer, 0,
							udpResPacket.getLength(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			IpMessageProtocol ipmsgPro = new IpMessageProtocol(ipmsgStr);
			int commandNo = ipmsgPro.getCommandNo();
			// Only the low byte selects the command, so a number such as 0x0120 compares as 0x20.
			commandNo &= 0xFF;
			if (commandNo == IpMessageConst.IPMSG_BR_ENTRY) {
				addUser(ipmsgPro);
				IpMessageProtocol ipmsgSend = new IpMessageProtocol();
				ipmsgSend.setVersion(String.valueOf(IpMessageConst.VERSION));
				ipmsgSend.setSenderName(selfName);
				ipmsgSend.setSenderHost(selfGroup);
				ipmsgSend.setCommandNo(IpMessageConst.IPMSG_ANSENTRY);
				ipmsgSend.setAdditionalSection(selfName + '\0');

				// The answer goes straight back to the sender's own address and port, not to the
				// broadcast address.
				sendUdpData(ipmsgSend.getProtocolString(),
						udpResPacket.getAddress(), udpResPacket.getPort());
			}
			else if (commandNo == IpMessageConst.IPMSG_BR_EXIT) {
				String userIp = udpResPacket.getAddress()
						.getHostAddress();
				devices.remove(userIp);
				notifyDeviceChangeListeners();
			} 
			else if (commandNo == IpMessageConst.IPMSG_ANSENTRY) {
				addUser(ipmsgPro);
			}
			else {
				notifyListeners(commandNo, ipmsgPro);
			}
			if (udpResPacket != null) {
				// receive shrinks the packet length to the last datagram's size; without this
				// reset the next datagram would be cut to that length.
				udpResPacket.setLength(BUFFERLENGTH);

			}
		}
		if (udpResPacket != null) {
			udpResPacket = null;
		}
		if (udpSocket != null) {
			udpSocket.close();
			udpSocket = null;
		}
		udpThread = null;
	}

	// 发送数据
	public synchronized void sendUdpData(String sendStr, InetAddress sendto,
			int sendPort) {
		try {
			sendBuffer = sendStr.getBytes("utf-8");
			udpSendPacket = new DatagramPacket(sendBuffer, sendBuffer.length,
					sendto, sendPort);

			if (udpSocket != null) {
				udpSocket.send(udpSendPacket);
			}
			udpSendPacket = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			notifyErrorOccurListeners(IpMessageConst.IPMSG_DECODE_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			udpSendPacket = null;
			notifyErrorOccurListeners(IpMessageConst.IPMSG_SEND_UDP_DATA_ERROR);
		}

	}

	private void startThread() {
		// Only one receive thread runs at a time; it clears udpThread when it exits.
		if (udpThread == null) {
			udpThread = new Thread(this);
			udpThread.start();
		}
	}

	private void stopThread() {
		if (udpThread != null) {
			udpThread.interrupt();
		}
		if (udpSocket != null) {
			udpSocket.close();
			udpSocket = null;
		}
	}

}
