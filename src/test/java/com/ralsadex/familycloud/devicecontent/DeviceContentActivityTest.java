/*
 * Tests the device content screen, a tab host with one tab per media type, against a media index
 * faked by MediaHost. setUp indexes two DCIM images, one Pictures image, one video in Movies and
 * one audio file in Music. Each test opens the screen for either the local address (true) or a
 * remote one (false). It then switches tabs with the radio buttons, lets the host run, and reads
 * the folder names of the grid shown in the current tab. Remote tests first choose which media
 * types are shared; other tests cover the back key, a late search-end broadcast and the cleanup of
 * receivers.
 */
package com.ralsadex.familycloud.devicecontent;

import static com.ralsadex.familycloud.MediaHost.current;
import static com.ralsadex.familycloud.MediaHost.tap;
import static com.ralsadex.familycloud.MediaHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MediaHost;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.privateProtocol.MySharedFileActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceContentActivityTest {
	@Before
	public void setUp() throws Exception {
		MediaHost.install();
		MediaHost.media("images", "DCIM", "a.jpg");
		MediaHost.media("images", "DCIM", "b.jpg");
		MediaHost.media("images", "Pictures", "c.jpg");
		MediaHost.media("video", "Movies", "m.mp4");
		MediaHost.media("audio", "Music", "s.mp3");
	}

	@After
	public void tearDown() {
		MediaHost.shutdown();
	}

	static GridView grid(Activity tabs) {
		// The grid lives in the activity embedded in the current tab, not in the tab host itself.
		return (GridView) current(tabs).findViewById(R.id.myfolder_gridview_Id);
	}

	@Test
	public void localTabsShowTheMediaIndex() throws Exception {
		MainActivity main = MediaHost.start();
		Activity tabs = MediaHost.open(main, "127.0.0.1", true);
		// texts joins the folder names with spaces; images sit in two folders, in index order.
		assertEquals("DCIM Pictures", texts(grid(tabs), R.id.folderNameId));
		tabs.findViewById(R.id.radio_button2).performClick();
		Host.run(300);
		assertEquals("Music", texts(grid(tabs), R.id.folderNameId));
		tabs.findViewById(R.id.radio_button0).performClick();
		Host.run(300);
		// Tapping DCIM opens its content in the main activity's embedded screen, which holds the
		// two DCIM pictures.
		tap(grid(tabs), 0);
		GridView pictures = (GridView) current(main).findViewById(R.id.gridViewfolderContentId);
		assertEquals(2, pictures.getAdapter().getCount());
	}

	@Test
	public void remoteDeviceBrowsedTabByTabAndFolderByFolder() throws Exception {
		// Sharing all three types makes every tab of the remote device show content.
		MediaHost.share(MyConstant.sharedPicture, MyConstant.sharedVideo, MyConstant.sharedAudio);
		MainActivity main = MediaHost.start();
		Activity tabs = MediaHost.open(main, "127.0.0.2", false);
		assertEquals("DCIM Pictures", texts(grid(tabs), R.id.folderNameId));
		tabs.findViewById(R.id.radio_button1).performClick();
		Host.run(300);
		assertEquals("Movies", texts(grid(tabs), R.id.folderNameId));
		// This tab shows the device's root path, not media folders.
		tabs.findViewById(R.id.radio_button3).performClick();
		Host.run(1500);
		TextView root = (TextView) current(tabs).findViewById(R.id.rootPathId);
		assertEquals(MyConstant.rootSdCard, root.getText().toString());
		current(tabs).findViewById(R.id.rootfolderlayout).performClick();
		Host.run(1500);
		MySharedFileActivity files = (MySharedFileActivity) current(main);
		ListView list = (ListView) files.findViewById(R.id.sharedFileId);
		assertTrue(texts(list, R.id.fileBrowerTv), texts(list, R.id.fileBrowerTv).matches(".*DCIM.*"));
		// The row order is not fixed, so the row to tap is found by DCIM's index among the listed
		// names.
		tap(list, Arrays.asList(texts(list, R.id.fileBrowerTv).split(" ")).indexOf("DCIM"));
		Host.run(6000);
		// The files are compared sorted, so the order the remote side returns them in does not
		// matter.
		assertEquals("[a.jpg, b.jpg]", sorted(texts(list, R.id.fileBrowerTv)));
	}

	@Test
	public void unsharedTypesAreHidden() throws Exception {
		// Only pictures are shared, so the video tab must come up empty and show sharedVideoERROR.
		MediaHost.share(MyConstant.sharedPicture);
		MainActivity main = MediaHost.start();
		Activity tabs = MediaHost.open(main, "127.0.0.2", false);
		assertEquals("DCIM Pictures", texts(grid(tabs), R.id.folderNameId));
		tabs.findViewById(R.id.radio_button1).performClick();
		Host.run(300);
		assertEquals(0, grid(tabs).getAdapter().getCount());
		assertEquals(tabs.getString(R.string.sharedVideoERROR), ShadowToast.getTextOfLatestToast());
		// Back from the tabs returns the main activity to the home screen.
		MediaHost.key(main, KeyEvent.KEYCODE_BACK);
		assertTrue(current(main) instanceof MainUiActivity);
	}

	@Test
	public void aSearchEndAfterTheTabsAreBuiltAddsNoTabs() throws Exception {
		MainActivity main = MediaHost.start();
		DeviceContentActivity tabs = (DeviceContentActivity) MediaHost.open(main, "127.0.0.1", true);
		// A search-end event sent after the tabs exist must not add a second set of tabs; the four
		// built at opening remain.
		main.sendBroadcast(new Intent("searchMultiMediaFileEndEvent"));
		Host.run(500);
		assertEquals(4, tabs.getTabHost().getTabWidget().getTabCount());
	}

	@Test
	public void aDestroyedScreenLeavesNoKeyReceiver() throws Exception {
		MainActivity main = MediaHost.start();
		MediaHost.open(main, "127.0.0.1", true);
		// The local activity id is the class's toString joined with MainActivity.activityId, the
		// key the screen was started under.
		main.getLocalActivityManager().destroyActivity(DeviceContentActivity.class.toString() + MainActivity.activityId, true);
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// No registered receiver may be one of the screen's own classes or nested classes once
			// it is destroyed.
			assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(DeviceContentActivity.class.getName()));
		}
	}

	static String sorted(String words) {
		// Splits on single spaces and sorts, giving an order-free list such as [a.jpg, b.jpg].
		String[] w = words.split(" ");
		Arrays.sort(w);
		return Arrays.toString(w);
	}
}
