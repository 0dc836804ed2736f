package com.ralsadex.familycloud.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.baidu.oauth.BaiduOAuth;
import com.baidu.pcs.BaiduPCSClient;
import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The cloud-drive device: sign-in, content tabs, folder browser, over a temp cloud folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class })
public class BaiduCloudTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		MyConstant.isNewVersion = true;
		MyConstant.isOpenBaidu = true;
		Host.install();
		File root = tmp.newFolder("cloud");
		app = new File(root, "apps/PCS\u6d4b\u8bd5APP");
		write("pics/p.png", "PNGDATA");
		write("music/t.mp3", "ID3TRACK");
		write("videos/v.mp4", "MP4DATA");
		write("a/b/c.txt", "text");
		BaiduPCSClient.localRoot = root.getPath();
		BaiduPCSAPIConfig.mbPcsHost = BaiduPCSClient.startLocalServer(0);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(1500);
	}

	@After
	public void tearDown() {
		MyConstant.isNewVersion = false;
		MyConstant.isOpenBaidu = false;
		BaiduOAuth.result = BaiduOAuth.RESULT_COMPLETE;
		BaiduPCSClient.stopLocalServer();
		BaiduPCSAPIConfig.mbPcsHost = "https://pcs.baidu.com";
		Host.shutdown();
	}

	private void write(String path, String text) throws Exception {
		File f = new File(app, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private Activity current() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the cloud-drive entry, the last of the home list, and lets the sign-in run. */
	private void tapCloudEntry() throws Exception {
		ListView list = (ListView) current().findViewById(R.id.devicelist);
		ListAdapter adapter = list.getAdapter();
		int last = adapter.getCount() - 1;
		list.performItemClick(adapter.getView(last, null, list), last, last);
		Host.run(1500);
	}

	@Test
	public void signInFillsTheListsAndOpensTheTabs() throws Exception {
		tapCloudEntry();
		DeviceContentActivity content = (DeviceContentActivity) current();
		assertEquals(4, content.getTabHost().getTabWidget().getTabCount());
		assertEquals("pics", MainActivity.myCurrentPathPictureFilesInfoList.get(0).getCurrentPath());
		assertEquals("/apps/PCS\u6d4b\u8bd5APP/music/t.mp3", MainActivity.myCurrentPathAudioFilesInfoList.get(0).getCurrentPathAllFiles().get(0).getFilePath());
		assertEquals("v.mp4", MainActivity.myCurrentPathVideoFilesInfoList.get(0).getCurrentPathAllFiles().get(0).getFileName());
		assertTrue(MainActivity.mbOauth.length() > 0);
	}
}
