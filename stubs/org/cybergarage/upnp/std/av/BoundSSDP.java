/*
 * Helper of the stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no
 * registry serves: SSDP multicast sent from a socket bound to one of the host interface
 * addresses (HostInterface), so that it leaves on that interface. The served core sends its
 * M-SEARCH from a socket bound to the wildcard address and its NOTIFY from an unbound one, so
 * both leave on the default route only, never on an interface set with
 * HostInterface.setInterface (such as the loopback one). The AV control point searches and the
 * AV devices (and, as BoundDevice, the app's other devices) announce themselves through this
 * class instead. Written for this project.
 */
package org.cybergarage.upnp.std.av;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.ServiceList;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.ssdp.SSDP;
import org.cybergarage.upnp.ssdp.SSDPNotifyRequest;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.upnp.ssdp.SSDPSearchRequest;

public final class BoundSSDP {

	private static final String IPV4_ADDRESS = "239.255.255.250";
	private static final int PACKET_SIZE = 1024;

	private BoundSSDP() {
	}

	/** The host interface addresses, as HostInterface gives them. */
	public static String[] getBindAddresses() {
		int n = HostInterface.getNHostAddresses();
		String[] addrs = new String[n];
		for (int i = 0; i < n; i++) {
			addrs[i] = HostInterface.getHostAddress(i);
		}
		return addrs;
	}

	/**
	 * Sends an M-SEARCH on every host interface and hands each answer that arrives within
	 * mx + 1 seconds to the control point, as if its own search socket had received it.
	 */
	public static void search(final ControlPoint cp, String st, final int mx) {
		String[] addrs = getBindAddresses();
		for (int i = 0; i < addrs.length; i++) {
			final String bindAddr = addrs[i];
			final MulticastSocket sock;
			try {
				sock = open(bindAddr);
				SSDPSearchRequest req = new SSDPSearchRequest(st, mx);
				req.setHost(groupAddress(bindAddr), SSDP.PORT);
				send(sock, bindAddr, req.toString());
			} catch (IOException e) {
				continue;
			}
			Thread receiver = new Thread(new Runnable() {
				@Override
				public void run() {
					long end = System.currentTimeMillis() + (Math.max(mx, 1) + 1) * 1000L;
					try {
						while (true) {
							long left = end - System.currentTimeMillis();
							if (left <= 0) {
								break;
							}
							sock.setSoTimeout((int) left);
							SSDPPacket packet = new SSDPPacket(new byte[PACKET_SIZE], PACKET_SIZE);
							sock.receive(packet.getDatagramPacket());
							packet.setLocalAddress(bindAddr);
							packet.setTimeStamp(System.currentTimeMillis());
							cp.searchResponseReceived(packet);
						}
					} catch (SocketTimeoutException e) {
						// the search is over
					} catch (IOException e) {
						// the socket failed; the search is over
					} finally {
						sock.close();
					}
				}
			}, "Cyber.av.search/" + bindAddr);
			receiver.setDaemon(true);
			receiver.start();
		}
	}

	/**
	 * Sends the ssdp:alive (alive true) or ssdp:byebye NOTIFY messages of dev on the interface
	 * of bindAddr: for a root device upnp:rootdevice, then the UDN, the device type and each
	 * service type; then those of its embedded devices.
	 */
	public static void notify(Device dev, String bindAddr, boolean alive) {
		if (bindAddr == null || bindAddr.length() == 0) {
			return;
		}
		MulticastSocket sock;
		try {
			sock = open(bindAddr);
		} catch (IOException e) {
			return;
		}
		try {
			notify(sock, dev, bindAddr, alive);
		} finally {
			sock.close();
		}
	}

	private static void notify(MulticastSocket sock, Device dev, String bindAddr, boolean alive) {
		String udn = dev.getUDN();
		if (dev.isRootDevice()) {
			post(sock, dev, bindAddr, alive, "upnp:rootdevice", udn + "::upnp:rootdevice");
		}
		post(sock, dev, bindAddr, alive, udn, udn);
		post(sock, dev, bindAddr, alive, dev.getDeviceType(), udn + "::" + dev.getDeviceType());
		ServiceList services = dev.getServiceList();
		for (int i = 0; i < services.size(); i++) {
			Service service = services.getService(i);
			post(sock, dev, bindAddr, alive, service.getServiceType(), udn + "::" + service.getServiceType());
		}
		DeviceList devices = dev.getDeviceList();
		for (int i = 0; i < devices.size(); i++) {
			notify(sock, devices.getDevice(i), bindAddr, alive);
		}
	}

	private static void post(MulticastSocket sock, Device dev, String bindAddr, boolean alive,
			String nt, String usn) {
		SSDPNotifyRequest req = new SSDPNotifyRequest();
		req.setServer(UPnP.getServerName());
		req.setNTS(alive ? "ssdp:alive" : "ssdp:byebye");
		if (alive) {
			req.setLeaseTime(dev.getLeaseTime());
			req.setLocation(dev.getRootDevice().getLocationURL(bindAddr));
		}
		req.setNT(nt);
		req.setUSN(usn);
		req.setHost(groupAddress(bindAddr), SSDP.PORT);
		try {
			send(sock, bindAddr, req.toString());
		} catch (IOException e) {
			// this interface can not send; nothing else to do
		}
	}

	/**
	 * A device that announces itself through this class rather than the core's unbound sockets
	 * (the AV server and renderer, and the app's root and remote-control devices), and says
	 * whether it runs (isRunning, which the core's Device lacks).
	 */
	public static class BoundDevice extends Device {
		private volatile boolean running = false;

		@Override
		public boolean start() {
			running = super.start();
			return running;
		}

		@Override
		public boolean stop() {
			running = false;
			return super.stop();
		}

		public boolean isRunning() {
			return running;
		}

		@Override
		public void announce(String bindAddr) {
			BoundSSDP.notify(this, bindAddr, true);
		}

		@Override
		public void byebye(String bindAddr) {
			BoundSSDP.notify(this, bindAddr, false);
		}
	}

	private static MulticastSocket open(String bindAddr) throws IOException {
		MulticastSocket sock = new MulticastSocket(null);
		sock.bind(new InetSocketAddress(InetAddress.getByName(bindAddr), 0));
		sock.setTimeToLive(UPnP.getTimeToLive());
		return sock;
	}

	private static void send(MulticastSocket sock, String bindAddr, String msg) throws IOException {
		byte[] data = msg.getBytes("UTF-8");
		InetAddress group = InetAddress.getByName(groupAddress(bindAddr));
		sock.send(new DatagramPacket(data, data.length, group, SSDP.PORT));
	}

	private static String groupAddress(String bindAddr) {
		return HostInterface.isIPv6Address(bindAddr) ? SSDP.getIPv6Address() : IPV4_ADDRESS;
	}
}
