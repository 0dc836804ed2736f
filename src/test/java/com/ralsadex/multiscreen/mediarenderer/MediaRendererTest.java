/*
 * Tests the app's MediaRenderer through a MediaControl control point on loopback, with
 * RecordingPlayer as the playback backend so each UPnP action can be checked as a recorded call.
 * setUp starts the renderer and waits until the control point has discovered it. tearDown stops
 * the control point, the renderer and the media server singleton, and restores the default time
 * zone that one test changes. The tests cover a pushed URL's transport control, server items sent
 * to the renderer with extra metadata, refusal of unknown devices and URLs, and event delivery to
 * a separate subscriber.
 */
package com.ralsadex.multiscreen.mediarenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.std.av.controller.MediaController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralsadex.familycloud.Host;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;
import com.ralsadex.multiscreen.mediaserver.MediaServer;
import com.ralsadex.multiscreen.mediaserver.MediaServerTest;

@RunWith(RobolectricTestRunner.class)
public class MediaRendererTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * One recording player serves both as the renderer's player and as its callback, so every
	 * request lands in one calls list.
	 */
	private final RecordingPlayer player = new RecordingPlayer();
	private MediaRenderer renderer;
	private MediaControl control;
	private String udn;
	/**
	 * Captured at construction so tearDown can restore it after the seek test changes the default
	 * zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		Host.loopback();
		renderer = MediaRenderer.getInstance(player);
		renderer.setMediaPlayerCallBack(player);
		renderer.startServer();
		udn = renderer.getDevice().getUDN();
		control = new MediaControl(null);
		control.startController();
		// Discovery must finish first so every action in the tests targets a device the control
		// point knows.
		assertTrue(MediaServerTest.found(control, MediaControl.DEVICETYPE_MEDIARENDER, udn));
	}

	@After
	public void tearDown() {
		control.stopController();
		renderer.stopServer();
		MediaServer.getInstance().stop();
		TimeZone.setDefault(zone);
	}

	@Test
	public void pushedUrlIsPlayedPausedSoughtAndStopped() throws Exception {
		// Playing a URL must first prepare it and then start playback at position 0.
		assertEquals(MediaControl.OPERATION_OK, control.play(udn, new URL("http://127.0.0.1:8348/a.mp4"), MediaControl.VIDEO_TYPE));
		assertTrue(player.has("prepare http://127.0.0.1:8348/a.mp4"));
		assertTrue(player.has("play http://127.0.0.1:8348/a.mp4 @0"));
		assertEquals(MediaControl.OPERATION_STATE_PLAYING, control.getPlayState(udn));
		assertEquals(MediaControl.OPERATION_OK, control.pause(udn));
		assertEquals(MediaControl.OPERATION_STATE_PAUSED_PLAYBACK, control.getPlayState(udn));
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the phone's own zone
		// A 90500 ms seek reaches the player as 90000: the sub-second part does not arrive.
		assertEquals(MediaControl.OPERATION_OK, control.seek(udn, 90500));
		assertTrue(player.has("seek 90000"));
		// Position and duration come back from RecordingPlayer: the position stored by seek, and
		// its fixed 120000 ms duration.
		assertEquals(90000, control.getCurPlayPosition(udn));
		assertEquals(120000, control.getMediaDuration(udn));
		assertEquals("Asia/Shanghai", TimeZone.getDefault().getID()); // times are read in GMT, the zone stays
		assertEquals(MediaControl.OPERATION_OK, control.play(udn));
		assertTrue(player.has("play http://127.0.0.1:8348/a.mp4 @90000")); // resumes where it paused
		// 35 is stored in the player's volume field and read back through getVolume.
		assertEquals(MediaControl.OPERATION_OK, control.setVolume(udn, 35));
		assertEquals(35, control.getVolume(udn));
		assertEquals(MediaControl.OPERATION_OK, control.setMute(udn, true));
		assertTrue(player.has("mute true"));
		// The player's fixed answer must pass through the renderer unchanged.
		assertEquals("Play,Stop,Pause,Seek", control.getCurrentTransportActions(udn));
		assertEquals(MediaControl.OPERATION_OK, control.stop(udn));
		assertEquals(MediaControl.OPERATION_STATE_STOPPED, control.getPlayState(udn));
	}

	@Test
	public void serverItemReachesTheRendererAsDidlLite() throws Exception {
		// An empty file is enough: only the resource URL and the metadata are checked, never the
		// content.
		File dir = tmp.newFolder("Videos");
		new FileOutputStream(new File(dir, "clip.mp4")).close();
		MediaServer server = MediaServer.getInstance();
		server.start();
		server.addPathToRoot(dir.getPath());
		assertTrue(MediaServerTest.found(control, MediaControl.DEVICETYPE_MEDIASERVER, server.getUdn()));
		// The first root entry of the server is the shared Videos folder; getItemList on its id
		// yields clip.mp4.
		ArrayList<MediaServerItem> items = control.getItemList(server.getUdn(), control.browse(server.getUdn()).get(0).getId());
		HashMap<String, String> extra = new HashMap<String, String>();
		// A custom key must reach the renderer's extra info unchanged, next to dc:title and
		// upnp:class taken from the item.
		extra.put("tcl:position", "42");

		assertEquals(MediaControl.OPERATION_OK, control.playWithExtraInfo(server.getUdn(), udn, items, extra));
		String url = items.get(0).getItemNode().getFirstResource().getURL();
		assertTrue(player.has("play " + url + " @0"));
		assertEquals("clip.mp4", renderer.getCurrentExtraInfo().get("dc:title"));
		assertEquals("42", renderer.getCurrentExtraInfo().get("tcl:position"));
		assertTrue(renderer.getCurrentExtraInfo().get("upnp:class").startsWith(MediaControl.VIDEO_TYPE));
		assertEquals(MediaControl.OPERATION_OK, control.play(server.getUdn(), udn, items.get(0).getId()));
		File sub = new File(dir, "Sub");
		sub.mkdir();
		new FileOutputStream(new File(sub, "deep.mp4")).close(); // root, Videos, Sub, deep.mp4
		// The first item is now deep.mp4 from Sub, so getItemList reaches files inside nested
		// folders.
		items = control.getItemList(server.getUdn(), control.browse(server.getUdn()).get(0).getId());
		assertEquals("deep.mp4", items.get(0).getName());
		assertEquals(MediaControl.OPERATION_OK, control.play(server.getUdn(), udn, items.get(0).getId()));
		assertTrue(player.has("play " + items.get(0).getItemNode().getFirstResource().getURL() + " @0"));
	}

	@Test
	public void unknownDevicesAndUrlsAreRefused() throws Exception {
		URL url = new URL("http://127.0.0.1:8348/a.mp4");
		// Unknown devices and a null URL each have their own code. pause on an unknown device
		// reports OPERATION_UPNP_ERROR rather than the UUID error that stop gives. browse of an
		// unknown server gives an empty list, while getItemList gives null.
		assertEquals(MediaControl.OPERATION_UUID_ERROR, control.play("uuid:nobody", url, MediaControl.AUDIO_TYPE));
		assertEquals(MediaControl.OPERATION_URL_ERROR, control.play(udn, (URL) null, MediaControl.AUDIO_TYPE));
		assertEquals(MediaControl.OPERATION_UUID_ERROR, control.play("uuid:nobody", udn, "1"));
		assertEquals(MediaControl.OPERATION_UUID_ERROR, control.stop("uuid:nobody"));
		assertEquals(MediaControl.OPERATION_UPNP_ERROR, control.pause("uuid:nobody"));
		assertEquals(0, control.browse("uuid:nobody").size());
		assertEquals(null, control.getItemList("uuid:nobody", "0"));
		// None of the refused calls may reach the player.
		assertTrue(player.calls.isEmpty());
	}

	@Test
	public void playStateEventsReachSubscribers() throws Exception {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		// A plain library MediaController subscribes directly, apart from MediaControl, so the raw
		// event notifications are seen.
		MediaController subscriber = new MediaController();
		subscriber.addEventListener(new EventListener() {
			public void eventNotifyReceived(String uuid, long seq, String varName, String value) {
				events.add(varName + "=" + value);
			}
		});
		subscriber.start();
		// Up to 150 rounds of 100 ms. Every 30th round, starting at 0, the subscriber searches and
		// the renderer announces itself, in case the first exchange was missed.
		for (int i = 0; i < 150 && subscriber.getDevice(udn) == null; i++) {
			if (i % 30 == 0) {
				subscriber.search();
				renderer.getDevice().announce();
			}
			Thread.sleep(100);
		}
		assertTrue(subscriber.subscribe(subscriber.getDevice(udn).getService("urn:schemas-upnp-org:service:AVTransport:1")));
		// The static call pushes a PLAYING transport state to subscribers. The loop waits for that
		// exact value rather than for any event.
		MediaRenderer.sentPlayStateEvent(MediaPlayInterface.PLAY_STATE.PLAYING);
		for (int i = 0; i < 150 && !events.contains("TransportState=PLAYING"); i++) {
			Thread.sleep(100);
		}
		subscriber.stop();
		// On failure, the message lists every event that did arrive.
		assertTrue(events.toString(), events.contains("TransportState=PLAYING"));
	}
}
