package com.ralsadex.familycloud.search;

import static com.ralsadex.familycloud.MediaHost.current;
import static com.ralsadex.familycloud.MediaHost.tap;
import static com.ralsadex.familycloud.MediaHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MediaHost;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.local.picture.ShowPictureActivity;
import com.ralsadex.familycloud.sharedFilesInfo.MySharedPath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MySearchActivityTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		MediaHost.install();
		MediaHost.media("images", "DCIM", "a.jpg");
		MediaHost.media("images", "DCIM", "b.jpg");
		MediaHost.share(MyConstant.sharedPicture);
		main = MediaHost.start();
	}

	@After
	public void tearDown() {
		MediaHost.shutdown();
	}

	/** The search screen of the device at ip, as its search button opens it. */
	ListView searchOn(String ip) throws Exception {
		// The device is opened before the search screen is started. The 500 ms run lets the screen
		// come up before its list view is looked up.
		MediaHost.open(main, ip, ip.equals("127.0.0.1"));
		new MyClass().goToMyActivity(main, MySearchActivity.class, null, false);
		Host.run(500);
		return (ListView) current(main).findViewById(R.id.searchFileListViewId);
	}

	void search(String key) throws Exception {
		((EditText) current(main).findViewById(R.id.searchInfoId)).setText(key);
		// The button is driven by a dispatched ACTION_UP touch event, not by performClick. The
		// 1500 ms run then lets the search complete.
		current(main).findViewById(R.id.searchBtnId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Host.run(1500);
	}

	@Test
	public void aLocalSearchHitOpensInTheViewer() throws Exception {
		ListView hits = searchOn("127.0.0.1");
		// "b.jp" matches b.jpg but not a.jpg, so exactly one hit is expected.
		search("b.jp");
		assertEquals("b.jpg", texts(hits, R.id.fileSearchTv));
		tap(hits, 0);
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowPictureActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives the hit's full path as the first entry of its urilist extra.
		assertTrue(viewer.getStringArrayListExtra("urilist").get(0).endsWith("/DCIM/b.jpg"));
	}

	@Test
	public void aLocalHitIsDeleted() throws Exception {
		ListView hits = searchOn("127.0.0.1");
		search("b.jp");
		// The menu key comes before the tap, so the tap selects the hit for the searchDelete
		// button instead of opening it.
		MediaHost.key(main, KeyEvent.KEYCODE_MENU);
		tap(hits, 0);
		current(main).findViewById(R.id.searchDelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(1500);
		assertFalse(new File(MediaHost.root, "DCIM/b.jpg").exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(MediaHost.root, "DCIM/b.jpg").getPath())); // the media library drops it
		// The deleted hit must also disappear from the list.
		assertEquals(0, hits.getAdapter().getCount());
	}

	@Test
	public void aDeletedHitLeavesNothingSelected() throws Exception {
		ListView hits = searchOn("127.0.0.1");
		// ".jp" matches both pictures, so there are two rows. Row 1 is selected, and the name in
		// row 0 is read before the delete as the file that must survive.
		search(".jp");
		MediaHost.key(main, KeyEvent.KEYCODE_MENU);
		tap(hits, 1);
		String kept = texts(hits, R.id.fileSearchTv).split(" ")[0];
		current(main).findViewById(R.id.searchDelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(1500);
		// A second delete press, with nothing left selected, must give the deleteError toast and
		// leave the kept file alone. This shows the selection is cleared after a delete.
		current(main).findViewById(R.id.searchDelete).performClick();
		assertEquals(main.getString(R.string.deleteError), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(MediaHost.root, "DCIM/" + kept).exists());
	}

	@Test
	public void aRemoteHitIsDownloaded() throws Exception {
		ListView hits = searchOn("127.0.0.2");
		search("b.jp");
		// Remote results arrive asynchronously, so the test polls for up to 8000 ms until the
		// adapter exists and has a row.
		MediaHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return hits.getAdapter() != null && hits.getAdapter().getCount() > 0;
			}
		}, 8000);
		MediaHost.key(main, KeyEvent.KEYCODE_MENU);
		tap(hits, 0);
		// On a remote hit, the searchDelete button is expected to fetch the file into a folder
		// under external storage. The poll waits until the file reaches the 2048 bytes the test
		// expects, so a partly written file doesn't pass.
		current(main).findViewById(R.id.searchDelete).performClick();
		final File got = new File(Environment.getExternalStorageDirectory(), "TCLCloud/b.jpg");
		MediaHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return got.length() == 2048;
			}
		}, 10000);
		assertEquals(2048, got.length());
	}

	@Test
	public void aRemoteFolderHitIsBrowsed() throws Exception {
		ListView hits = searchOn("127.0.0.2");
		// "DCI" matches only the DCIM folder, which is expected as the single hit.
		search("DCI");
		MediaHost.until(new Callable<Boolean>() {
			public Boolean call() {
				return hits.getAdapter() != null && hits.getAdapter().getCount() > 0;
			}
		}, 8000);
		assertEquals("DCIM", texts(hits, R.id.fileSearchTv));
		tap(hits, 0);
		Host.run(1500);
		ListView files = (ListView) current(main).findViewById(R.id.sharedFileId);
		String[] names = texts(files, R.id.fileBrowerTv).split(" ");
		// Sorted so the check doesn't depend on the order in which the remote listing returns its
		// rows.
		Arrays.sort(names);
		assertEquals("[a.jpg, b.jpg]", Arrays.toString(names));
	}

	@Test
	public void backOnTheSearchDialogDoesNotWaitForAMuteDevice() throws Exception {
		// The app's own share server is stopped and the test waits for port 7890 to free, so the
		// mute server can bind it.
		ReflectionHelpers.<MySharedPath>getField(MediaHost.service(MyService.class), "mySharedPath").stopShardService();
		MediaHost.waitForPorts(7890);
		final ServerSocket mute = new ServerSocket(7890); // accepts and never answers
		final List<Socket> held = new CopyOnWriteArrayList<Socket>();
		// Each accepted socket is held open and never answered, so the client's request hangs
		// instead of failing.
		new Thread(() -> { try { while (true) held.add(mute.accept()); } catch (Exception e) { } }).start();
		try {
			searchOn("127.0.0.2");
			search("DCI");
			Dialog progress = ShadowDialog.getLatestDialog();
			// After 4 s a helper thread closes the held sockets, so a back press that waited on
			// the device would take about 4 s. The 2000 ms bound shows the back press returns
			// without waiting and also dismisses the progress dialog.
			new Thread(() -> { try { Thread.sleep(4000); for (Socket s : held) s.close(); } catch (Exception e) { } }).start();
			long t = System.currentTimeMillis();
			progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(System.currentTimeMillis() - t < 2000);
			assertFalse(progress.isShowing());
		} finally {
			mute.close();
			// Closed again in finally, so the port and sockets are released even when an assert
			// fails.
			for (Socket s : held) s.close();
		}
	}

	@Test
	public void aCutFolderListingEndsTheLoading() throws Exception {
		ReflectionHelpers.<MySharedPath>getField(MediaHost.service(MyService.class), "mySharedPath").stopShardService();
		MediaHost.waitForPorts(7890);
		final ServerSocket cut = new ServerSocket(7890); // hangs up in the middle of each answer
		// For each connection, the fake reads one length-prefixed request, announces a 100-byte
		// answer, writes only the 14 bytes of "<classes path=", and closes. That cut-off reply
		// must end the folder loading with the remoteDisconnected dialog.
		new Thread(() -> { try { while (true) { Socket s = cut.accept(); new Thread(() -> { try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			in.readFully(new byte[in.readInt()]);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(100);
			out.writeBytes("<classes path=");
			s.close();
		} catch (Exception e) { } }).start(); } } catch (Exception e) { } }).start();
		try {
			searchOn("127.0.0.2");
			// The static searchPath is set directly, so the folder screen opens on DCIM without a
			// search hit being tapped.
			MySearchActivity.searchPath = MediaHost.root.getPath() + "/DCIM";
			new MyClass().goToMyActivity(main, MySearchShowFolderContentActivity.class, null, false);
			Host.run(1500);
			assertEquals(main.getString(R.string.remoteDisconnected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			cut.close();
		}
	}

	@Test
	public void aFailedRemoteSearchCanBeRepeated() throws Exception {
		ServerSocket bad = MediaHost.deviceThatHangsUp();
		try {
			ListView hits = searchOn("127.0.0.2");
			search("DCI");
			// Searching twice checks that a failed remote search leaves the screen able to search
			// again. The repeat also ends with no hits and the notFond toast.
			search("DCI");
			assertEquals(0, hits.getAdapter().getCount());
			assertEquals(main.getString(R.string.notFond), ShadowToast.getTextOfLatestToast());
		} finally {
			bad.close();
		}
	}
}
