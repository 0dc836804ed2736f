package com.ralsadex.familycloud.send.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.ShakeDetector;
import com.ralsadex.familycloud.local.picture.ShowPictureActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.sharedFilesInfo.DeviceInfo;
import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.mediarenderer.MediaPlayInterface;
import com.ralsadex.multiscreen.mediarenderer.MediaRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendPictureTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.install();
		MyConstant.isNewVersion = true;
	}

	@After
	public void tearDown() {
		MyConstant.isNewVersion = false;
		MainUiActivity.rendererDeviceInfoList.clear();
		Host.shutdown();
	}

	/** Opens the viewer on a picture and sends it to the first renderer listed. */
	private ShowPictureActivity sendFromViewer(String picture) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPictureActivity.class);
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(picture);
		intent.putStringArrayListExtra("urilist", urls);
		// setup drives the viewer through create, start and resume, so its views and click
		// handlers exist before the button is pressed.
		ShowPictureActivity viewer = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
		viewer.findViewById(R.id.playchnanel_picture).performClick();
		// Item 0 of the latest alert dialog is chosen. Idling the main looper then runs whatever
		// the click posted before the caller checks toasts and intents.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return viewer;
	}

	/**
	 * getNextStartedActivity removes each intent as it returns it, so drained intents are kept
	 * here. A later lookup for a different class can still find an intent drained earlier.
	 */
	private final ArrayList<Intent> started = new ArrayList<Intent>();

	private Intent started(Class<?> cls) {
		Intent i;
		// Everything pending is drained first, so asking for one class never loses intents of
		// other classes started in the meantime.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			started.add(i);
		}
		for (Intent s : started) {
			if (s.getComponent() != null && s.getComponent().getClassName().equals(cls.getName())) {
				return s;
			}
		}
		// Returns null when nothing matches, which keeps the polling loop below waiting.
		return null;
	}

	@Test
	public void sendsToAPrivateDeviceAndClosesWhenItsPlayerGoesBack() throws Exception {
		// The peer is this app at 127.0.0.2, its command server on (isNewVersion).
		Application app = RuntimeEnvironment.getApplication();
		// The service is requested through the application, and the shadow's pending service
		// starts are then run. The command server is therefore up before the peer is listed.
		app.startService(new Intent(app, MyService.class));
		Host.startRequestedServices();
		Host.run(500);
		Host.peerListed();

		String picture = tmp.newFile("p.png").getPath();
		ShowPictureActivity viewer = sendFromViewer(picture);
		assertEquals(viewer.getString(R.string.send_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(viewer.isFinishing());
		Intent sendIntent = started(SendPictureActivity.class);
		assertEquals("private", sendIntent.getStringExtra("net_type"));
		// The peer opens its viewer on the URL of the picture on this phone's file server.
		Intent peerViewer = null;
		// Polls up to 40 times at 100 ms each for the peer's viewer intent, about 4 s in all.
		for (int i = 0; i < 40 && peerViewer == null; i++) {
			Host.run(100);
			peerViewer = started(ShowPictureActivity.class);
		}
		String url = peerViewer.getStringArrayListExtra("urilist").get(0);
		// The URL must point at this phone's file server on port 8348 and end with the picture's
		// absolute path.
		assertTrue(url, url.startsWith("http://") && url.endsWith(":8348" + picture));

		SendPictureActivity send = Robolectric.buildActivity(SendPictureActivity.class, sendIntent).setup().get();
		Host.run(2500); // the first status poll
		// Not finished after the first poll, because the peer's player is still open.
		assertFalse(send.isFinishing());
		MainActivity.isback = true; // the peer's player is closed there
		// Waits up to 60 times 100 ms for a later status poll to see the closed player and finish
		// the activity.
		for (int i = 0; i < 60 && !send.isFinishing(); i++) {
			Host.run(100);
		}
		assertTrue(send.isFinishing());
	}

	/** The renderer's player: what it was asked to play, and whether it was stopped since. */
	static class Player implements MediaPlayInterface {
		/**
		 * The last URI passed to play. While it is null the player reports STOPPED; once set,
		 * PLAYING.
		 */
		volatile String played;
		/**
		 * Counts stop calls. Both fields are volatile so the test thread sees writes made on the
		 * renderer's threads.
		 */
		volatile int stops;

		public void setVolume(int volume) {}
		public int getVolume() { return 20; }
		public void setMute(boolean isMute) {}
		public boolean getMute() { return false; }
		public PLAY_STATE getPlayState() { return played == null ? PLAY_STATE.STOPPED : PLAY_STATE.PLAYING; }
		public PLAY_STATUS getPlayStatus() { return PLAY_STATUS.OK; }
		public void preparePlay(String uri) {}
		public void play(String uri, int startPosition) { played = uri; }
		public void stop() { stops++; }
		public void pause() {}
		public void seek(long time) {}
		public long getMediaDuration() { return 0; }
		public long getCurPlayPosition() { return 0; }
		/**
		 * Images, audio and video are all advertised, so the renderer accepts a picture.
		 */
		public List<String> getSupportedMediaType() { return Arrays.asList(MEDIA_TYPE_IMAGE, MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO); }
		public String getCurrentTransportActions() { return "Play,Stop"; }
	}

	@Test
	public void sendsToADlnaRendererAndStopsItOnExit() throws Exception {
		Player player = new Player();
		MediaRenderer renderer = MediaRenderer.getInstance(player);
		renderer.setRenderName("tv");
		assertTrue(renderer.startServer());
		try {
			String udn = renderer.getDevice().getUDN();
			MainActivity.remoteController = RemoteController.getInstance();
			// Repeats discovery up to 100 times, 100 ms apart, until the controller's private
			// getDevice finds the renderer's UDN.
			for (int i = 0; i < 100 && ReflectionHelpers.callInstanceMethod(MainActivity.remoteController, "getDevice",
					ReflectionHelpers.ClassParameter.from(String.class, udn)) == null; i++) {
				MainActivity.remoteController.search();
				Host.run(100);
			}
			// The renderer is listed with its UDN as the UPNP field, so the viewer's dialog offers
			// it as item 0.
			DeviceInfo tv = new DeviceInfo();
			tv.setDeviceName("tv");
			tv.setDeviceUPNP(udn);
			MainUiActivity.rendererDeviceInfoList.add(tv);

			String picture = tmp.newFile("d.png").getPath();
			ShowPictureActivity viewer = sendFromViewer(picture);
			assertTrue(viewer.isFinishing());
			// The renderer was asked to play the picture's URL on the file server's port 8348.
			assertTrue(player.played, player.played.endsWith(":8348" + picture));
			Intent sendIntent = started(SendPictureActivity.class);
			assertEquals(udn, sendIntent.getStringExtra("uuid"));

			MyService.mShakeDetector = new ShakeDetector(viewer); // what the running MyService provides
			int stops = player.stops;
			// Taking SendPictureActivity through its whole lifecycle must call stop on the
			// renderer's player exactly once.
			Robolectric.buildActivity(SendPictureActivity.class, sendIntent).setup().pause().stop().destroy();
			assertEquals(stops + 1, player.stops);
		} finally {
			// Statics are reset and the renderer stopped, so later tests start clean.
			MyService.mShakeDetector = null;
			renderer.stopServer();
			MainActivity.remoteController = null;
		}
	}
}
