/*
 * Robolectric tests of the update check. setUp runs a local NanoHTTPD site whose XML reports the
 * version each test sets, an APK link on the same server, and a description, then points
 * MyConstant.mXmlURL at it. Creating UpgradeService fetches the XML and, for a newer version,
 * starts UpgradeActivity. That activity's dialog downloads the APK to UpdateRelease.apk in the
 * files dir and starts the installer on it. nextStartedActivity polls for launched intents, and
 * tearDown stops the server and restores the URL.
 */
package com.ralsadex.familycloud.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceTest {
	/**
	 * A 3000-byte payload. setUp marks its first and last bytes, so a cut-short or shifted copy
	 * fails the byte comparison.
	 */
	static final byte[] APK = new byte[3000];
	/**
	 * Captured when the test object is built, so tearDown can put the real address back.
	 */
	String url = MyConstant.mXmlURL;
	String version;
	/**
	 * volatile because the server thread increments it while the test thread reads it.
	 */
	volatile int xmlServed;
	boolean apkGone;
	NanoHTTPD server;
	Application app = RuntimeEnvironment.getApplication();

	/** The update site: its XML names the version, the APK's address and what is new. */
	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back with getListeningPort.
		server = new NanoHTTPD("127.0.0.1", 0) {
			public Response serve(IHTTPSession session) {
				// The apkGone check runs first, so when it is set the APK is answered with 404.
				if (session.getUri().endsWith(".apk") && apkGone) {
					return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "gone");
				}
				if (session.getUri().endsWith(".apk")) {
					return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive", new ByteArrayInputStream(APK), APK.length);
				}
				// Only non-APK requests reach here; every such URI gets the XML and is counted.
				xmlServed++;
				return newFixedLengthResponse("<?xml version=\"1.0\" encoding=\"utf-8\"?><info><version>" + version + "</version><url>http://127.0.0.1:"
						+ getListeningPort() + "/FamilyCloud.apk</url><description>Faster search</description></info>");
			}
		};
		server.start();
		MyConstant.mXmlURL = "http://127.0.0.1:" + server.getListeningPort() + "/familycloud.xml";
		APK[0] = 'P';
		APK[2999] = 'K';
	}

	@After
	public void tearDown() {
		server.stop();
		MyConstant.mXmlURL = url;
	}

	Intent nextStartedActivity() throws Exception {
		Intent intent = null;
		// Up to 100 polls 50 ms apart, about 5 s, returning null if nothing was started.
		for (int i = 0; i < 100 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
			Host.run(50);
		}
		return intent;
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		version = "1.1"; // installed: 1.0
		Robolectric.buildService(UpgradeService.class).create();
		Intent offer = nextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), offer.getComponent().getClassName());
		UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, offer).setup().get();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.SW_upgrade), shadowOf(notice).getTitle().toString());
		assertEquals("Faster search", shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(activity.getFilesDir(), "UpdateRelease.apk");
		assertEquals("file://" + apk, install.getData().toString());
		// The downloaded file must match the served bytes exactly.
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void failedDownloadToastsAndCloses() throws Exception {
		version = "2.0";
		apkGone = true;
		Robolectric.buildService(UpgradeService.class).create();
		UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, nextStartedActivity()).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits up to about 5 s for the failed download to close the activity.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Host.run(50);
		}
		assertEquals(activity.getString(R.string.download_err), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void versionsCompareAsNumbers() throws Exception {
		// Installed version 1.9, offered 1.10. Compared as strings, "1.10" would sort below "1.9",
		// so the offer shows the parts are compared as numbers.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		version = "1.10";
		Robolectric.buildService(UpgradeService.class).create();
		assertEquals(UpgradeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		version = "1.0";
		Robolectric.buildService(UpgradeService.class).create();
		// Waits up to 5 s for the XML fetch, then half a second more, so a second fetch or a late
		// activity start would still be caught.
		for (int i = 0; i < 100 && xmlServed == 0; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
		assertEquals(1, xmlServed);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
