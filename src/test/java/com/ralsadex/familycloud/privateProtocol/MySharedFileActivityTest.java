package com.ralsadex.familycloud.privateProtocol;

import static com.ralsadex.familycloud.MediaHost.current;
import static com.ralsadex.familycloud.MediaHost.key;
import static com.ralsadex.familycloud.MediaHost.tap;
import static com.ralsadex.familycloud.MediaHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MediaHost;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.mainUi.MainUiActivity;

import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MySharedFileActivityTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		MediaHost.install();
		MediaHost.media("images", "DCIM", "a.jpg");
		MediaHost.share(MyConstant.sharedPicture);
	}

	@After
	public void tearDown() {
		MyConstant.isNewVersion = false;
		MainUiActivity.upoloadDeviceList.clear();
		MediaHost.shutdown();
	}

	/** The folder tab of the device at ip: its shared root. */
	Activity folderTab(String ip) throws Exception {
		main = MediaHost.start();
		Activity tabs = MediaHost.open(main, ip, ip.equals("127.0.0.1"));
		// radio_button3 selects the folder tab. The 1500 ms run gives the root listing time to
		// load before the tab's current child activity is returned.
		tabs.findViewById(R.id.radio_button3).performClick();
		Host.run(1500);
		return current(tabs);
	}

	@Test
	public void aLocalFileIsUploadedToADevice() throws Exception {
		// Set before any screen starts, so the whole flow runs with isNewVersion on. tearDown
		// clears it again.
		MyConstant.isNewVersion = true;
		Activity folders = folderTab("127.0.0.1");
		// Called before the folder is opened, so it is in place by the time the upload starts.
		MediaHost.peerAnswers();
		folders.findViewById(R.id.rootfolderlayout).performClick();
		Host.run(500);
		ListView list = (ListView) current(main).findViewById(R.id.sharedFileId);
		// texts joins the row names with spaces, so the index of DCIM in the split list is the row
		// to tap. If DCIM were missing, indexOf would give -1.
		tap(list, Arrays.asList(texts(list, R.id.fileBrowerTv).split(" ")).indexOf("DCIM"));
		assertEquals("a.jpg", texts(list, R.id.fileBrowerTv));
		// The menu key comes before the tap, so row 0 (a.jpg) is picked for the browerViewShared
		// action instead of being opened.
		key(main, KeyEvent.KEYCODE_MENU);
		tap(list, 0);
		current(main).findViewById(R.id.browerViewShared).performClick();
		// The first item of the latest alert dialog is chosen. The 2000 ms run lets the transfer
		// begin, after which the service's upLoadFileName field must read a.jpg.
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.run(2000);
		MyService app = MediaHost.service(MyService.class);
		assertEquals("a.jpg", ReflectionHelpers.getField(app, "upLoadFileName"));
	}

	@Test
	public void anEmptyFolderSaysSo() throws Exception {
		// Created under the shared root before the screens load, so the root listing already
		// contains it.
		new java.io.File(MediaHost.root, "Empty").mkdirs();
		folderTab("127.0.0.1").findViewById(R.id.rootfolderlayout).performClick();
		Host.run(500);
		ListView list = (ListView) current(main).findViewById(R.id.sharedFileId);
		tap(list, Arrays.asList(texts(list, R.id.fileBrowerTv).split(" ")).indexOf("Empty"));
		// Both signs of an empty folder are checked: no rows in the list and the emptyDir toast.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(main.getString(R.string.emptyDir), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPathOutsideTheSharedRootIsRefused() throws Exception {
		folderTab("127.0.0.2");
		Bundle bd = new Bundle();
		// /etc lies outside the shared root. The test expects the same outcome as for a real empty
		// folder: an empty list and the emptyDir toast.
		bd.putString("rootpath", "/etc");
		new MyClass().goToMyActivity(main, MySharedFileActivity.class, bd, true);
		Host.run(1500);
		assertEquals(0, ((ListView) current(main).findViewById(R.id.sharedFileId)).getAdapter().getCount());
		assertEquals(main.getString(R.string.emptyDir), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRootFetchSaysSo() throws Exception {
		main = MediaHost.start();
		// A device that hangs up must leave the folder tab's root-path label showing the loaderror
		// text. The finally block closes the socket even when the assert fails, so the port is
		// free for later tests.
		ServerSocket bad = MediaHost.deviceThatHangsUp();
		try {
			Activity tabs = MediaHost.open(main, "127.0.0.2", false);
			tabs.findViewById(R.id.radio_button3).performClick();
			Host.run(1500);
			assertEquals(main.getString(R.string.loaderror), ((TextView) current(tabs).findViewById(R.id.rootPathId)).getText().toString());
		} finally {
			bad.close();
		}
	}
}
