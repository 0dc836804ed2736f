/*
 * Exercises ShowPictureActivity on picture files made in a temporary folder and handed over as the
 * urilist extra with position 0. The tests cover swiping through the gallery's ScreenSwitcher,
 * deleting a local picture, and saving a picture fetched from another device. A stub
 * ContentProvider under the media authority records the selection argument of each delete.
 * DeviceContentActivity statics are set per test and cleared in tearDown, and each test installs
 * Host with a card present.
 */
package com.ralsadex.familycloud.local.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MediaHost;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyURLCode;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.sharedFilesInfo.MyFilesInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShowPictureTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The phone's media store, as far as the viewer uses it: the rows deleted by path. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance and the test never holds a
		 * reference to it.
		 */
		static final ArrayList<String> deleted = new ArrayList<String>();

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		/**
		 * Keeps only a[0], the first selection argument, and reports one row deleted.
		 */
		public int delete(Uri u, String s, String[] a) { deleted.add(a[0]); return 1; }
	}

	@Before
	public void setUp() throws Exception {
		Host.install();
		Host.withCard();
	}

	@After
	public void tearDown() {
		DeviceContentActivity.isLocalDevice = false;
		DeviceContentActivity.myCurrentPathAllFiles = null;
		Host.shutdown();
	}

	/**
	 * Writes each named file with the text "picture " plus its name, for example "picture a.png",
	 * so that downloaded content can be matched byte for byte. Returns the paths in the given
	 * order.
	 */
	private ArrayList<String> pictures(String... names) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (String n : names) {
			File f = tmp.newFile(n);
			FileOutputStream out = new FileOutputStream(f);
			out.write(("picture " + n).getBytes());
			out.close();
			paths.add(f.getPath());
		}
		return paths;
	}

	/**
	 * Idles the main looper after setup so that posted work has run before the test looks at the
	 * pages.
	 */
	private ShowPictureActivity open(ArrayList<String> urls) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPictureActivity.class);
		intent.putStringArrayListExtra("urilist", urls);
		intent.putExtra("position", 0);
		ShowPictureActivity a = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void swipesToTheNextPictureThenTheEndToast() throws Exception {
		ShowPictureActivity a = open(pictures("a.png", "b.png"));
		// The viewer's ScreenSwitcher is read through the static gallery field.
		ScreenSwitcher pages = ShowPictureActivity.gallery.viewSwitcher;
		MediaHost.swipeLeft(pages.getChildAt(0));
		assertEquals(1, pages.mCurrentScreen);
		// A second left swipe on the last of two pictures stays on screen 1 and shows the pic_next
		// toast instead.
		MediaHost.swipeLeft(pages.getChildAt(1));
		assertEquals(1, pages.mCurrentScreen);
		assertEquals(a.getString(R.string.pic_next), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletesALocalPictureFileRowAndListEntry() throws Exception {
		// Registers the stub under the media authority, where the activity's delete of the media
		// row lands.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		DeviceContentActivity.isLocalDevice = true;
		ArrayList<String> paths = pictures("a.png", "b.png");
		// Two placeholder entries stand for the two pictures, so a successful delete leaves one.
		DeviceContentActivity.myCurrentPathAllFiles = new ArrayList<MyFilesInfo>();
		DeviceContentActivity.myCurrentPathAllFiles.add(new MyFilesInfo());
		DeviceContentActivity.myCurrentPathAllFiles.add(new MyFilesInfo());
		ShowPictureActivity a = open(paths);
		a.findViewById(R.id.delete_picture).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The file, its media row keyed by path and one list entry are all removed, and the viewer
		// closes.
		assertFalse(new File(paths.get(0)).exists());
		assertEquals(paths.get(0), MediaProvider.deleted.get(0));
		assertEquals(1, DeviceContentActivity.myCurrentPathAllFiles.size());
		assertTrue(a.isFinishing());
	}

	@Test
	public void downloadsAPictureOfAnotherDevice() throws Exception {
		// The other device is this app at 127.0.0.2: its file server serves the picture.
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), MyService.class));
		Host.startRequestedServices();
		Host.run(1000);
		ArrayList<String> remote = pictures("remote.png");
		// The path is encoded with MyURLCode.getEnCode, the form the file server at port 8348 is
		// asked for.
		remote.set(0, MyURLCode.getEnCode("http://127.0.0.2:8348" + remote.get(0)));
		// On a remote picture, clicking the delete_picture button leads to the file appearing
		// under external storage, which is what the loop below waits for.
		open(remote).findViewById(R.id.delete_picture).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "TCLCloud/remote.png");
		// Polls up to 100 times, 100 ms apart, while the saved file is missing or empty, since
		// length() is 0 in both cases.
		for (int i = 0; i < 100 && saved.length() == 0; i++) {
			Host.run(100);
		}
		assertEquals("picture remote.png", new String(Files.readAllBytes(saved.toPath())));
	}
}
