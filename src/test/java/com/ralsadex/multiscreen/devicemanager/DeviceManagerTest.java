/*
 * Checks that a root device carrying the app's media server and renderer is announced over SSDP
 * and appears to a control point as a tree. The test joins the SSDP multicast group on loopback
 * itself, to read the raw ssdp:alive and ssdp:byebye messages. At the same time, a separate
 * MediaControl finds both embedded devices and builds the tree, whose root must carry the chosen
 * UDN and friendly name. listen gathers datagrams until the wanted kind of announcement and udn
 * have both been heard.
 */
package com.ralsadex.multiscreen.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralsadex.familycloud.Host;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;
import com.ralsadex.multiscreen.mediarenderer.MediaRenderer;
import com.ralsadex.multiscreen.mediarenderer.RecordingPlayer;
import com.ralsadex.multiscreen.mediaserver.MediaServer;
import com.ralsadex.multiscreen.mediaserver.MediaServerTest;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
	private MediaControl control;

	@After
	public void tearDown() {
		control.stopController();
	}

	@Test
	public void rootDeviceAdvertisesItsEmbeddedDevices() throws Exception {
		Host.loopback();
		DeviceManager manager = DeviceManager.getInstance();
		manager.setUDN("4f1c3b0e-0000-4000-8000-000000000001");
		manager.setFriendlyName("Living room");
		manager.addDevice(MediaServer.getInstance());
		manager.addDevice(MediaRenderer.getInstance(new RecordingPlayer()));
		// The null must be skipped, so that the server and renderer added before it are still
		// announced and found.
		manager.addDevice(null);
		String serverUdn = MediaServer.getInstance().getUdn();
		assertTrue(manager.hasDevice(serverUdn));
		MulticastSocket ssdp = new MulticastSocket(1900);
		ssdp.joinGroup(new InetSocketAddress("239.255.255.250", 1900), NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")));
		manager.startDevice();
		String heard = listen(ssdp, "ssdp:alive", serverUdn);
		// The root's USN carries the UDN set above with a "uuid:" prefix, while the embedded
		// server announces under its own UDN and device type.
		assertTrue(heard.contains("USN: uuid:4f1c3b0e-0000-4000-8000-000000000001::upnp:rootdevice"));
		assertTrue(heard.contains("USN: " + serverUdn + "::urn:schemas-upnp-org:device:MediaServer:1"));

		control = new MediaControl(null);
		control.startController();
		assertTrue(MediaServerTest.found(control, MediaControl.DEVICETYPE_MEDIARENDER, MediaRenderer.getInstance(null).getDevice().getUDN()));
		assertTrue(MediaServerTest.found(control, MediaControl.DEVICETYPE_MEDIASERVER, serverUdn));
		MediaDevice root = null;
		// TREE mode groups embedded devices under their root; the root is picked out by its
		// "uuid:" UDN.
		ArrayList<MediaDevice> tree = control.getAllDeviceByDeviceType(MediaControl.DEVICETYPE_MEDIASERVER, MediaControl.DEVICE_GET_MODE.TREE);
		for (MediaDevice d : tree) {
			if (d.getUdn().equals("uuid:4f1c3b0e-0000-4000-8000-000000000001")) {
				root = d;
			}
		}
		assertNotNull(root);
		assertEquals("Living room", root.getName());
		assertEquals(1, root.getChildList().size()); // the tree keeps the server only
		assertEquals(serverUdn, root.getChildList().get(0).getUdn());
		// The child's father link must point back to the same root object.
		assertEquals(root, root.getChildList().get(0).getFather());

		manager.stopDevice();
		// stopDevice must send a byebye that names the server's UDN.
		assertTrue(listen(ssdp, "ssdp:byebye", serverUdn).contains("NTS: ssdp:byebye"));
		ssdp.close();
	}

	/** The announcements heard on loopback until one of kind nts names udn. */
	private static String listen(MulticastSocket ssdp, String nts, String udn) throws Exception {
		// Accumulates every datagram as UTF-8 text, so the result can hold many messages. The loop
		// stops once both nts and udn appear anywhere in it (not necessarily in one message) or
		// after 5 s.
		String heard = "";
		// The 200 ms receive timeout lets the loop re-check its deadline; timeouts are swallowed
		// below.
		ssdp.setSoTimeout(200);
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !(heard.contains(nts) && heard.contains(udn));) {
			// Datagrams longer than 2048 bytes are cut to the buffer size by the socket.
			DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
			try {
				ssdp.receive(packet);
				heard += new String(packet.getData(), 0, packet.getLength(), "UTF-8");
			} catch (SocketTimeoutException e) {
			}
		}
		return heard;
	}
}
