package com.ralsadex.familycloud.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.SeekBar;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.folder.MyFolderDLNAActivityTest;
import com.ralsadex.familycloud.folder.ShadowRealTabActivity;
import com.ralsadex.familycloud.folder.ShadowRealTabHost;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.multiscreen.mediarenderer.MediaRenderer;
import com.ralsadex.multiscreen.mediarenderer.RecordingPlayer;
import com.ralsadex.multiscreen.mediaserver.MediaServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowRealTabActivity.class, ShadowRealTabHost.class, ShadowRealTabHost.TabSpec.class })
public class VideoControlActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final RecordingPlayer player = new RecordingPlayer();
	private MediaRenderer renderer;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.install();
		MediaServer.getInstance().start();
		renderer = MediaRenderer.getInstance(player);
		renderer.startServer();
	}

	@After
	public void tearDown() {
		MediaServer.getInstance().removePathFromRoot(MediaServer.getInstance().getRootPathList().get(0));
		MediaServer.getInstance().stop();
		renderer.stopServer();
		main.finish();
		Host.shutdown();
	}

	private boolean played(String call) throws Exception {
		for (int i = 0; i < 50 && !player.has(call); i++) {
			Host.run(100);
		}
		return player.has(call);
	}

	private static void drag(SeekBar bar, int progress) {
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
		int target = 0;
		while (!rendererUdn.equals(MainUiActivity.rendererDeviceInfoList.get(target).getDeviceUPNP())) {
			target++;
		}
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(target + 1); // entry 0 is this phone
		Intent control = null;
		for (int i = 0; i < 50 && control == null; i++) {
			Host.run(100);
			control = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(VideoControlActivity.class.getName(), control.getComponent().getClassName());
		assertEquals("dlna", control.getStringExtra("net_type"));
		ArrayList<String> list = control.getStringArrayListExtra("list");
		assertTrue(played("play " + list.get(0) + " @0"));

		VideoControlActivity screen = Robolectric.buildActivity(VideoControlActivity.class, control).setup().get();
		screen.findViewById(R.id.play).performClick();
		assertTrue(played("pause"));
		drag((SeekBar) screen.findViewById(R.id.seekBar1), 42000);
		assertTrue(played("seek 42000"));
		drag((SeekBar) screen.findViewById(R.id.seekBar2), 60);
		assertTrue(played("volume 60"));
		screen.findViewById(R.id.back).performClick();
		assertTrue(played("stop"));
		assertTrue(screen.isFinishing());
	}
}
