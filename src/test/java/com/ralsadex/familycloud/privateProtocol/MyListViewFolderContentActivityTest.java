/*
 * Robolectric tests of MyListViewFolderContentActivity, the list shown for a video or music
 * folder, on MediaHost's fake media: m.mp4 and n.mp4 in Movies and s.mp3 in Music, shared as video
 * and audio. list() opens a device's tab, 1 for video or 2 for music, and taps its first folder.
 * The tests check which player a tapped row starts and with what extras, including a remote device
 * whose URLs come from its server on port 8348. Further tests cover the unbound download message,
 * sharing a video to a private device that then plays it, and deleting a video with its thumbnail.
 */
package com.ralsadex.familycloud.privateProtocol;

import static com.ralsadex.familycloud.MediaHost.current;
import static com.ralsadex.familycloud.MediaHost.key;
import static com.ralsadex.familycloud.MediaHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MediaHost;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.local.music.Serialmilist;
import com.ralsadex.familycloud.local.music.musicplayer;
import com.ralsadex.familycloud.control.VideoControlActivity;
import com.ralsadex.familycloud.local.video.VideoPlayerActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyListViewFolderContentActivityTest {
	File m, n;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		MediaHost.install();
		m = MediaHost.media("video", "Movies", "m.mp4");
		n = MediaHost.media("video", "Movies", "n.mp4");
		MediaHost.media("audio", "Music", "s.mp3");
		MediaHost.share(MyConstant.sharedVideo, MyConstant.sharedAudio);
	}

	@After
	public void tearDown() {
		MyConstant.isNewVersion = false;
		MainUiActivity.rendererDeviceInfoList.clear();
		MediaHost.shutdown();
	}

	/** The first folder of tab (1 video, 2 music) of the device at ip, opened as a list. */
	ListView list(String ip, int tab) throws Exception {
		main = MediaHost.start();
		Activity tabs = MediaHost.open(main, ip, ip.equals("127.0.0.1"));
		tabs.findViewById(tab == 1 ? R.id.radio_button1 : R.id.radio_button2).performClick();
		// Gives the tab time to load its folders before the first one is tapped.
		Host.run(300);
		tap((GridView) current(tabs).findViewById(R.id.myfolder_gridview_Id), 0);
		return (ListView) current(main).findViewById(R.id.listViewfolderContentId);
	}

	/**
	 * Each call takes the next started activity, so successive calls return successive launches.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void anAudioRowPlaysInTheMusicPlayer() throws Exception {
		tap(list("127.0.0.1", 2), 0);
		Intent player = started();
		assertEquals(musicplayer.class.getName(), player.getComponent().getClassName());
		// The songs travel as one serialized list; row 0 is s.mp3, the only file in Music.
		Serialmilist songs = (Serialmilist) player.getSerializableExtra("allserial");
		assertEquals("s.mp3", songs.getMilist().get(0).getMusicname());
		assertTrue(songs.getMilist().get(0).getMusicpath().endsWith("/Music/s.mp3"));
	}

	@Test
	public void aRemoteVideoRowPlaysInTheVideoPlayer() throws Exception {
		// Row 1 of the remote list is n.mp4; its URI is served by the peer's HTTP server.
		tap(list("127.0.0.2", 1), 1);
		Intent player = started();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(1, player.getIntExtra("position", -1));
		assertTrue(player.getStringArrayListExtra("urilist").get(1).startsWith("http://127.0.0.2:8348/"));
	}

	@Test
	public void aDownloadBeforeTheServiceIsBoundSaysSo() throws Exception {
		// With binding refused, the download reports downerror instead of starting.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), MyDownloadService.class));
		ListView rows = list("127.0.0.2", 1);
		key(main, KeyEvent.KEYCODE_MENU);
		tap(rows, 1);
		current(main).findViewById(R.id.listViewDelete).performClick();
		assertEquals(main.getString(R.string.downerror), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVideoIsSharedToAPrivateDevice() throws Exception {
		MyConstant.isNewVersion = true; // the peer's command server
		ListView rows = list("127.0.0.1", 1);
		// A peer is set up to answer the share request.
		MediaHost.peerAnswers();
		key(main, KeyEvent.KEYCODE_MENU);
		// Selects n.mp4, row 1, in selection mode.
		tap(rows, 1);
		current(main).findViewById(R.id.listViewShared).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent control = started();
		assertEquals(VideoControlActivity.class.getName(), control.getComponent().getClassName());
		assertTrue(control.getStringArrayListExtra("list").get(0).endsWith("/Movies/n.mp4"));
		// Gives the peer time to receive the share and start its player, which here is the app
		// itself on loopback.
		Host.run(2000);
		// The second launch is the peer's player, queued after the control screen.
		Intent played = started(); // the peer plays it
		assertEquals(VideoPlayerActivity.class.getName(), played.getComponent().getClassName());
		assertTrue(played.getStringArrayListExtra("urilist").get(0).endsWith("/Movies/n.mp4"));
	}

	@Test
	public void aSelectedVideoIsDeletedWithItsThumbnail() throws Exception {
		ListView rows = list("127.0.0.1", 1);
		// Thumbnails live under .thumbs at the media root, named after the file with .jpg
		// appended.
		File thumb = new File(MediaHost.root, ".thumbs/m.mp4.jpg");
		assertTrue(thumb.exists());
		key(main, KeyEvent.KEYCODE_MENU);
		tap(rows, 0);
		current(main).findViewById(R.id.listViewDelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(1000);
		assertFalse(m.exists());
		assertFalse(thumb.exists());
		assertTrue(n.exists());
		// Only m.mp4 is gone; n.mp4 stays, leaving one row.
		assertEquals(1, rows.getAdapter().getCount());
	}
}
