/*
 * Drives VideoPlayerActivity with a list of empty temporary video files and their names, reading
 * the MediaPlayer inside its R.id.vv view by reflection. setUp makes every data source a 60-second
 * track and puts a ShakeDetector in the static MyService field, and tearDown clears it. One test
 * plays the first file, moves to the next one and drags the volume popup to both ends. The other
 * test checks that the call-state listener registered on setup is gone after the activity is
 * destroyed.
 */
package com.ralsadex.familycloud.local.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.ShakeDetector;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.install();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// What the running MyService provides to the players.
		MyService.mShakeDetector = new ShakeDetector(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Cleared so the detector made for one test does not stay in the static field for the
		// next.
		MyService.mShakeDetector = null;
		Host.shutdown();
	}

	/**
	 * The player is a private field of the view with id vv, so it is read by reflection on every
	 * call.
	 */
	private static MediaPlayer player(VideoPlayerActivity a) {
		return ReflectionHelpers.getField(a.findViewById(R.id.vv), "mMediaPlayer");
	}

	/**
	 * Sends one touch at x = 10 and the given y, with down time and event time both now and no
	 * meta state. The y may lie outside the view.
	 */
	private static void touch(android.view.View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void playsTheListNextAndVolumePopup() throws Exception {
		ArrayList<String> uris = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		for (String n : new String[] { "a", "b" }) {
			uris.add(tmp.newFile(n + ".mp4").getPath());
			names.add(n);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
		intent.putStringArrayListExtra("urilist", uris);
		intent.putStringArrayListExtra("video_name_list", names);
		intent.putExtra("position", 0);
		VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		// Idling the main looper lets preparation finish before playing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player(a).isPlaying());
		assertEquals(DataSource.toDataSource(uris.get(0)), shadowOf(player(a)).getDataSource());

		// The next and voice buttons are found through controlView, a private field read by
		// reflection.
		View controls = ReflectionHelpers.getField(a, "controlView");
		controls.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertTrue(player(a).isPlaying());
		assertEquals(DataSource.toDataSource(uris.get(1)), shadowOf(player(a)).getDataSource());

		// The voice button opens the sound popup, whose content view is the SoundView bar.
		controls.findViewById(R.id.voice).performClick();
		PopupWindow sound = ReflectionHelpers.getField(a, "mSoundWindow");
		assertTrue(sound.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		// Dragging beyond the bar's ends sets the stream to its bounds.
		SoundView bar = (SoundView) sound.getContentView();
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// y = -500 lies above the bar and gives the stream maximum, while y = 5000 lies below it
		// and gives 0, so higher on the bar means louder.
		touch(bar, MotionEvent.ACTION_DOWN, -500);
		touch(bar, MotionEvent.ACTION_UP, -500);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		touch(bar, MotionEvent.ACTION_DOWN, 5000);
		touch(bar, MotionEvent.ACTION_UP, 5000);
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void closingThePlayerStopsListeningForCalls() throws Exception {
		ArrayList<String> uris = new ArrayList<String>();
		uris.add(tmp.newFile("a.mp4").getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
		intent.putStringArrayListExtra("urilist", uris);
		intent.putStringArrayListExtra("video_name_list", uris);
		intent.putExtra("position", 0);
		org.robolectric.android.controller.ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		TelephonyManager tm = (TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE);
		ReflectionHelpers.ClassParameter callState = ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE);
		// Right after setup a call-state listener is registered. After pause, stop and destroy,
		// none is left.
		assertTrue(((Iterable<?>) ReflectionHelpers.callInstanceMethod(shadowOf(tm), "getListenersForFlags", callState)).iterator().hasNext());
		c.pause().stop().destroy();
		assertFalse(((Iterable<?>) ReflectionHelpers.callInstanceMethod(shadowOf(tm), "getListenersForFlags", callState)).iterator().hasNext());
	}
}
