package com.ralsadex.familycloud.privateCommunicationProtocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.os.Build;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.common.MyConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class NetThreadHelperTest {
	/**
	 * Set from the binder callback on bind; the Host.until conditions check it for null before
	 * using it.
	 */
	NetThreadHelper helper;
	/**
	 * Counted by the listener's OnNotifyDeviceChange, so the test can see that adding the peer
	 * raised at least one notice.
	 */
	int changes;

	@After
	public void tearDown() {
		Host.shutdown();
		// Restores the refresh interval that the keyguard test lowers to 200 ms.
		MyConstant.refreshTime = 7000;
		MainActivity.mSearchDeviceService = null;
	}

	@Test
	public void aPeerAtAnotherAddressIsAnsweredAddedAndDropped() throws Exception {
		Host.install();
		Application app = RuntimeEnvironment.getApplication();
		app.bindService(new Intent(app, NetThreadHelper.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				helper = ((NetThreadHelper.LocalBinder) service).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Binding completes asynchronously, so this waits both for the binder and for the service
		// to have listed itself at 127.0.0.1.
		assertTrue(Host.until(() -> helper != null && helper.getUsers().containsKey("127.0.0.1")));
		helper.registerOnIpMSGReceiveListener(new NetThreadHelper.OnIpMSGReceiveListener() {
			public void OnIpMSGReceive(int cmdType, IpMessageProtocol imp) {
			}

			public void OnError(int errType) {
			}

			public void OnNotifyDeviceChange() {
				changes++;
			}
		});
		// Bound to a second loopback address so the service sees a sender other than itself; the 3
		// s timeout makes receive fail rather than hang if no answer comes.
		DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0));
		peer.setSoTimeout(3000);
		send(peer, "1:7:TV_Box:home:1:Living room\0");
		DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
		peer.receive(answer);
		IpMessageProtocol imp = new IpMessageProtocol(new String(answer.getData(), 0, answer.getLength(), "utf-8"));
		assertEquals(3, imp.getCommandNo());
		assertEquals(NetThreadHelper.PHONE_FLAG, imp.getSenderName());
		assertEquals("Living room", helper.getUsers().get("127.0.0.2").getUserName());
		assertEquals(2, helper.getUserCount());
		assertTrue(changes > 0);

		// Command 2 from the same address removes the peer, which the next line waits for.
		send(peer, "1:8:TV_Box:home:2:TV_Box\0home");
		assertTrue(Host.until(() -> !helper.getUsers().containsKey("127.0.0.2")));
		peer.close();
	}

	void send(DatagramSocket peer, String line) throws Exception {
		byte[] b = line.getBytes("utf-8");
		peer.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 6544));
	}

	@Test
	public void theServiceRefreshesDevicesInTheBackgroundUnderTheKeyguard() throws Exception {
		Host.install();
		Application app = RuntimeEnvironment.getApplication();
		// An instance made directly is placed in the static field, which is then expected to be
		// filled by MyService's background refresh.
		MainActivity.mSearchDeviceService = NetThreadHelper.newInstance();
		MyConstant.refreshTime = 200;
		// Restricted input mode stands for a locked screen; the refresh must still run under it.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		app.startService(new Intent(app, MyService.class));
		Host.startRequestedServices();
		// The alias expected for the device itself, e.g. PHONE followed by the emulated model
		// name.
		final String name = MyConstant.PHONE + Build.MODEL;
		assertTrue(Host.until(() -> MainActivity.mSearchDeviceService.getUsers().containsKey("127.0.0.1")
				&& name.equals(MainActivity.mSearchDeviceService.getUsers().get("127.0.0.1").getAlias())));
	}

	@Test
	public void packetsAreParsedWithTheExtraSectionWhole() {
		// Everything after the fifth colon is the extra section, kept whole with its own colons
		// and the NUL.
		IpMessageProtocol imp = new IpMessageProtocol("1:99:TV:home:3:a:b\0c");
		assertEquals("TV", imp.getSenderName());
		assertEquals("home", imp.getSenderHost());
		assertEquals(3, imp.getCommandNo());
		assertEquals("a:b\0c", imp.getAdditionalSection());
		// A non-numeric command field parses as 0.
		assertEquals(0, new IpMessageProtocol("1:99:TV:home:x").getCommandNo());
		// With only two fields there is no extra section, and the getter gives an empty string.
		assertEquals("", new IpMessageProtocol("1:99").getAdditionalSection());

		IpMessageProtocol out = new IpMessageProtocol();
		out.setVersion("1");
		out.setSenderName("me");
		out.setCommandNo(1);
		out.setAdditionalSection("x:y");
		String line = out.getProtocolString();
		// The unset host leaves an empty field between "me" and the command, and the second field
		// is filled with digits even though it was never set.
		assertTrue(line.matches("1:\\d+:me::1:x:y"));
		assertEquals("x:y", new IpMessageProtocol(line).getAdditionalSection());
	}
}
