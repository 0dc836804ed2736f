package com.ralsadex.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyURLCode;
import com.ralsadex.familycloud.local.video.VideoPlayerActivity;
import com.ralsadex.familycloud.privateCommunicationProtocol.NetSocket_API;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	NetSocket_API api = new NetSocket_API();
	final List<String> got = new ArrayList<String>();
	File clip;

	@Before
	public void setUp() throws Exception {
		MyConstant.isNewVersion = true;
		MyConstant.rootSdCard = tmp.newFolder("sdcard").getAbsolutePath() + "/";
		clip = new File(tmp.newFolder("shared"), "clip one.mp4");
		FileOutputStream out = new FileOutputStream(clip);
		out.write(new byte[10000]);
		out.close();
		Host.install();
		app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, MyService.class));
		Host.startRequestedServices();
		Host.run(1000);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getIntExtra("cmdType", 0) + ":" + intent.getIntExtra("cmdValue", -1));
			}
		}, new IntentFilter("UpLoadStateEvent"));
		api.setContext(app);
		assertTrue(api.NewNetSocket("127.0.0.2", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.what + ":" + msg.getData().getString("Duration"));
			}
		}));
	}

	@After
	public void tearDown() {
		api.Close();
		Host.shutdown();
		MyConstant.isNewVersion = false;
		MyConstant.rootSdCard = "/mnt/sdcard/";
		MainActivity.downloadStateIsChange = false;
	}

	@Test
	public void aPlayCommandFromTheClientOpensThePlayerAndDurationIsAnswered() throws Exception {
		String url = "http://127.0.0.1:8348/sdcard/Movies/trip.mp4";
		assertTrue(api.sendvideo(url));
		Host.run(800);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Arrays.asList(url), started.getStringArrayListExtra("urilist"));
		MainActivity.mediaDuration = 60000;
		api.getMediaDuration();
		Host.run(500);
		assertTrue(got.toString(), got.contains("2:60000"));
	}

	@Test
	public void aFileSentWithItsSenderNameIsTakenEndToEnd() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		api.setLoad(MyURLCode.getEnCode("http://127.0.0.2:8348" + clip.getAbsolutePath()) + ">>My phone");
		Host.run(500);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) d.findViewById(R.id.loadInfoId)).getText().toString().endsWith("My phone:clip one.mp4?"));
		d.findViewById(R.id.loadOkId).performClick();
		File saved = new File(MyConstant.rootSdCard + "/TCLCloud/clip one.mp4");
		for (int i = 0; i < 40 && !got.contains("671:103"); i++) {
			Host.run(100);
		}
		assertEquals(got.toString(), 10000, saved.length());
		assertTrue(got.toString(), got.contains("671:103"));
		api.getUpLoadProcess();
		Host.run(500);
		assertTrue(got.toString(), got.contains("415:100"));
	}

	@Test
	public void aNamelessSenderIsShownByAddressAndItsCancelClosesTheDialog() throws Exception {
		api.setLoad(MyURLCode.getEnCode("http://127.0.0.2:8348" + clip.getAbsolutePath()));
		Host.run(500);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) d.findViewById(R.id.loadInfoId)).getText().toString().matches(".*127\\.0\\.0\\.\\d:clip one.mp4\\?"));
		api.setUpLoadEnd();
		Host.run(500);
		assertFalse(d.isShowing());
	}
}
