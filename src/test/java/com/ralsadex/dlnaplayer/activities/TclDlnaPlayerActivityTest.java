/*
 * Robolectric tests of the player screens against real local networking. The first test shares a
 * temporary folder through the MediaServer singleton, then searches, browses and plays a file on
 * this phone or pushes it to a MediaRenderer that drives a RecordingPlayer. It also opens the
 * picture viewer and checks that a vanished server yields an empty list. The second test serves a
 * picture without Content-Length and then points the viewer at a refused port. The third checks
 * that destroying the player screen releases its MediaPlayer. Discovery is asynchronous, so
 * searches run in bounded retry loops.
 */
package com.ralsadex.dlnaplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.R;
import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;
import com.ralsadex.multiscreen.mediarenderer.MediaRenderer;
import com.ralsadex.multiscreen.mediarenderer.RecordingPlayer;
import com.ralsadex.multiscreen.mediaserver.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class TclDlnaPlayerActivityTest {
	/**
	 * Base64 bytes that become p.png and the HTTP stub's body. The tests only check that a
	 * drawable appears.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Records renderer commands as strings in calls. The push check reads the last entry.
	 */
	private final RecordingPlayer player = new RecordingPlayer();
	private MediaRenderer renderer;

	/**
	 * The server and renderer are process-wide singletons, so they are stopped after each test.
	 * renderer is null in tests that never create one.
	 */
	@After
	public void tearDown() {
		MediaServer.getInstance().stop();
		if (renderer != null) {
			renderer.stopServer();
		}
	}

	/**
	 * Inflates each adapter row and reads text1, falling back to white1 for the other row layout.
	 * Returns an empty list when there is no adapter.
	 */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(android.R.id.text1);
			texts.add(String.valueOf((text != null ? text : (TextView) row.findViewById(R.id.white1)).getText()));
		}
		return texts;
	}

	/**
	 * Clicks by visible text, so the text must be among the current rows.
	 */
	private static void click(ListView list, String text) {
		int i = rows(list).indexOf(text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/**
	 * Index of text among the latest alert dialog's items, or -1 if absent.
	 */
	private static int item(String text) {
		return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).indexOf(text);
	}

	/** Whether the last search found the renderer. */
	private static boolean known(MediaRenderer renderer) {
		// The list is null when no renderer was found, which the loop guard covers.
		List<MediaDevice> list = RemoteController.getInstance().getAllDeviceByDeviceType(MediaControl.DEVICETYPE_MEDIARENDER, MediaControl.DEVICE_GET_MODE.LIST);
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).getUdn().equals(renderer.getDevice().getUDN())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void searchListsTheServerWhichIsBrowsedAndItsFilesPlayedHereOrPushed() throws Exception {
		Host.loopback();
		File songs = tmp.newFolder("Songs");
		new FileOutputStream(new File(songs, "s.mp3")).close();
		FileOutputStream png = new FileOutputStream(new File(songs, "p.png"));
		png.write(Base64.decode(PNG, 0));
		png.close();
		renderer = MediaRenderer.getInstance(player);
		renderer.setRenderName("Living room TV");
		TclDlnaPlayerActivity screen = Robolectric.buildActivity(TclDlnaPlayerActivity.class).setup().get();
		MediaServer.getInstance().addPathToRoot(songs.getPath()); // it shares /mnt/sdcard/music, absent here
		ListView list = (ListView) screen.findViewById(R.id.deepblue);
		// Repeats search and show-servers up to 15 times until the shared server's row appears.
		for (int i = 0; i < 15 && !rows(list).contains("lyr service"); i++) {
			screen.findViewById(R.id.musicsduration).performClick(); // search
			screen.findViewById(R.id.transparent_background).performClick(); // show the servers
		}
		click(list, "lyr service");
		assertEquals("[Songs]", rows(list).toString());
		int ink = ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getCurrentTextColor();
		assertTrue(Integer.toHexString(ink), Color.luminance(ink) < 0.5f); // dark names on the white list
		click(list, "Songs");
		click(list, "s.mp3");
		// Before the renderer starts, the play-where dialog offers only this phone.
		assertEquals("[" + screen.getString(R.string.local) + "]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())); // no renderer yet
		renderer.startServer();
		for (int i = 0; i < 15 && !known(renderer); i++) {
			screen.findViewById(R.id.musicsduration).performClick(); // search
		}
		screen.findViewById(R.id.musicsduration).performClick(); // search: the renderer too
		click(list, "s.mp3");
		// The browsed folder stays listed across a search, and this phone stays the first choice.
		assertEquals("[p.png, s.mp3]", rows(list).toString());
		assertEquals(screen.getString(R.string.local), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);

		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item("Living room TV"));
		// Pushing makes the renderer play an ExportContent URL from position 0.
		assertTrue(player.calls.toString(), player.calls.get(player.calls.size() - 1).matches("play http://.*/ExportContent\\?id=.* @0"));

		click(list, "s.mp3");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // this phone
		Intent song = shadowOf(screen).getNextStartedActivity();
		assertEquals(DlnaMediaPlayerActivity.class.getName(), song.getComponent().getClassName());
		// Registers a 60 s duration for the song's URL so the shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), song.getData()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		DlnaMediaPlayerActivity player = Robolectric.buildActivity(DlnaMediaPlayerActivity.class, song).setup().get();
		player.findViewById(R.id.playButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, player.findViewById(R.id.playButton).getVisibility()); // playing: controls hidden
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		player.findViewById(R.id.pauseButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		player.findViewById(R.id.playButton).performClick();
		Thread.sleep(1600); // the timer queues a progress update
		shadowOf(Looper.getMainLooper()).idle();
		// On a 0 to 100 bar, 10 is 6 s of 60 s. If the 6 s spent paused had counted, the 12 s
		// would read 20.
		assertEquals(10, ((SeekBar) player.findViewById(R.id.seekBar)).getProgress()); // paused at 6 of 60 s, went on from there
		Thread.sleep(1600);
		player.findViewById(R.id.stopButton).performClick(); // with a progress update queued
		shadowOf(Looper.getMainLooper()).idle();

		click(list, "p.png");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // this phone
		Intent picture = shadowOf(screen).getNextStartedActivity();
		assertEquals(PictureViewActivity.class.getName(), picture.getComponent().getClassName());
		PictureViewActivity view = Robolectric.buildActivity(PictureViewActivity.class, picture).setup().get();
		ImageView image = (ImageView) view.findViewById(R.id.deviceImageView);
		// Waits up to 150 × 100 ms for the picture to load.
		for (int i = 0; i < 150 && image.getDrawable() == null; i++) {
			Host.run(100);
		}
		assertNotNull(image.getDrawable());

		// Menu item 1 opens the About screen.
		shadowOf(screen).clickMenuItem(1);
		assertEquals(AboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen.findViewById(R.id.transparent_background).performClick(); // the servers again
		MediaServer.getInstance().stop();
		// i == 0 forces at least one search; after that, searching stops once no media server is
		// listed.
		for (int i = 0; i < 15 && (i == 0 || RemoteController.getInstance().getAllDeviceByDeviceType(MediaControl.DEVICETYPE_MEDIASERVER, MediaControl.DEVICE_GET_MODE.LIST) != null); i++) {
			screen.findViewById(R.id.musicsduration).performClick(); // search: none left
		}
		click(list, "lyr service"); // the row shown, of a server now gone
		// A row of a server that is gone browses to an empty list.
		assertEquals("[]", rows(list).toString());
	}

	@Test
	public void pictureWithoutALengthIsShownAndAFailedDownloadSaysSo() throws Exception {
		// Port 0 picks any free port on loopback.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/p.png", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, 0); // chunked, no Content-Length
				exchange.getResponseBody().write(Base64.decode(PNG, 0));
				exchange.close();
			}
		});
		server.start();
		try {
			PictureViewActivity view = Robolectric.buildActivity(PictureViewActivity.class, new Intent("image", Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/p.png"))).setup().get();
			ImageView image = (ImageView) view.findViewById(R.id.deviceImageView);
			for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
				Host.run(100);
			}
			assertNotNull(image.getDrawable());
		} finally {
			server.stop(0);
		}

		// Takes a free port and closes it, so the viewer's connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		Robolectric.buildActivity(PictureViewActivity.class, new Intent("image", Uri.parse("http://127.0.0.1:" + closed.getLocalPort() + "/p.png"))).setup();
		TextView text = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.deviceTextView);
		// Waits while the dialog still shows its loading text.
		for (int i = 0; i < 100 && text.getText().toString().equals("progress..."); i++) {
			Host.run(100);
		}
		assertTrue(text.getText().toString(), text.getText().toString().contains("ConnectException"));
	}

	@Test
	public void closingThePlayerReleasesIt() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of every MediaPlayer created, so the one the screen makes can be
		// checked.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		// Nothing listens on this port; only the registered media info lets the player prepare.
		Intent song = new Intent("audio", Uri.parse("http://127.0.0.1:4005/ExportContent?id=3&ext=.mp3"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), song.getData()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<DlnaMediaPlayerActivity> screen = Robolectric.buildActivity(DlnaMediaPlayerActivity.class, song.setClass(RuntimeEnvironment.getApplication(), DlnaMediaPlayerActivity.class)).setup();
		screen.get().findViewById(R.id.playButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.pause().stop().destroy();
		// END is the state after release(), so destroying the screen must release the player.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
