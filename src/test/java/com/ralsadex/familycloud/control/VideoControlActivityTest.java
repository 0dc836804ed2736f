/*
 * Drives the remote-control screen end to end against a real in-process media server and a
 * renderer whose player records every call as a string. Each test starts the app's main activity,
 * lets its background service find devices, and then opens VideoControlActivity with an intent
 * that names the net type, media type, renderer uuid and URL list. `played` polls the recording
 * player while `Host.run` advances the app's threads. Some tests also compare live threads against
 * a snapshot to prove the screen's worker threads have ended. tearDown unshares every root path
 * and stops both servers, so the singletons start empty for the next test.
 */
package com.ralsadex.familycloud.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.folder.MyFolderDLNAActivityTest;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.multiscreen.mediarenderer.MediaRenderer;
import com.ralsadex.multiscreen.mediarenderer.RecordingPlayer;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;
import com.ralsadex.multiscreen.mediaserver.MediaServer;
import com.ralsadex.multiscreen.mediaserver.MediaServerTest;

@RunWith(RobolectricTestRunner.class)
public class VideoControlActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Records the renderer's play, pause, seek, volume and stop calls; `has` is what `played`
	 * waits on.
	 */
	private final RecordingPlayer player = new RecordingPlayer();
	private MediaRenderer renderer;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.install();
		MediaServer.getInstance().start();
		// The renderer is a singleton bound to this player; setMediaPlayerCallBack registers the
		// same object so the player can report back to it.
		renderer = MediaRenderer.getInstance(player);
		renderer.setMediaPlayerCallBack(player);
		renderer.startServer();
	}

	@After
	public void tearDown() {
		// Walks a copy, so removing paths does not change the list being iterated.
		for (String path : new ArrayList<String>(MediaServer.getInstance().getRootPathList())) {
			MediaServer.getInstance().removePathFromRoot(path);
		}
		MediaServer.getInstance().stop();
		renderer.stopServer();
		if (main != null) {
			main.finish();
		}
		Host.shutdown();
	}

	/**
	 * Checks up to 150 times, running the host 100 ms each time (about 15 s in all), and stops
	 * early once the call has been recorded.
	 */
	private boolean played(String call) throws Exception {
		for (int i = 0; i < 150 && !player.has(call); i++) {
			Host.run(100);
		}
		return player.has(call);
	}

	/** Live threads, not among before, that run a runnable made in the screen's method. */
	private static int threadsFrom(String method, Set<Thread> before) throws Exception {
		int n = 0;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// Threads that were already alive at the snapshot are given no frames, so only threads
			// started after it are examined.
			for (StackTraceElement f : before.contains(t.getKey()) ? new StackTraceElement[0] : t.getValue()) {
				// Anonymous and local classes are named Outer$N; matching on this prefix picks
				// frames from code nested in the screen.
				if (f.getClassName().startsWith(VideoControlActivity.class.getName() + "$")) {
					// Loading the class with initialize set to false runs no static initializer.
					// getEnclosingMethod is null for member classes, so only runnables declared
					// inside a method can match.
					Method m = Class.forName(f.getClassName(), false, VideoControlActivity.class.getClassLoader()).getEnclosingMethod();
					if (m != null && m.getName().equals(method)) {
						// The break counts each thread once, however many matching frames its
						// stack holds.
						n++;
						break;
					}
				}
			}
		}
		return n;
	}

	private static void drag(SeekBar bar, int progress) {
		// Replays a user drag as the listener would see it: start tracking, a progress change
		// marked as from the user, then stop tracking.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		l.onProgressChanged(bar, progress, true);
		l.onStopTrackingTouch(bar);
	}

	@Test
	public void songPushedFromTheBrowserIsPausedSoughtAndStopped() throws Exception {
		MyFolderDLNAActivityTest.share(tmp);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String rendererUdn = renderer.getDevice().getUDN();
		MyFolderDLNAActivityTest.waitForRenderer(rendererUdn);
		Activity folder = MyFolderDLNAActivityTest.openServer(main, MediaServer.getInstance().getUdn());
		MyFolderDLNAActivityTest.waitRows(folder, 1);
		MyFolderDLNAActivityTest.click(folder, 0);
		assertEquals("[Live, a.mp3]", MyFolderDLNAActivityTest.waitRows(folder, 2).toString());
		MyFolderDLNAActivityTest.click(folder, 1);
		// Finds the renderer's index in the shared renderer list; waitForRenderer has already
		// proved it is there, so the loop ends.
		int target = 0;
		while (!rendererUdn.equals(MainUiActivity.rendererDeviceInfoList.get(target).getDeviceUPNP())) {
			target++;
		}
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(target + 1); // entry 0 is this phone
		Intent control = null;
		// The chooser sends the song asynchronously, so the loop keeps running the host until the
		// main activity records the started control screen.
		for (int i = 0; i < 150 && control == null; i++) {
			Host.run(100);
			control = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(VideoControlActivity.class.getName(), control.getComponent().getClassName());
		assertEquals("dlna", control.getStringExtra("net_type"));
		ArrayList<String> list = control.getStringArrayListExtra("list");
		// The first URL of the pushed list must reach the renderer as a play call at position 0.
		assertTrue(played("play " + list.get(0) + " @0"));

		VideoControlActivity screen = Robolectric.buildActivity(VideoControlActivity.class, control).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the bar shows the volume read at the start
		assertEquals(player.volume, ((SeekBar) screen.findViewById(R.id.seekBar2)).getProgress());
		screen.findViewById(R.id.play).performClick();
		assertTrue(played("pause"));
		// 42000 is a position in milliseconds; the position text must therefore settle at 00:42,
		// as checked below.
		drag((SeekBar) screen.findViewById(R.id.seekBar1), 42000);
		assertTrue(played("seek 42000"));
		TextView position = (TextView) screen.findViewById(R.id.play_duration);
		for (int i = 0; i < 30 && !"00:42".equals(position.getText().toString()); i++) {
			Host.run(100); // the screen polls the renderer every second
		}
		assertEquals("00:42", position.getText().toString());
		assertEquals("02:00", ((TextView) screen.findViewById(R.id.total_duration)).getText().toString());
		// The volume bar maps its progress straight to the renderer's volume: dragging to 60
		// records "volume 60".
		drag((SeekBar) screen.findViewById(R.id.seekBar2), 60);
		assertTrue(played("volume 60"));
		// Back stops playback on the renderer and also finishes the screen.
		screen.findViewById(R.id.back).performClick();
		assertTrue(played("stop"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void slideshowPushesTheSelectedPictureAndCachesThePictures() throws Exception {
		File dir = tmp.newFolder("Pictures");
		ArrayList<String> urls = new ArrayList<String>();
		// Both files get the same image bytes; only their names and served URLs differ.
		for (String name : new String[] { "p1.png", "p2.png" }) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", 0));
			out.close();
		}
		// The server lists the folder's items, and each item's first resource URL is what the
		// screen will push.
		for (MediaServerItem item : MediaServer.getInstance().getLocalItemList(dir.getPath())) {
			urls.add(item.getItemNode().getFirstResource().getURL());
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(500); // MyService starts
		String udn = renderer.getDevice().getUDN();
		// The renderer must be found by the app's own control point before the screen can address
		// it by udn.
		assertTrue(MediaServerTest.found(MainActivity.remoteController, MediaControl.DEVICETYPE_MEDIARENDER, udn));
		Intent intent = new Intent().putExtra("net_type", "dlna").putExtra("media_type", "image").putExtra("uuid", udn).putStringArrayListExtra("list", urls);
		VideoControlActivity screen = Robolectric.buildActivity(VideoControlActivity.class, intent).setup().get();

		((Gallery) screen.findViewById(R.id.gallery)).setSelection(1);
		// Selecting gallery item 1 pushes that picture, not the first one, to the renderer.
		assertTrue(played("play " + urls.get(1) + " @0"));
		// Both URLs must end up in the image cache; the loop idles the main looper and runs the
		// host until they do, for at most 150 rounds.
		for (int i = 0; i < 150 && !(UrlConnectionActivity.containsKey(urls.get(0)) && UrlConnectionActivity.containsKey(urls.get(1))); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the loads are posted with a delay
			Host.run(100);
		}
		assertTrue(UrlConnectionActivity.containsKey(urls.get(0)) && UrlConnectionActivity.containsKey(urls.get(1)));
	}

	@Test
	public void wifiLossIsAnnounced() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(500); // MyService starts
		ArrayList<String> urls = new ArrayList<String>();
		// A loopback URL on which no server answers; this test only watches the connectivity
		// handling.
		urls.add("http://127.0.0.1:9/p.png");
		Intent intent = new Intent().putExtra("net_type", "dlna").putExtra("media_type", "image").putExtra("uuid", "uuid:none").putStringArrayListExtra("list", urls);
		VideoControlActivity screen = Robolectric.buildActivity(VideoControlActivity.class, intent).setup().get();
		MainActivity.activityFlag = 19; // opened from the DLNA folder screen
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Marks Wi-Fi as disconnected in the shadow ConnectivityManager; the broadcast that
		// follows lets the screen's receiver see the change.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.run(100);
		// The loss is reported twice: by a toast and by a dialog asking to set up the network.
		assertEquals(screen.getString(R.string.netdisconnect), ShadowToast.getTextOfLatestToast());
		assertEquals(screen.getString(R.string.setnetwork), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aRendererThatNoLongerAnswersEndsTheScreen() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(500); // MyService starts
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("http://127.0.0.1:9/a.mp3");
		// No renderer has this uuid, so the screen's calls to it get no answer.
		Intent intent = new Intent().putExtra("net_type", "dlna").putExtra("media_type", "audio").putExtra("uuid", "uuid:gone").putStringArrayListExtra("list", urls).putStringArrayListExtra("list_name", urls);
		VideoControlActivity screen = Robolectric.buildActivity(VideoControlActivity.class, intent).setup().get();
		Host.run(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.outtimeclose), shadowOf(dialog).getMessage().toString());
		// The positive button of the time-out dialog ends the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(100);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPictureStepTheRendererRefusesGoesBackToThePlayingOneAndNoThreadIsLeft() throws Exception {
		File dir = tmp.newFolder("Pictures");
		FileOutputStream out = new FileOutputStream(new File(dir, "p.png"));
		out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", 0));
		out.close();
		// The server URL of the one real picture; the list below surrounds it with a bad entry and
		// a variant.
		String good = MediaServer.getInstance().getLocalItemList(dir.getPath()).get(0).getItemNode().getFirstResource().getURL();
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("p0.png"); // no URL: the renderer cannot be sent it
		urls.add(good);
		// A third entry that differs from the second only as a string, so selecting it counts as a
		// new step.
		urls.add(good + "&2");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(500); // MyService starts
		String udn = renderer.getDevice().getUDN();
		assertTrue(MediaServerTest.found(MainActivity.remoteController, MediaControl.DEVICETYPE_MEDIARENDER, udn));
		VideoControlActivity.auto = false; // no slideshow steps of its own
		// Snapshot of live threads, so threadsFrom counts only what the screen starts.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		Intent intent = new Intent().putExtra("net_type", "dlna").putExtra("media_type", "image").putExtra("uuid", udn).putStringArrayListExtra("list", urls);
		org.robolectric.android.controller.ActivityController<VideoControlActivity> controller = Robolectric.buildActivity(VideoControlActivity.class, intent).setup();
		Gallery gallery = (Gallery) controller.get().findViewById(R.id.gallery);

		gallery.setSelection(1);
		assertTrue(played("play " + urls.get(1) + " @0"));
		// Stepping to entry 0 fails, and the screen must report failure_sendto in a dialog.
		gallery.setSelection(0);
		String refused = controller.get().getString(R.string.failure_sendto);
		assertTrue(Host.until(() -> refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		gallery.setSelection(2); // the step after the playing picture 1
		// After the refusal, the step from the picture still playing (1) to 2 must still be sent.
		assertTrue(played("play " + urls.get(2) + " @0"));
		// Gives any thread started for a step time to end before counting.
		Host.run(1500);
		// No send thread from synctosharedev may be left, and exactly one position-polling thread
		// from startUpdateSeekbar may remain while the screen lives.
		assertEquals(0, threadsFrom("synctosharedev", before));
		assertEquals(1, threadsFrom("startUpdateSeekbar", before));
		// Destroying the screen lets its polling thread end, so it does not run into later tests.
		controller.destroy();
	}

	@Test
	public void aStepThePrivateDeviceRejectsLeavesTheItemPlayingAndClosingEndsThePolling() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(500); // MyService starts
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("http://127.0.0.1:9/a");
		urls.add("http://127.0.0.1:9/b");
		MainUiActivity.m_api.NewNetSocket("127.0.0.1"); // no device answers there: every step is rejected
		// The same flow runs for audio and for video, because each type uses its own toast text.
		for (String type : new String[] { "audio", "video" }) {
			Intent intent = new Intent().putExtra("net_type", "private").putExtra("media_type", type).putStringArrayListExtra("list", urls).putStringArrayListExtra("list_name", urls);
			org.robolectric.android.controller.ActivityController<VideoControlActivity> controller = Robolectric.buildActivity(VideoControlActivity.class, intent).setup();
			VideoControlActivity screen = controller.get();
			screen.findViewById(R.id.next).performClick(); // no device connected: the step is rejected
			screen.findViewById(R.id.last).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The last toast is the one for the rejected previous-item step, and its text depends
			// on the media type.
			assertEquals(screen.getString(type.equals("audio") ? R.string.audio_last : R.string.video_last), ShadowToast.getTextOfLatestToast());
			// Runs the full teardown lifecycle; the private polling thread must then stop, which
			// Host.until waits for.
			controller.pause().stop().destroy();
			Thread poll = ReflectionHelpers.getField(screen, "updatethread");
			assertTrue(Host.until(() -> !poll.isAlive()));
		}
	}

	@Test
	public void aPictureStoredAgainInAFullCacheKeepsTheShownBitmap() throws Exception {
		// The cache is static, so it is cleared before and after the test to keep other tests
		// independent.
		UrlConnectionActivity.imagesCache.clear();
		ArrayList<String> batch = new ArrayList<String>();
		// The batch passed to putbitmap holds u0, the picture that counts as shown.
		batch.add("u0");
		// Stores 30 bitmaps under distinct keys so that the cache is full before u0 is stored
		// again.
		for (int i = 0; i < 30; i++) {
			UrlConnectionActivity.putbitmap("u" + i, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null, batch);
		}
		Bitmap shown = UrlConnectionActivity.get("u0");
		// Storing a new bitmap under the same key must not recycle the bitmap already handed out
		// by get.
		UrlConnectionActivity.putbitmap("u0", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null, batch);
		assertTrue(!shown.isRecycled());
		UrlConnectionActivity.imagesCache.clear();
	}
}
