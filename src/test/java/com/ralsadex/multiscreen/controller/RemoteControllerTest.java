/*
 * Drives one remote-control session end to end over loopback. The app's controlled server is
 * started with a listener that turns each callback into a string in received. The controller finds
 * the server, connects, and sends keys, binary data, an app request, touches, text and a command,
 * and the test waits for each expected string. got and on share received under this object's
 * monitor, so on, called from server threads, wakes a waiting got. The session is then
 * disconnected, the controller is destroyed and obtained again to reconnect, and stopping the
 * server must report the device as removed.
 */
package com.ralsadex.multiscreen.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralsadex.familycloud.Host;
import com.ralsadex.multiscreen.controlledserver.RemoteControlledListener;
import com.ralsadex.multiscreen.controlledserver.RemoteControlledServer;
import com.ralsadex.multiscreen.mediacontrol.ControlListener;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;
import com.ralsadex.multiscreen.util.Constant.TREVENTACTION;
import com.ralsadex.multiscreen.util.Constant.TRKEYCODE;

@RunWith(RobolectricTestRunner.class)
public class RemoteControllerTest {
	/**
	 * Event strings from both listeners in arrival order: on appends to it and got polls it.
	 */
	private final List<String> received = new ArrayList<String>();
	/**
	 * The bytes last handed to onSendBinaryData, compared element by element with the bytes that
	 * were sent.
	 */
	private byte[] data;
	private RemoteControlledServer server;

	@After
	public void tearDown() {
		// Runs even when the test fails, so the session and the server started by the test are
		// ended before the next test.
		RemoteController.getInstance().destroyController();
		server.stop();
	}

	/**
	 * Waits up to 60 rounds of 100 ms (about 6 s). wait releases the monitor, so on can add the
	 * event and its notifyAll ends a round early. The final contains check still counts an event
	 * that arrived during the last wait.
	 */
	private synchronized boolean got(String event) throws Exception {
		for (int i = 0; i < 60 && !received.contains(event); i++) {
			wait(100);
		}
		return received.contains(event);
	}

	/**
	 * Returns true so each server callback reports its action as handled.
	 */
	private synchronized boolean on(String event) {
		received.add(event);
		notifyAll();
		return true;
	}

