package com.ralsadex.familycloud.privateProtocol;

import static com.ralsadex.familycloud.MediaHost.current;
import static com.ralsadex.familycloud.MediaHost.key;
import static com.ralsadex.familycloud.MediaHost.tap;
import static com.ralsadex.familycloud.MediaHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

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
import com.ralsadex.familycloud.local.picture.ShowPictureActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.send.picture.SendPictureActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyGridViewFolderContentActivityTest {
	File a, b;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		MediaHost.install();
		a = MediaHost.media("images", "DCIM", "a.jpg");
		b = MediaHost.media("images", "DCIM", "b.jpg");
		MediaHost.media("images", "Pictures", "c.jpg");
		MediaHost.share(MyConstant.sharedPicture);
	}

	@After
	public void tearDown() {
		// Static state changed by the sharing test; reset so it cannot carry into the next test.
		MyConstant.isNewVersion = false;
		MainUiActivity.rendererDeviceInfoList.clear();
		MediaHost.shutdown();
	}

	/** The DCIM folder opened from the picture tab of the device at ip. */
	GridView pictures(String ip) throws Exception {
		main = MediaHost.start();
		// The third argument is true only for the local device, and folder 0 of its picture tab is
		// DCIM.
		tap((GridView) current(MediaHost.open(main, ip, ip.equals("127.0.0.1"))).findViewById(R.id.myfolder_gridview_Id), 0);
		return (GridView) current(main).findViewById(R.id.gridViewfolderContentId);
	}

	@Test
	public void aTapOpensTheViewerAtThatPicture() throws Exception {
		GridView grid = pictures("127.0.0.1");
		// Cells are 100 dp tall; for example, at density 1.5 that is 150 px, rounded to a whole
		// pixel.
		assertEquals(Math.round(100 * grid.getResources().getDisplayMetrics().density), grid.getChildAt(0).getHeight()); // whole cells
		tap(grid, 1);
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowPictureActivity.class.getName(), viewer.getComponent().getClassName());
		// Tapped index 1 is b.jpg, and the viewer gets that position together with the whole URI
		// list.
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertTrue(viewer.getStringArrayListExtra("urilist").get(1).endsWith("/DCIM/b.jpg"));
	}

	@Test
	public void aSelectionIsSharedToAPrivateDevice() throws Exception {
		MyConstant.isNewVersion = true; // the peer's command server
		GridView grid = pictures("127.0.0.1");
		// A peer is set up to answer the share request.
		MediaHost.peerAnswers();
		// The menu key enters selection mode and shows the bottom menu, so the next tap selects
		// rather than opens.
		key(main, KeyEvent.KEYCODE_MENU);
		tap(grid, 0);
		current(main).findViewById(R.id.shared).performClick();
		// Picks the first device offered in the chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SendPictureActivity.class.getName(), send.getComponent().getClassName());
		assertTrue(send.getStringArrayListExtra("list").get(0).endsWith("/DCIM/a.jpg"));
	}

	@Test
	public void aSelectionIsDeleted() throws Exception {
		GridView grid = pictures("127.0.0.1");
		key(main, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, current(main).findViewById(R.id.bottomMenu).getVisibility());
		tap(grid, 0);
		current(main).findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(1000);
		assertFalse(a.exists());
		assertTrue(b.exists());
		// Only a.jpg is removed: the grid drops to one cell and the media rows go from three to
		// two.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(2, MediaHost.rows.size());
	}

	@Test
	public void aRemotePictureIsDownloaded() throws Exception {
		// On a remote device's page the same delete button fetches the selected picture into
		// TCLCloud rather than removing it.
		GridView grid = pictures("127.0.0.2");
		key(main, KeyEvent.KEYCODE_MENU);
		tap(grid, 1);
		current(main).findViewById(R.id.delete).performClick();
		File got = new File(Environment.getExternalStorageDirectory(), "TCLCloud/b.jpg");
		// Polls up to 20 times 500 ms, about 10 s, until the copy reaches the source size.
		for (int i = 0; i < 20 && got.length() < b.length(); i++) {
			Host.run(500);
		}
		assertEquals(b.length(), got.length());
	}

	@Test
	public void aDownloadBeforeTheServiceIsBoundSaysSoAndTheBindingEndsWithThePage() throws Exception {
		// The bind never connects, so the download hits the not-yet-bound path and shows
		// downerror.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), MyDownloadService.class));
		GridView grid = pictures("127.0.0.2");
		key(main, KeyEvent.KEYCODE_MENU);
		tap(grid, 1);
		current(main).findViewById(R.id.delete).performClick();
		assertEquals(main.getString(R.string.downerror), ShadowToast.getTextOfLatestToast());

		// The grid's connection is still registered after the failed bind and is released only
		// when its page is destroyed.
		assertTrue(gridBound());
		main.getLocalActivityManager().removeAllActivities();
		assertFalse(gridBound());
	}

	static boolean gridBound() {
		// Matches the activity class and any inner or anonymous class, whose names begin with the
		// outer name, e.g. ...Activity$1.
		for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())
			if (c.getClass().getName().startsWith(MyGridViewFolderContentActivity.class.getName()))
				return true;
		return false;
	}

	@Test
	public void deletingAWholeFolderDropsItOnce() throws Exception {
		GridView grid = pictures("127.0.0.1");
		key(main, KeyEvent.KEYCODE_MENU);
		// Selects every picture in the folder.
		current(main).findViewById(R.id.selecttitle).performClick();
		current(main).findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(1000);
		assertEquals(0, grid.getAdapter().getCount());
		key(main, KeyEvent.KEYCODE_BACK); // leaves selection
		key(main, KeyEvent.KEYCODE_BACK); // back to the tabs
		Activity tabs = current(main);
		// After DCIM is emptied only Pictures is listed. Switching tabs away and back must not
		// bring DCIM back or list Pictures twice.
		assertEquals("Pictures", texts((GridView) current(tabs).findViewById(R.id.myfolder_gridview_Id), R.id.folderNameId));
		tabs.findViewById(R.id.radio_button1).performClick();
		tabs.findViewById(R.id.radio_button0).performClick();
		Host.run(300);
		assertEquals("Pictures", texts((GridView) current(tabs).findViewById(R.id.myfolder_gridview_Id), R.id.folderNameId));
	}
}
