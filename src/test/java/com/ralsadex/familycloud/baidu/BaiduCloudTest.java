/*
 * Exercises the cloud-drive entry of MainActivity against a local server that BaiduPCSClient runs
 * over a temp folder. setUp builds the folder tree, starts the server, points mbPcsHost at it, and
 * then launches MainActivity. Tests sign in by tapping the last home-list entry, open the folder
 * tab, and drive the lists through taps, long presses and back keys. They check what is shown
 * through shown and what changed on disk. Stream URLs that the app builds are fetched over HTTP to
 * prove they reach the file content. tearDown restores the static switches, the sign-in result,
 * the server host and the upload device list.
 */
package com.ralsadex.familycloud.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.oauth.BaiduOAuth;
import com.baidu.pcs.BaiduPCSClient;
import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MediaHost;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.local.music.milist;
import com.ralsadex.familycloud.mainUi.MainUiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The cloud-drive device: sign-in, content tabs, folder browser, over a temp cloud folder. */
@RunWith(RobolectricTestRunner.class)
public class BaiduCloudTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		MyConstant.isNewVersion = true;
		MyConstant.isOpenBaidu = true;
		MediaHost.install(); // this phone's card, where a file sent to it is saved
		File root = tmp.newFolder("cloud");
		// All cloud content sits under apps/ plus the app folder name, which the expected paths in
		// the tests repeat.
		app = new File(root, "apps/PCS\u6d4b\u8bd5APP");
		new File(app, "pics").mkdirs();
		// A 37 by 23 PNG; the picture tests wait for a decoded width of 37.
		ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", new File(app, "pics/my p.png"));
		// Eight bytes, the length the sending test waits for.
		write("music/evening song.mp3", "ID3TRACK");
		write("videos/v.mp4", "MP4DATA");
		write("a/b/c.txt", "text");
		// The server serves files below root, and startLocalServer(0) returns the host the app is
		// then given, so the stream URLs it builds point there.
		BaiduPCSClient.localRoot = root.getPath();
		BaiduPCSAPIConfig.mbPcsHost = BaiduPCSClient.startLocalServer(0);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the home screen settle before a test taps it.
		Host.run(1500);
	}

	@After
	public void tearDown() {
		MyConstant.isNewVersion = false;
		MyConstant.isOpenBaidu = false;
		// cancelledSignInReturnsHome changes the sign-in result, so it is put back for the next
		// test.
		BaiduOAuth.result = BaiduOAuth.RESULT_COMPLETE;
		BaiduPCSClient.stopLocalServer();
		BaiduPCSAPIConfig.mbPcsHost = "https://pcs.baidu.com";
		MainUiActivity.upoloadDeviceList.clear();
		MediaHost.shutdown();
	}

	private void write(String path, String text) throws Exception {
		File f = new File(app, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Screens are embedded in MainActivity's LocalActivityManager, so the one in front is read
	 * there.
	 */
	private Activity current() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the cloud-drive entry, the last of the home list, and lets the sign-in run. */
	private void tapCloudEntry() throws Exception {
		tap(current(), R.id.devicelist, ((ListView) current().findViewById(R.id.devicelist)).getAdapter().getCount() - 1);
		Host.run(700);
	}

	@Test
	public void signInFillsTheListsAndOpensTheTabs() throws Exception {
		tapCloudEntry();
		DeviceContentActivity content = (DeviceContentActivity) current();
		// Four tabs, and the picture, audio and video lists are filled from the cloud tree: the
		// pics folder, the song's full path under the app folder, and v.mp4.
		assertEquals(4, content.getTabHost().getTabWidget().getTabCount());
		assertEquals("pics", MainActivity.myCurrentPathPictureFilesInfoList.get(0).getCurrentPath());
		assertEquals("/apps/PCS\u6d4b\u8bd5APP/music/evening song.mp3", MainActivity.myCurrentPathAudioFilesInfoList.get(0).getCurrentPathAllFiles().get(0).getFilePath());
		assertEquals("v.mp4", MainActivity.myCurrentPathVideoFilesInfoList.get(0).getCurrentPathAllFiles().get(0).getFileName());
		// A non-empty token exists after sign-in.
		assertTrue(MainActivity.mbOauth.length() > 0);
	}

	/** Signs in, opens the folder tab and lets it list the cloud root. */
	private BaiduAllFileActivity openFolderTab() throws Exception {
		tapCloudEntry();
		DeviceContentActivity content = (DeviceContentActivity) current();
		// radio_button3 switches to the folder tab, registered as iFolder in the content screen's
		// own LocalActivityManager.
		content.findViewById(R.id.radio_button3).performClick();
		Host.run(800);
		return (BaiduAllFileActivity) content.getLocalActivityManager().getActivity("iFolder");
	}

	/** The names the folder browser shows, and the breadcrumb length. */
	private List<String> shown(Activity files) {
		ListView list = (ListView) files.findViewById(R.id.sharedFileId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.fileBrowerTv)).getText().toString());
		}
		// The path bar holds one view per level: the root gives crumbs:1, and inside a/b it gives
		// crumbs:3.
		names.add("crumbs:" + ((LinearLayout) files.findViewById(R.id.linearLayoutMenu)).getChildCount());
		return names;
	}

	private void tap(Activity screen, int listId, int position) throws Exception {
		AbsListView list = (AbsListView) screen.findViewById(listId);
		// Rows are built fresh with getView, not taken from the laid-out list, and the position
		// doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.run(800);
	}

	private void back() throws Exception {
		// Sent to MainActivity; the tests expect it to step up one folder, and at the root to go
		// back home.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.run(800);
	}

	/** What GET on a URL the app built answers (non-ASCII escaped, as the players send it). */
	private static String fetch(String url) throws Exception {
		// new URI rejects raw spaces, so a URL the app failed to escape fails here.
		InputStream in = new URI(url).toURL().openStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return body;
	}

	@Test
	public void folderTwoLevelsDeepAndBackToTheRootThenHome() throws Exception {
		BaiduAllFileActivity files = openFolderTab();
		// The root lists its folders sorted by name; two taps on entry 0 open a and then b.
		assertEquals("[a, music, pics, videos, crumbs:1]", shown(files).toString());
		tap(files, R.id.sharedFileId, 0);
		tap(files, R.id.sharedFileId, 0);
		assertEquals("[c.txt, crumbs:3]", shown(files).toString());
		back();
		assertEquals("[b, crumbs:2]", shown(files).toString());
		back();
		assertEquals("[a, music, pics, videos, crumbs:1]", shown(files).toString());
		back();
		// A back at the root leaves the device for the home screen.
		assertTrue(current() instanceof MainUiActivity);
	}

	@Test
	public void selectedFileIsDeleted() throws Exception {
		BaiduAllFileActivity files = openFolderTab();
		// Opens music, toggles select mode with a long press, then taps row 0 to select evening
		// song.mp3.
		tap(files, R.id.sharedFileId, 1);
		ListView list = (ListView) files.findViewById(R.id.sharedFileId);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		tap(files, R.id.sharedFileId, 0);
		files.findViewById(R.id.browerViewDelete).performClick();
		Host.run(800);
		assertFalse(new File(app, "music/t.mp3").exists());
		// The song was the only file in music, so the folder is empty after the delete.
		assertEquals("[crumbs:2]", shown(files).toString());
	}

	@Test
	public void aSelectionEndsWithItsFolder() throws Exception {
		BaiduAllFileActivity files = openFolderTab();
		ListView list = (ListView) files.findViewById(R.id.sharedFileId);
		// Select mode starts at the root; the song selected inside music must be dropped when the
		// path bar goes back to the root.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		tap(files, R.id.sharedFileId, 1);
		tap(files, R.id.sharedFileId, 0); // the song is selected
		((LinearLayout) files.findViewById(R.id.linearLayoutMenu)).getChildAt(0).performClick(); // back to the root on the path bar
		Host.run(800);
		// Entry 3 is videos; a delete pressed there, with nothing selected in it, must leave v.mp4
		// in place.
		tap(files, R.id.sharedFileId, 3);
		files.findViewById(R.id.browerViewDelete).performClick();
		Host.run(800);
		assertTrue(new File(app, "videos/v.mp4").exists());
		assertEquals("[v.mp4, crumbs:2]", shown(files).toString());
	}

	@Test
	public void theFileDeletedIsTheOneSelectedWhenDeleteWasPressed() throws Exception {
		// The sorted order in music becomes evening song.mp3, then later song.mp3.
		write("music/later song.mp3", "ID3TRACK");
		BaiduAllFileActivity files = openFolderTab();
		ListView list = (ListView) files.findViewById(R.id.sharedFileId);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		tap(files, R.id.sharedFileId, 1);
		tap(files, R.id.sharedFileId, 0);
		files.findViewById(R.id.browerViewDelete).performClick();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // another file selected while the request is pending
		Host.run(800);
		// The delete acts on the row selected when it was pressed, not on the one selected
		// afterwards.
		assertFalse(new File(app, "music/evening song.mp3").exists());
		assertEquals("[later song.mp3, crumbs:2]", shown(files).toString());
	}

	@Test
	public void aLongPressOnlyTogglesSelectMode() throws Exception {
		BaiduAllFileActivity files = openFolderTab();
		ListView list = (ListView) files.findViewById(R.id.sharedFileId);
		// getChildAt takes the laid-out row for music, so the touch lands on a real on-screen
		// position.
		View row = list.getChildAt(1);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the long-press and tap timeouts plus 100 ms makes the gesture a long press
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Host.run(800);
		assertEquals(View.VISIBLE, files.findViewById(R.id.browerViewBottomMenu).getVisibility());
		// The long press shows the bottom menu but must not open music: the root list stays
		// unchanged.
		assertEquals("[a, music, pics, videos, crumbs:1]", shown(files).toString());
	}

	@Test
	public void selectedFileIsSentToADevice() throws Exception {
		BaiduAllFileActivity files = openFolderTab();
		MediaHost.peerAnswers(); // this app at 127.0.0.2
		tap(files, R.id.sharedFileId, 1);
		ListView list = (ListView) files.findViewById(R.id.sharedFileId);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		tap(files, R.id.sharedFileId, 0);
		files.findViewById(R.id.browerViewShared).performClick();
		// Picks the first listed target in the chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// the offer shows here too, beside this phone's own upload dialog, in either order
		Callable<Dialog> offer = () -> ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.loadOkId) != null).findFirst().orElse(null);
		assertTrue(Host.until(() -> offer.call() != null));
		assertTrue(((TextView) offer.call().findViewById(R.id.loadInfoId)).getText().toString().endsWith(":evening song.mp3?"));
		offer.call().findViewById(R.id.loadOkId).performClick();
		File got = new File(MyConstant.rootSdCard + "/TCLCloud/evening song.mp3");
		// 8 bytes is the song's content, ID3TRACK, saved under the card's TCLCloud folder.
		assertTrue(Host.until(() -> got.length() == 8));
		assertEquals("ID3TRACK", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
	}

	@Test
	public void trackInTheFolderBrowserPlaysThroughItsStreamUrl() throws Exception {
		BaiduAllFileActivity files = openFolderTab();
		tap(files, R.id.sharedFileId, 1);
		tap(files, R.id.sharedFileId, 0);
		// Tapping the song starts a player whose milist extra carries the URL.
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String url = ((milist) player.getSerializableExtra("serial")).getMusicpath();
		// The URL must use the local server's stream download method, and fetching it must return
		// the file's bytes.
		assertTrue(url.startsWith(BaiduPCSAPIConfig.mbPcsHost + "/rest/2.0/pcs/stream?method=download"));
		assertEquals("ID3TRACK", fetch(url));
	}

	/** The width of the picture the first cell of a grid shows once the image loader is done. */
	private int shownWidth(Activity screen, int gridId, int imageId) throws Exception {
		AbsListView grid = (AbsListView) screen.findViewById(gridId);
		ImageView image = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(imageId);
		// The result of Host.until is not asserted here; the caller's assertEquals on the returned
		// width does the checking.
		Host.until(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 37);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a device
	public void pictureTabShowsThePictureThroughItsStreamUrl() throws Exception {
		tapCloudEntry();
		Activity pictures = ((DeviceContentActivity) current()).getLocalActivityManager().getActivity("iPicture");
		assertEquals(37, shownWidth(pictures, R.id.myfolder_gridview_Id, R.id.pictureFolder));
		tap(pictures, R.id.myfolder_gridview_Id, 0);
		assertEquals(37, shownWidth(current(), R.id.gridViewfolderContentId, R.id.folderContentIamgeId));
		tap(current(), R.id.gridViewfolderContentId, 0);
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// IHDR is the header chunk of any PNG, so the viewer's first URL serves the picture.
		assertTrue(fetch(viewer.getStringArrayListExtra("urilist").get(0)).contains("IHDR")); // the PNG
	}

	@Test
	public void unknownFolderKeepsTheCurrentOne() throws Exception {
		BaiduAllFileActivity files = openFolderTab();
		// Removed after the root was listed, so the tap asks for a folder the server no longer
		// has.
		new File(app, "a/b/c.txt").delete();
		new File(app, "a/b").delete();
		new File(app, "a").delete();
		tap(files, R.id.sharedFileId, 0);
		// The list and the crumbs stay at the root.
		assertEquals("[a, music, pics, videos, crumbs:1]", shown(files).toString());
	}

	@Test
	public void cancelledSignInReturnsHome() throws Exception {
		// Sign-in answers with cancel; the app is expected to return home and show the
		// baiduLoginCancel text as a toast.
		BaiduOAuth.result = BaiduOAuth.RESULT_CANCEL;
		tapCloudEntry();
		assertTrue(current() instanceof MainUiActivity);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.baiduLoginCancel), ShadowToast.getTextOfLatestToast());
	}
}
