package com.ralsadex.familycloud.mainUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MainActivityTest;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.Start;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.search.MySearchActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MainUiActivityTest {
	/**
	 * Set by start and used by the tests after it.
	 */
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.install();
	}

	@After
	public void tearDown() throws Exception {
		Host.shutdown();
		MainActivityTest.freePort(6544);
	}

	/**
	 * Computed once when the class loads. start waits for this name to be at position 0.
	 */
	static final String LOCAL = RuntimeEnvironment.getApplication().getString(R.string.local) + "(" + android.os.Build.MODEL + ")";

	/** Starts the app and waits until this phone is on the home list under its name. */
	void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Loops while the local entry is not at position 0, up to 100 runs of 100 ms, about 10 s.
		// It returns even if the entry never gets there.
		for (int i = 0; i < 100 && entry(LOCAL) != 0; i++) {
			Host.run(100);
		}
	}

	/**
	 * The home screen is a child activity of MainActivity's LocalActivityManager, so views are
	 * looked up in the current child, not in main.
	 */
	Activity body() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	ListView list() {
		return (ListView) body().findViewById(R.id.devicelist);
	}

	/** Position of the entry named so on the home list, or -1. */
	int entry(String name) {
		ListView list = list();
		// A null adapter counts as an empty list and gives -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (name.equals(((TextView) row(i).findViewById(R.id.devicenameId)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	View row(int i) {
		// Builds a new row view each time, with no view to reuse, so its texts reflect the
		// adapter's current data.
		return list().getAdapter().getView(i, null, list());
	}

	/** Peers at other loopback addresses answer this phone's entry until the list shows them. */
	void peersAnswer(String... ipAndName) throws Exception {
		// Arguments come in address and name pairs. The loop stops once the last pair's name is on
		// the list, or after 40 rounds of 250 ms. The name is checked without a leading
		// capitals-and-dash prefix, so "IPHONE-Pocket" is looked for as "Pocket", while
		// "Speaker-Kitchen" stays as it is.
		for (int n = 0; n < 40 && entry(ipAndName[ipAndName.length - 1].replaceFirst("^[A-Z]+-", "")) < 0; n++) {
			for (int i = 0; i < ipAndName.length; i += 2) {
				// Binding to the peer's own loopback address makes that address the datagram's
				// source. The port is chosen by the system.
				DatagramSocket peer = new DatagramSocket(new InetSocketAddress(ipAndName[i], 0));
				// The answer is 1:1:name:unknown:3:name ended by a NUL and encoded as UTF-8, for
				// example 1:1:PC-Study:unknown:3:PC-Study followed by \0.
				byte[] answer = ("1:1:" + ipAndName[i + 1] + ":unknown:3:" + ipAndName[i + 1] + "\0").getBytes("utf-8");
				peer.send(new DatagramPacket(answer, answer.length, InetAddress.getByName("127.0.0.1"), 6544));
				peer.close();
			}
			Host.run(250);
		}
	}

	@Test
	public void peerAppearsAfterRefreshAndOpensItsContent() throws Exception {
		Host.withCard();
		start();
		MainActivity.rightButton.performClick();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing()); // searching
		peersAnswer("127.0.0.2", "PC-Study");
		int study = entry("Study");
		// The PC- prefix is dropped from the shown name, and the peer sits after the local entry,
		// which stays at 0.
		assertTrue(study > 0);
		assertEquals(0, entry(LOCAL));
		list().performItemClick(row(study), study, 0);
		Host.run(300);
		assertEquals(DeviceContentActivity.class, body().getClass());
		// The title shows the opened device's name. The right button on that screen then leads to
		// search.
		assertEquals("Study", MainActivity.textView.getText().toString());
		MainActivity.rightButton.performClick();
		Host.run(100);
		assertEquals(MySearchActivity.class, body().getClass());
	}

	@Test
	public void deviceTypePrefixesGiveIconAndName() throws Exception {
		Host.withCard();
		start();
		peersAnswer("127.0.0.3", "TV-Den", "127.0.0.4", "IPAD-Tab", "127.0.0.5", "Speaker-Kitchen", "127.0.0.6", "IPHONE-Pocket");
		// The TV-, IPAD- and IPHONE- prefixes are dropped and each gives its own icon.
		// Speaker-Kitchen keeps its whole name and gets the generic device icon, and the local
		// entry gets the phone icon.
		String[] names = { "Den", "Tab", "Speaker-Kitchen", "Pocket", LOCAL };
		int[] icons = { R.drawable.tvflag, R.drawable.ipadflag, R.drawable.device, R.drawable.iphoneflag, R.drawable.phoneflag };
		for (int i = 0; i < names.length; i++) {
			ImageView icon = (ImageView) row(entry(names[i])).findViewById(R.id.deviceFlageId);
			assertEquals(names[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void noSdCardAsksLittleSpaceToastsNoWifiAsks() throws Exception {
		start(); // the host has no card mounted
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.installSdCard),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 7000); // 7000 blocks of 4 KiB < 30 MiB
		// After the card is mounted with little space, clicking submenuview1 and pressing back
		// leaves NoSpace as the latest toast.
		main.findViewById(R.id.submenuview1).performClick();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.run(100);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NoSpace), ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported disconnected before the refresh button is pressed, so the setnetwork
		// prompt appears. Its negative button leaves the device list empty.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		MainActivity.rightButton.performClick();
		AlertDialog noWifi = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setnetwork), shadowOf(noWifi).getMessage().toString());
		noWifi.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(100);
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void menuKeyTogglesThePanelAndBackClosesItOrAsksToExit() throws Exception {
		Host.withCard();
		start();
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Menu opens the left panel and menu again closes it. With the panel open, the first back
		// only closes it; the second back, with the panel already closed, shows the warn dialog.
		main.dispatchKeyEvent(menu);
		Host.run(50);
		assertFalse(MainActivity.leftPanel.getPannelIsCloseStatus());
		main.dispatchKeyEvent(menu);
		Host.run(50);
		assertTrue(MainActivity.leftPanel.getPannelIsCloseStatus());
		main.dispatchKeyEvent(menu);
		main.dispatchKeyEvent(back);
		Host.run(50);
		assertTrue(MainActivity.leftPanel.getPannelIsCloseStatus());
		main.dispatchKeyEvent(back);
		Host.run(50);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.warn),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
