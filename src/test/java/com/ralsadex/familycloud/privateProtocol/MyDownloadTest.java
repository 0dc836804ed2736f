/*
 * Robolectric tests of MyDownload and MyDownloadService fetching a 1 MiB random file from the
 * app's NanoHTTPD on port 8348 into TCLCloud/song.mp3 on external storage. setUp writes the source
 * file, starts the server and binds the service, idling the main looper so the binder is set
 * before any test runs. A DBHelper record per URL carries resume progress. The tests check that a
 * finished or cancelled download leaves no record, and that a stored record resumes from its
 * complete size. Pause, go-on and cancel are driven from MyDownloadControl or the control
 * broadcast, and failures from a missing card or file are covered too. Several tests hold the
 * service's DBHelper monitor so that a control action lands before any data moves.
 */
package com.ralsadex.familycloud.privateProtocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.download.DBHelper;
import com.ralsadex.familycloud.download.LoadInfo;
import com.ralsadex.familycloud.httpService.NanoHTTPD;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/**
 * Downloads from the app's own HTTP server (port 8348) reached as a peer at 127.0.0.2, into the
 * SD card of a device that has one (mounted, with free space).
 */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadTest {
	/**
	 * Holds the source file; JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	NanoHTTPD server;
	Activity activity;
	MyDownloadService.DownloadBinder binder;
	DBHelper helper;
	/**
	 * 1 MiB. The seed 7 gives the same bytes each run, and random content makes any wrong offset
	 * show up as a byte mismatch.
	 */
	byte[] content = new byte[1024 * 1024];
	String url;
	File saved;

	@Before
	public void setUp() throws Exception {
		Host.install();
		Host.withCard();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Served from the file-system root, so a URL path is simply the file's absolute path.
		server = new NanoHTTPD(8348, new File("/"), activity.getApplicationContext());
		server.start();
		new Random(7).nextBytes(content);
		File file = tmp.newFile("song.mp3");
		Files.write(file.toPath(), content);
		url = "http://127.0.0.2:8348" + file.getAbsolutePath();
		saved = new File(Environment.getExternalStorageDirectory(), "TCLCloud/song.mp3");
		activity.bindService(new Intent(activity, MyDownloadService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder = (MyDownloadService.DownloadBinder) service;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Runs the bind callback now; without this binder stays null and every test fails on its
		// first use.
		shadowOf(Looper.getMainLooper()).idle();
		// A second DBHelper reads and writes the same records as the service, as the resume test
		// relies on when it inserts a record the download then uses.
		helper = new DBHelper(activity);
	}

	@After
	public void tearDown() {
		// Frees port 8348 for the next test's server.
		server.stop();
		Host.shutdown();
	}

	/** As the picture grid does: a MyDownload on the bound service, then StartDownload. */
	MyDownload startDownload() {
		MyDownload download = new MyDownload(activity, helper, binder);
		// Marks the service as bound, as the grid does once its connection is up.
		download.SetBinded(true);
		download.SetDownloadPath(url);
		download.StartDownload();
		return download;
	}

	void waitForEnd() throws Exception {
		// Polls up to 200 times 50 ms, about 10 s, while the service still has a running thread,
		// then allows 100 ms for the final callbacks.
		for (int i = 0; i < 200 && binder.threadNotEmpty(); i++)
			Host.run(50);
		Host.run(100);
	}

	@Test
	public void downloadsTheFileAndLeavesNoRecord() throws Exception {
		startDownload();
		// StartDownload starts the worker thread before returning.
		assertTrue(binder.threadNotEmpty());
		waitForEnd();

		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
		// A completed download removes its record.
		assertFalse(helper.isHasInfo(url));
		// the finished notification opens the control screen in its final state
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's PendingIntent is unwrapped to the Intent it would launch.
		Intent done = shadowOf(shadowOf(nm).getNotification(MyDownloadService.NOTIFY_ID).contentIntent).getSavedIntent();
		ActivityController<MyDownloadControl> control = Robolectric.buildActivity(MyDownloadControl.class, done).setup();
		assertEquals(activity.getString(R.string.loadfinish), ((TextView) control.get().findViewById(R.id.textView2)).getText().toString());
		control.destroy(); // its progress polling ends
		Host.run(300);
	}

	@Test
	public void resumesFromItsRecordWithRange() throws Exception {
		// Half of 1048576, i.e. 524288 bytes already on the card.
		int half = content.length / 2;
		saved.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(saved);
		out.write(content, 0, half);
		out.close();
		LoadInfo info = new LoadInfo();
		info.SetUrl(url);
		info.SetEndPos(content.length);
		// The record claims the first 524288 of 1048576 bytes are done, matching the partial file
		// written above.
		info.SetCompeleteSize(half);
		helper.Insert(info);

		startDownload();
		// An existing record brings up the promptmessage1 dialog, and the positive answer lets the
		// download go on.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.promptmessage1), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work queued by the click.
		Host.run(0);
		waitForEnd();

		// the first half was kept and only the rest fetched: a whole file again would be longer
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
		assertFalse(helper.isHasInfo(url));
	}

	/**
	 * Starts a download and opens its control screen (as the notification does) while the service's
	 * record store is held, so the download waits at its first record look-up until released.
	 */
	ActivityController<MyDownloadControl> startHeld(int button) throws Exception {
		ActivityController<MyDownloadControl> control;
		// Holding this monitor stops the download thread at its first record look-up. The file is
		// created before that point, so its existence shows the thread is waiting there.
		synchronized (binder.GetDBHelper()) {
			startDownload();
			control = Robolectric.buildActivity(MyDownloadControl.class).setup();
			while (!saved.exists())
				Thread.sleep(10);
			// The control action is made while the thread is still held, so it takes effect before
			// any data is written.
			control.get().findViewById(button).performClick();
			Host.run(0);
		}
		return control;
	}

	TextView text(ActivityController<MyDownloadControl> control, int id) {
		return (TextView) control.get().findViewById(id);
	}

	@Test
	public void pauseAndGoOnFromTheControlScreen() throws Exception {
		ActivityController<MyDownloadControl> control = startHeld(R.id.btn_pause);
		// Waits up to 5 s for the record to show progress, i.e. for the first block after release.
		for (int i = 0; i < 100 && helper.Query(url).GetCompeleteSize() == 0; i++)
			Host.run(50);
		Host.run(200);
		assertTrue(saved.length() < content.length); // stopped after its first block
		assertTrue(helper.isHasInfo(url));
		// Pausing relabels the same button as go-on, so the next click on it resumes.
		assertEquals(activity.getString(R.string.goon), text(control, R.id.btn_pause).getText().toString());

		text(control, R.id.btn_pause).performClick();
		Host.run(0);
		waitForEnd();
		Host.run(200);
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
		assertFalse(helper.isHasInfo(url));
		assertEquals(activity.getString(R.string.loadfinish), text(control, R.id.textView2).getText().toString());
		control.destroy();
		Host.run(300);
	}

	@Test
	public void cancelFromTheControlScreen() throws Exception {
		ActivityController<MyDownloadControl> control = startHeld(R.id.btn_cancel);
		waitForEnd();
		Host.run(200);
		assertFalse(helper.isHasInfo(url));
		// The partial file is left behind.
		assertTrue(saved.length() < content.length);
		assertEquals(activity.getString(R.string.loadfail), text(control, R.id.textView2).getText().toString());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent failed = shadowOf(shadowOf(nm).getNotification(MyDownloadService.NOTIFY_ID).contentIntent).getSavedIntent();
		// The extra key is spelled as the service writes it.
		assertEquals("failed", failed.getStringExtra("compeleted"));
		control.destroy();
		Host.run(300);
		// the failed notification opens the screen naming the file
		control = Robolectric.buildActivity(MyDownloadControl.class, failed).setup();
		Host.run(300);
		// Opened from the failed notification, the screen names the file before the loadfail text.
		assertEquals("song.mp3 " + activity.getString(R.string.loadfail), text(control, R.id.textView2).getText().toString());
		control.destroy();
	}

	@Test
	public void theCancelBroadcastStopsTheDownload() throws Exception {
		synchronized (binder.GetDBHelper()) {
			startDownload();
			while (!saved.exists())
				Thread.sleep(10);
			// Control value 3 on this action cancels the download, sent while the thread is held
			// so nothing finishes first.
			activity.sendBroadcast(new Intent("com.ralsadex.familycloud.control").putExtra("control", 3));
			Host.run(0);
		}
		// Gives the released thread 1 s to notice the cancel and stop.
		Host.run(1000);
		assertTrue(binder.isCancelled());
		assertTrue(saved.length() < content.length);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent failed = shadowOf(shadowOf(nm).getNotification(MyDownloadService.NOTIFY_ID).contentIntent).getSavedIntent();
		assertEquals("failed", failed.getStringExtra("compeleted"));
	}

	@Test
	public void rules() throws Exception {
		// Query of an unknown URL gives an empty record
		LoadInfo unknown = helper.Query("http://127.0.0.2:8348/none");
		// An unknown URL gives a record with a null URL and zero positions, not null.
		assertNull(unknown.GetUrl());
		assertEquals(0, unknown.GetEndPos());
		assertEquals(0, unknown.GetCompeleteSize());

		// a file already on the card: asks first and starts nothing until the answer
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), new byte[] { 1 });
		startDownload();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.promptmessage3), shadowOf(dialog).getMessage().toString());
		// No worker thread exists while the overwrite question is open.
		assertFalse(binder.threadNotEmpty());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0);
		waitForEnd();
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void failures() throws Exception {
		// go on pressed while the card is out: the download fails and nothing is left running
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Gives the service the URL that the go-on broadcast will act on, since no MyDownload was
		// made.
		binder.SetDownLoadPath(url);
		// Control value 1 is go-on; with the card removed, the service must fail without leaving a
		// thread running.
		activity.sendBroadcast(new Intent("com.ralsadex.familycloud.control").putExtra("control", 1));
		Host.run(300);
		assertFalse(binder.threadNotEmpty());
		assertFalse(saved.exists());
		// Puts the card back for the next case.
		Host.withCard();

		// a missing file: failed notification and the time-out message
		url = "http://127.0.0.2:8348/none/song.mp3";
		startDownload();
		waitForEnd();
		// A missing remote file is reported with the time-out message.
		assertEquals(activity.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent failed = shadowOf(shadowOf(nm).getNotification(MyDownloadService.NOTIFY_ID).contentIntent).getSavedIntent();
		assertEquals("failed", failed.getStringExtra("compeleted"));
		assertFalse(helper.isHasInfo(url));

		// no SD card: said so, nothing started
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		startDownload();
		assertEquals(activity.getString(R.string.SDmessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(binder.threadNotEmpty());
	}
}
