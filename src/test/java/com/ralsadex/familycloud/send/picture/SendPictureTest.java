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

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.local.picture.ShowPictureActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.sharedFilesInfo.DeviceInfo;

import java.util.ArrayList;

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
		ShowPictureActivity viewer = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
		viewer.findViewById(R.id.playchnanel_picture).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return viewer;
	}

	private final ArrayList<Intent> started = new ArrayList<Intent>();

	private Intent started(Class<?> cls) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			started.add(i);
		}
		for (Intent s : started) {
			if (s.getComponent() != null && s.getComponent().getClassName().equals(cls.getName())) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void sendsToAPrivateDeviceAndClosesWhenItsPlayerGoesBack() throws Exception {
		// The peer is this app at 127.0.0.2, its command server on (isNewVersion).
		Application app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, MyService.class));
		Host.startRequestedServices();
		Host.run(500);
		DeviceInfo peer = new DeviceInfo();
		peer.setDeviceName("peer");
		peer.setDeviceIp("127.0.0.2");
		peer.setIsPrivateDevice(true);
		MainUiActivity.rendererDeviceInfoList.add(peer);

		String picture = tmp.newFile("p.png").getPath();
		ShowPictureActivity viewer = sendFromViewer(picture);
		assertEquals(viewer.getString(R.string.send_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(viewer.isFinishing());
		Intent sendIntent = started(SendPictureActivity.class);
		assertEquals("private", sendIntent.getStringExtra("net_type"));
		// The peer opens its viewer on the URL of the picture on this phone's file server.
		Intent peerViewer = null;
		for (int i = 0; i < 40 && peerViewer == null; i++) {
			Host.run(100);
			peerViewer = started(ShowPictureActivity.class);
		}
		String url = peerViewer.getStringArrayListExtra("urilist").get(0);
		assertTrue(url, url.startsWith("http://") && url.endsWith(":8348" + picture));

		SendPictureActivity send = Robolectric.buildActivity(SendPictureActivity.class, sendIntent).setup().get();
		Host.run(2500); // the first status poll
		assertFalse(send.isFinishing());
		MainActivity.isback = true; // the peer's player is closed there
		for (int i = 0; i < 60 && !send.isFinishing(); i++) {
			Host.run(100);
		}
		assertTrue(send.isFinishing());
	}
}
