/*
 * Tests browsing a DLNA server's folders in MyFolderDLNAActivity, both from the home list and by
 * opening the server directly. Each test shares a temporary folder through the in-process media
 * server, starts MainActivity and waits with `Host.run` for discovery. It then walks the folder
 * list through the helpers here, which VideoControlActivityTest reuses. The screens are nested
 * ActivityGroups, so `embedded` is applied once or twice to reach the folder screen. tearDown
 * unshares every root, stops the server and any renderer, and finishes main, which every test
 * assigns.
 */
package com.ralsadex.familycloud.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import org.robolectric.shadows.ShadowAlertDialog;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.local.music.milist;
import com.ralsadex.familycloud.local.music.musicplayer;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.sharedFilesInfo.DeviceInfo;
import com.ralsadex.multiscreen.mediarenderer.MediaRenderer;
import com.ralsadex.multiscreen.mediarenderer.RecordingPlayer;
import com.ralsadex.multiscreen.mediaserver.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class MyFolderDLNAActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainActivity main;
	private MediaRenderer renderer;

	@Before
	public void setUp() throws Exception {
		Host.install();
		MediaServer.getInstance().start();
	}

	@After
	public void tearDown() {
		for (String path : new ArrayList<String>(MediaServer.getInstance().getRootPathList())) {
			MediaServer.getInstance().removePathFromRoot(path);
		}
		MediaServer.getInstance().stop();
		if (renderer != null) {
			renderer.stopServer();
		}
		main.finish();
		Host.shutdown();
	}

	/**
	 * The home list is shown once this phone is on it, that is once a discovery answer comes
	 * from this machine's own address. On loopback the app's own answer comes from 127.0.0.1,
	 * so the test answers as this phone from this machine's address; the datagram goes to
	 * 127.0.0.1 and stays on this machine.
	 */
	private static void answerAsThisPhone() throws Exception {
		String ip = MainUiActivity.getLocalIpAddress();
		// With no local address nothing is sent, and the home list must fill by other means.
		if (ip != null) {
			// Binding to this machine's own address on port 0 takes any free port and makes the
			// datagram's source that address.
			DatagramSocket socket = new DatagramSocket(new InetSocketAddress(ip, 0));
			byte[] data = "1:1:PHONE-test:PHONE-test:3:PHONE-test\0".getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 6544));
			socket.close();
		}
	}

	/** The texts of the rows a list shows. */
	public static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yields no rows.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.folderfile_name);
			// A row without folderfile_name is read from titleId instead.
			texts.add(String.valueOf((name != null ? name : (TextView) row.findViewById(R.id.titleId)).getText()));
		}
		return texts;
	}

	public static Activity embedded(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Starts the app and waits for the home list to show the device named name; opens it. */
	private static Activity openFromHomeList(MainActivity main, String name) throws Exception {
		// Another test JVM on this machine may hold the discovery port for a while: retry the
		// app's own connect until it has the port.
		for (int i = 0; i < 240 && (MainActivity.mSearchDeviceService == null || !MainActivity.mSearchDeviceService.connectSocket()); i++) {
			Host.run(500);
		}
		for (int i = 0; i < 100; i++) {
			Host.run(200);
			ListView list = (ListView) embedded(main).findViewById(R.id.devicelist);
			// Refreshes at i = 0, 25, 50 and 75, while the answer as this phone is sent at i = 2,
			// 7, 12 and so on.
			if (i % 25 == 0) {
				MainActivity.rightButton.performClick(); // refresh
			}
			if (i % 5 == 2) {
				answerAsThisPhone();
			}
			for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getCount(); j++) {
				View row = list.getAdapter().getView(j, null, list);
				if (name.equals(((TextView) row.findViewById(R.id.devicenameId)).getText().toString())) {
					// Clicking the row opens the device's tab screen inside the home group; the
					// second embedded call reaches its current tab.
					list.performItemClick(row, j, 0);
					Host.run(200);
					return embedded((ActivityGroup) embedded(main));
				}
			}
		}
		throw new AssertionError(name + " not on the home list");
	}

	/** Waits (refreshing the home list) until the renderer udn is among the share targets. */
	public static void waitForRenderer(String udn) throws Exception {
		for (int i = 0; i < 100; i++) {
			// Iterates over a copy, because discovery can change the shared list while it is being
			// read.
			for (DeviceInfo d : new ArrayList<DeviceInfo>(MainUiActivity.rendererDeviceInfoList)) {
				if (udn.equals(d.getDeviceUPNP())) {
					return;
				}
			}
			if (i % 25 == 0) {
				MainActivity.rightButton.performClick(); // refresh
			}
			Host.run(200);
		}
		throw new AssertionError("renderer not found");
	}

	/** Opens a DLNA server's content as a tap on its home-list entry does. */
	public static Activity openServer(MainActivity main, String udn) throws Exception {
		// The content screens read the device from these static fields as well as from the bundle,
		// so both are set as the home-list tap would set them.
		MyConstant.deviceNameString = "Tcl Media Server";
		MyConstant.deviceUuidString = udn;
		Bundle bd = new Bundle();
		bd.putBoolean("isPrivate", false);
		bd.putString("deviceName", MyConstant.deviceNameString);
		bd.putString("deviceUPNP", udn);
		bd.putString("deviceType", MyConstant.UNKNOWN);
		// false is passed through to goToMyActivity unchanged, as the home-list tap passes it.
		new MyClass().goToMyActivity(embedded(main), DeviceContentActivity.class, bd, false);
		Host.run(300);
		return embedded((ActivityGroup) embedded(main));
	}

	/** Waits until the folder list shows count rows. */
	public static List<String> waitRows(Activity folder, int count) throws Exception {
		ListView list = (ListView) folder.findViewById(R.id.music_listview);
		// Waits at most 150 × 100 ms; it returns the rows either way, so a failed wait shows the
		// actual rows in the caller's assert.
		for (int i = 0; i < 150 && rows(list).size() != count; i++) {
			Host.run(100);
		}
		return rows(list);
	}

	public static void click(Activity folder, int position) throws Exception {
		ListView list = (ListView) folder.findViewById(R.id.music_listview);
		// The row view is built fresh from the adapter; the position is passed as both position
		// and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void back(Activity folder) throws Exception {
		// The app routes the back key as a keyEvent broadcast tagged with the active screen's
		// flag.
		folder.sendBroadcast(new Intent("keyEvent").putExtra("activity", MainActivity.activityFlag).putExtra("keyCode", KeyEvent.KEYCODE_BACK));
		Host.run(300);
	}

	public static File share(TemporaryFolder tmp) throws Exception {
		// Builds Music holding a.mp3 and Live/b.mp3 as empty files, so the root lists [Music],
		// then [Live, a.mp3], then [b.mp3].
		File music = tmp.newFolder("Music");
		File live = new File(music, "Live");
		live.mkdir();
		new FileOutputStream(new File(music, "a.mp3")).close();
		new FileOutputStream(new File(live, "b.mp3")).close();
		assertTrue(MediaServer.getInstance().addPathToRoot(music.getPath()));
		return music;
	}

	@Test
	public void serverOnTheHomeListIsBrowsedLevelByLevel() throws Exception {
		share(tmp);
		renderer = MediaRenderer.getInstance(new RecordingPlayer());
		renderer.startServer();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForRenderer(renderer.getDevice().getUDN()); // the list offers folders only with one
		Activity folder = openFromHomeList(main, "Tcl Media Server");
		assertTrue(folder instanceof MyFolderDLNAActivity);
		assertEquals("[Music]", waitRows(folder, 1).toString());
		click(folder, 0);
		assertEquals("[Live, a.mp3]", waitRows(folder, 2).toString());
		click(folder, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // played on this phone
		Intent started, player = null;
		// Drains every started intent and keeps the last one, which is the player.
		while ((started = shadowOf(main).getNextStartedActivity()) != null) {
			player = started;
		}
		assertEquals(musicplayer.class.getName(), player.getComponent().getClassName());
		// The track is played through the server's ExportContent URL rather than from a local
		// path.
		assertTrue(((milist) player.getSerializableExtra("serial")).getMusicpath().contains("/ExportContent?id="));
		// Row 0 of [Live, a.mp3] is the Live folder, which holds only b.mp3.
		click(folder, 0);
		assertEquals("[b.mp3]", waitRows(folder, 1).toString());

		// Each back climbs one level: to Music's content, then to the root, then out to the home
		// screen.
		back(folder);
		assertEquals("[Live, a.mp3]", waitRows(folder, 2).toString());
		back(folder);
		assertEquals("[Music]", waitRows(folder, 1).toString());
		back(folder);
		assertTrue(embedded(main) instanceof MainUiActivity);
		// Gives the shadow media player a 60000 ms track, so preparing succeeds and playback can
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		musicplayer p = Robolectric.buildActivity(musicplayer.class, player).setup().get();
		assertTrue(Host.until(() -> ReflectionHelpers.<MediaPlayer>getField(p, "myMediaPlayer").isPlaying()));
	}

	@Test
	public void serverWithAnEmptyRootShowsTheLoadError() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Nothing is shared, so the root is empty and the screen must show the loaderror dialog
		// with no rows.
		Activity folder = openServer(main, MediaServer.getInstance().getUdn());
		assertTrue(folder instanceof MyFolderDLNAActivity);
		AlertDialog dialog = null;
		for (int i = 0; i < 150 && dialog == null; i++) {
			Host.run(100);
			dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals(folder.getString(R.string.loaderror), shadowOf(dialog).getTitle().toString());
		assertEquals("[]", rows((ListView) folder.findViewById(R.id.music_listview)).toString());
	}

	@Test
	public void browsingAndSendingToARendererLeaveNoWorkerThreadRunning() throws Exception {
		share(tmp);
		RecordingPlayer player = new RecordingPlayer();
		renderer = MediaRenderer.getInstance(player);
		renderer.setMediaPlayerCallBack(player);
		renderer.startServer();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String rendererUdn = renderer.getDevice().getUDN();
		waitForRenderer(rendererUdn);
		// Snapshot taken after discovery, so only threads started by browsing and sending are
		// counted.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		Activity folder = openServer(main, MediaServer.getInstance().getUdn());
		waitRows(folder, 1);
		click(folder, 0);
		assertEquals("[Live, a.mp3]", waitRows(folder, 2).toString());
		click(folder, 1);
		int target = 0;
		while (!rendererUdn.equals(MainUiActivity.rendererDeviceInfoList.get(target).getDeviceUPNP())) {
			target++;
		}
		// The renderer's entry sits one below its list index, because entry 0 of the chooser is
		// this phone.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(target + 1); // entry 0 is this phone
		Intent control = null;
		for (int i = 0; i < 150 && control == null; i++) {
			Host.run(100);
			control = shadowOf(main).getNextStartedActivity();
		}
		assertTrue(control != null); // sent
		// Gives the send threads time to end before the stacks are read.
		Host.run(300);
		int workers = 0;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : before.contains(t.getKey()) ? new StackTraceElement[0] : t.getValue()) {
				// Any new thread with a frame in the folder screen's nested classes counts once as
				// a leftover worker.
				if (f.getClassName().startsWith(MyFolderDLNAActivity.class.getName() + "$")) {
					workers++;
					break;
				}
			}
		}
		assertEquals(0, workers);
	}
}