	/**
	 * Polls the controller's device list up to 150 times, 100 ms apart (about 15 s), and treats a
	 * null list as empty. On rounds 0, 20, 40 and so on it also calls refreshDevices, so discovery
	 * is retried while waiting.
	 */
	private static boolean found(RemoteController controller, String udn) throws Exception {
		for (int i = 0; i < 150; i++) {
			ArrayList<MediaDevice> list = controller.getRemoteDeviceList();
			for (int j = 0; list != null && j < list.size(); j++) {
				if (udn.equals(list.get(j).getUdn())) {
					return true;
				}
			}
			if (i % 20 == 0) {
				controller.refreshDevices();
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void actionsSentByTheControllerReachTheServersListener() throws Exception {
		Host.loopback();
		// Each callback is flattened into one string holding all its arguments, e.g.
		// onTouchAction(TR_DOWN, 3, 4) becomes "TR_DOWN 3,4", so a single contains check verifies
		// the whole call.
		server = RemoteControlledServer.getInstance(new RemoteControlledListener() {
			public boolean onKeyAction(TREVENTACTION action, TRKEYCODE keyCode) {
				return on(action + " " + keyCode);
			}

			public boolean onTouchAction(TREVENTACTION action, int x, int y) {
				return on(action + " " + x + "," + y);
			}

			public boolean onTextInputAction(String text) {
				return on("text " + text);
			}

			public boolean onApplicationRequest(String applicationName, String extra, boolean flag) {
				return on("app " + applicationName + " " + extra + " " + flag);
			}

			public boolean onSendBinaryData(byte[] bytes, String fileName, String extra) {
				data = bytes;
				return on("data " + fileName + " " + extra);
			}

			public boolean onSendCommand(String commandName, String commandValue, String extra) {
				return on("command " + commandName + "=" + commandValue);
			}

			public void onControllerDisconnected() {
				on("disconnected");
			}
		});
		// Only additions and removals are recorded; event notifications and disconnects are
		// ignored here.
		ControlListener listener = new ControlListener() {
			public void onDeviceAdded(Device dev) {
				on("added " + dev.getUDN());
			}

			public void onDeviceRemoved(Device dev) {
				on("removed " + dev.getUDN());
			}

			public void onEventNotifyReceived(String uuid, long seq, String varName, String value) {
			}

			public void onDeviceDisconnected(String udn) {
			}
		};
		// Set before the server starts, so this listener receives the server's arrival.
		RemoteController.getInstance().setControlListener(listener);
		server.start();
		String udn = server.getDevice().getUDN();
		RemoteController controller = RemoteController.getInstance();
		assertTrue(found(controller, udn));
		assertTrue(got("added " + udn));
		// An unknown udn must be refused before the real one is entered.
		assertFalse(controller.enterRemoteServer("uuid:nobody"));

		assertTrue(controller.enterRemoteServer(udn));
		assertTrue(controller.isDeviceConnected());
		assertTrue(controller.sendKeyAction(TREVENTACTION.TR_DOWN, TRKEYCODE.TR_KEY_OK));
		assertTrue(controller.sendKeyAction(TREVENTACTION.TR_UP, TRKEYCODE.TR_KEY_OK));
		assertTrue(got("TR_PRESS TR_KEY_OK")); // down and up merged into one press
		byte[] bytes = { 0, 1, 2, (byte) 0xff };
		assertTrue(controller.sendBinaryData(bytes, "a.bin", "x"));
		assertTrue(got("data a.bin x"));
		assertArrayEquals(bytes, data);
		// The int 1 is expected to arrive as flag true, and "<&>" must reach the listener exactly
		// as sent.
		assertTrue(controller.sendApplicationRequest("player", 1, "<&>"));
		assertTrue(got("app player <&> true"));
		assertTrue(controller.sendTouchAction(TREVENTACTION.TR_DOWN, 3, 4));
		assertTrue(got("TR_DOWN 3,4"));
		Thread.sleep(600); // longer than the 500 ms sampling time
		assertTrue(controller.sendTouchAction(TREVENTACTION.TR_MOVE, 5, 6));
		assertTrue(controller.sendTouchAction(TREVENTACTION.TR_MOVE, 7, 8)); // within it: dropped
		Thread.sleep(600);
		// A full sampling window has passed again, so 9,10 is delivered. The checks below rely on
		// 5,6 having been handled before it.
		assertTrue(controller.sendTouchAction(TREVENTACTION.TR_MOVE, 9, 10));
		assertTrue(got("TR_MOVE 9,10"));
		assertTrue(received.contains("TR_MOVE 5,6"));
		assertFalse(received.contains("TR_MOVE 7,8"));
		// Text and command are sent back to back. got is used for both, so the test passes
		// whichever of them arrives first.
		assertTrue(controller.sendTextInput("hello"));
		assertTrue(controller.sendCommand("volume", "7", ""));
		assertTrue(got("command volume=7"));
		assertTrue(got("text hello"));

		// After disconnecting, a send must return false and isDeviceConnected must report false.
		controller.disconnectRemoteServer();
		assertTrue(got("disconnected"));
		assertFalse(controller.sendTextInput("gone"));
		assertEquals(false, controller.isDeviceConnected());

		controller.destroyController(); // a later getInstance controls again, combining keys
		controller = RemoteController.getInstance();
		controller.setControlListener(listener);
		// The new controller has to find the server again before it can enter it.
		assertTrue(found(controller, udn));
		assertTrue(controller.enterRemoteServer(udn));
		assertTrue(controller.sendKeyAction(TREVENTACTION.TR_DOWN, TRKEYCODE.TR_KEY_BACK));
		assertTrue(controller.sendKeyAction(TREVENTACTION.TR_UP, TRKEYCODE.TR_KEY_BACK));
		assertTrue(got("TR_PRESS TR_KEY_BACK"));
		// The removal must reach the listener set on the new controller. tearDown later calls stop
		// on the same server again.
		server.stop();
		assertTrue(got("removed " + udn));
	}
}
