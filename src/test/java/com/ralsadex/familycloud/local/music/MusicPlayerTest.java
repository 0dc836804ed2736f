/*
 * Drives the musicplayer activity under Robolectric. It hands over a list of milist tracks as a
 * Serialmilist extra plus a start position, and reaches the MediaPlayer, the LyricView and their
 * state through reflection. Each test installs the Host helpers and a ShadowMediaPlayer provider
 * that makes every data source a 60-second track. tearDown resets MyConstant.isNewVersion, the
 * renderer list and Host, so static state does not carry into the next test. The tests cover
 * stepping through the list, lyrics fetched beside a track served over HTTP, PlayEvent broadcasts,
 * sending the track to a peer, and cleanup on close.
 */
package com.ralsadex.familycloud.local.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.control.VideoControlActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.install();
		// The host's media: every data source plays for 60 s and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		// Some tests set these statics and the activity reads them, so they are put back before
		// the next test runs.
		MyConstant.isNewVersion = false;
		MainUiActivity.rendererDeviceInfoList.clear();
		Host.shutdown();
	}

	/**
	 * Builds a milist whose path is a real, empty .mp3 file in the temporary folder named after
	 * the track, so the player has a file to open. Album and singer are fixed strings.
	 */
	private milist track(String name) throws Exception {
		milist m = new milist();
		m.setMusicname(name);
		m.setMusicpath(tmp.newFile(name + ".mp3").getPath());
		m.setAlbume("album");
		m.setSonger("singer");
		return m;
	}

	/**
	 * Launches the player with the list and the position as intent extras. It then polls in 50 ms
	 * Host.run steps, at most 100 times (about 5 s), until the MediaPlayer read by reflection
	 * reports playing. It returns even if playback never starts and leaves that assertion to the
	 * caller.
	 */
	private musicplayer start(List<milist> list, int position) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), musicplayer.class);
		intent.putExtra("allserial", new Serialmilist(list));
		intent.putExtra("position", position);
		musicplayer p = Robolectric.buildActivity(musicplayer.class, intent).setup().get();
		MediaPlayer mp = ReflectionHelpers.getField(p, "myMediaPlayer");
		for (int i = 0; i < 100 && !mp.isPlaying(); i++) {
			Host.run(50); // the first track is prepared on a worker thread
		}
		return p;
	}

	@Test
	public void playsTheListFromThePositionThenNextAndEndToast() throws Exception {
		List<milist> list = new ArrayList<milist>();
		list.add(track("one"));
		list.add(track("two"));
		// The list is synchronized because the provider may run on a loader thread while the test
		// reads it. Its last entry tells which thread prepared the latest track.
		List<Thread> loaders = java.util.Collections.synchronizedList(new ArrayList<Thread>());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			loaders.add(Thread.currentThread());
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		musicplayer p = start(list, 0);
		MediaPlayer mp = ReflectionHelpers.getField(p, "myMediaPlayer");
		assertTrue(mp.isPlaying());
		assertEquals(DataSource.toDataSource(list.get(0).getMusicpath()), shadowOf(mp).getDataSource());
		AudioManager am = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		// The green seek bar's maximum equals the music stream's own maximum volume, not a fixed
		// range.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), ((SeekBar) p.findViewById(R.id.seekbar_green)).getMax());

		viewHolder.next.performClick();
		// Advancing the main looper by 800 ms lets work posted by the click run before the new
		// data source is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
		// the track is loaded off the main thread, as the first one is
		assertTrue(Host.until(() -> DataSource.toDataSource(list.get(1).getMusicpath()).equals(shadowOf(mp).getDataSource()) && mp.isPlaying()));
		assertTrue(loaders.get(loaders.size() - 1) != Looper.getMainLooper().getThread());

		// Pressing next on the second of two tracks ends in the audio_next toast.
		viewHolder.next.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
		assertEquals(p.getString(R.string.audio_next), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsTheLrcBesideTheTrackInStep() throws Exception {
		List<milist> list = new ArrayList<milist>();
		list.add(track("song"));
		// The lyric file has the same base name as song.mp3 and sits in the same folder, which the
		// web server below serves.
		FileWriter w = new FileWriter(new File(tmp.getRoot(), "song.lrc"));
		w.write("[ti:Song]\n[00:00.50]first line\n[00:02.00]second line\n");
		w.close();
		// Port 0 lets the system pick a free port, read back with getListeningPort, so the track
		// path can become an http URL.
		fi.iki.elonen.SimpleWebServer web = new fi.iki.elonen.SimpleWebServer("127.0.0.1", 0, tmp.getRoot(), true);
		web.start();
		list.get(0).setMusicpath("http://127.0.0.1:" + web.getListeningPort() + "/song.mp3"); // as the Music tab hands it over
		musicplayer p = start(list, 0);
		LyricView view = (LyricView) p.findViewById(R.id.LyricShow);
		List<LyricContent> shown = ReflectionHelpers.getField(view, "mLyric");
		// The [ti:Song] tag line is dropped, which leaves the two timed lines.
		assertEquals(2, shown.size());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
		// After 2.5 s of looper time, playback has passed both 0.5 s and 2.0 s, so the view's
		// index has moved to the second line, index 1.
		assertEquals(1, (int) ReflectionHelpers.getField(view, "mIndex"));
		web.stop();
	}

	@Test
	public void playEventsFromMyServiceDriveIt() throws Exception {
		// PlayEvent handling is checked with isNewVersion set. tearDown clears it again.
		MyConstant.isNewVersion = true;
		List<milist> list = new ArrayList<milist>();
		list.add(track("one"));
		list.add(track("two"));
		musicplayer p = start(list, 0);
		MediaPlayer mp = ReflectionHelpers.getField(p, "myMediaPlayer");
		// Each broadcast is followed by idling the main looper, so the receiver has run before the
		// player's state is checked.
		p.sendBroadcast(new Intent("PlayEvent").putExtra("cmdType", 1).putExtra("cmdValue", "1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.until(() -> DataSource.toDataSource(list.get(1).getMusicpath()).equals(shadowOf(mp).getDataSource()) && mp.isPlaying()));
		p.sendBroadcast(new Intent("PlayEvent").putExtra("cmdType", 23).putExtra("cmdValue", ""));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mp.isPlaying());
		p.sendBroadcast(new Intent("PlayEvent").putExtra("cmdType", 15).putExtra("cmdValue", ""));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.isFinishing());
	}

	@Test
	public void sendsTheTrackToAPrivateDeviceAsAUrlOfThisPhone() throws Exception {
		// The peer is this app at 127.0.0.2 with its command server (isNewVersion).
		MyConstant.isNewVersion = true;
		// The service runs for 500 ms and Host.peerListed is called before the player opens. The
		// first item of the device dialog, clicked below, is then expected to be the peer.
		Application app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, MyService.class));
		Host.startRequestedServices();
		Host.run(500);
		Host.peerListed();
		List<milist> list = new ArrayList<milist>();
		list.add(track("one"));
		musicplayer p = start(list, 0);

		viewHolder.tv.performClick();
		// Choosing the first device in the dialog finishes this player at once.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertTrue(p.isFinishing());
		// This screen hands over to VideoControlActivity; the peer opens its music player.
		Intent control = null;
		Intent peerPlayer = null;
		// Polls for up to 40 rounds of 100 ms and drains every started activity each round. A
		// VideoControlActivity intent is kept as control and any other intent as the peer's
		// player. The loop ends once the peer's player is found.
		for (int i = 0; i < 40 && peerPlayer == null; i++) {
			Host.run(100);
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				if (next.getComponent().getClassName().equals(VideoControlActivity.class.getName())) {
					control = next;
				} else {
					peerPlayer = next;
				}
			}
		}
		assertEquals("audio", control.getStringExtra("media_type"));
		String played = ((Serialmilist) peerPlayer.getSerializableExtra("allserial")).getMilist().get(0).getMusicpath();
		assertTrue(played, played.startsWith("http://") && played.endsWith(":8348" + list.get(0).getMusicpath()));
		// The control screen's volume bar sets the volume of the peer's player.
		Robolectric.buildActivity(musicplayer.class, peerPlayer).setup();
		// The peer's player is built first so that it exists when the control screen, given 1 s,
		// sends the volume.
		SeekBar bar = (SeekBar) Robolectric.buildActivity(VideoControlActivity.class, control).setup().get().findViewById(R.id.seekBar2);
		Host.run(1000);
		// Progress 3 followed by stop tracking sends the value. Both players run in this one
		// process, so the volume the peer sets can be polled through the AudioManager read here.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		AudioManager am = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(Host.until(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 3));
	}

	@Test
	public void backWhilePlayingReleasesTheWakeLockAndClosingStopsListeningForCalls() throws Exception {
		List<milist> list = new ArrayList<milist>();
		list.add(track("one"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), musicplayer.class);
		intent.putExtra("allserial", new Serialmilist(list));
		intent.putExtra("position", 0);
		org.robolectric.android.controller.ActivityController<musicplayer> c = Robolectric.buildActivity(musicplayer.class, intent).setup();
		musicplayer p = c.get();
		MediaPlayer mp = ReflectionHelpers.getField(p, "myMediaPlayer");
		// Waits with Host.until instead of start, because this test keeps the ActivityController
		// to drive the lifecycle by hand.
		assertTrue(Host.until(() -> mp.isPlaying()));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Back is sent while the track is still playing, then the full pause, stop and destroy
		// sequence runs before the wake lock and listeners are checked.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		TelephonyManager tm = (TelephonyManager) p.getSystemService(Context.TELEPHONY_SERVICE);
		// getListenersForFlags is called by reflection on the TelephonyManager shadow. An empty
		// result for LISTEN_CALL_STATE means no call-state listener is left registered.
		Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(tm), "getListenersForFlags",
				ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
		assertFalse(listeners.iterator().hasNext());
	}
}
