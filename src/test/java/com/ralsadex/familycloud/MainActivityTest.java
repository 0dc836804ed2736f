/*
 * Robolectric tests that start MainActivity on Host's installed services and mounted card, then
 * drive its menu, Wi-Fi broadcasts and upload broadcasts. They check which screen sits in the
 * embedded body, which dialogs and toasts appear, and which services start or stop. Each test
 * begins with start(), and body() reads MainActivity's current child activity. tearDown resets
 * static fields that outlive a test in the same JVM, shuts the services down and waits until UDP
 * port 6544 can be bound again.
 */
package com.ralsadex.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.ralsadex.familycloud.about.MyAboutActivity;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.help.MyHelpActivity;
import com.ralsadex.familycloud.help.MySubHelpActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.setup.MySetupActivity;
import com.ralsadex.familycloud.update.UpgradeService;

import java.net.DatagramSocket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Must run before start(): the binders for the bound services are registered here, so the
		// activity's bindService calls during setup find them.
		Host.install();
		Host.withCard();
	}

	@After
	public void tearDown() throws Exception {
		// Statics keep their values between tests, so this test's flag and the last Wi-Fi name are
		// cleared here, not left for the next test.
		MyConstant.isNewVersion = false;
		MainActivity.wifiBeforeName = null;
		Host.shutdown();
		// Without this wait, the next test's discovery could fail to bind port 6544 while the old
		// socket is still closing.
		freePort(6544);
	}

	/** Discovery closes its socket on a thread of its own: the next test waits for the port. */
	public static void freePort(int port) throws Exception {
		// Tries up to 50 times, 100 ms apart, about 5 s in all; if the port is still held, it
		// returns without an error.
		for (int i = 0; i < 50; i++) {
			try {
				// Binding and closing only succeeds once no socket holds the port; a failure
				// throws and leads to the sleep.
				new DatagramSocket(port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	void start() throws Exception {
		// setup() takes the activity through create, start and resume; Host.run then lets threads
		// work and starts the services the activity asked for.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		Host.run(300);
	}

	Activity body() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void startShowsThisPhoneOnTheHomeList() throws Exception {
		start();
		ListView list = (ListView) body().findViewById(R.id.devicelist);
		// The list is filled by background work, so this polls up to 100 times for 100 ms each,
		// about 10 s, until the adapter has a row.
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			Host.run(100);
		}
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.devicenameId);
		// Row 0 is this phone: the local label followed by the device model in parentheses, e.g.
		// "<local>(robolectric)".
		assertEquals(text(R.string.local) + "(" + Build.MODEL + ")", name.getText().toString());
		assertEquals(text(R.string.appname), MainActivity.textView.getText().toString());
		assertTrue(body() instanceof MainUiActivity);
		assertTrue(MainActivity.leftPanel.getPannelIsCloseStatus());
		assertTrue(Host.running(MyService.class));
		assertTrue(Host.running(UpgradeService.class));
		assertTrue(ImageLoader.getInstance().isInited());
		// At start, the latest dialog is the question about sharing, identified by its title.
		assertEquals(text(R.string.isShared), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		controller.pause(); // stops the update check by its action
		// The stop intent carries an action rather than a class, so the package manager resolves
		// it to the service name.
		Intent stop = shadowOf(main.getApplication()).getNextStoppedService();
		assertEquals(UpgradeService.class.getName(), main.getPackageManager().resolveService(stop, 0).serviceInfo.name);
	}

	@Test
	public void menuOpensSetupHelpAboutAndAsksBeforeExit() throws Exception {
		start();
		// The share question is dismissed first so that it does not stay the latest dialog checked
		// later.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // no share setup now
		// Parallel arrays indexed by i: the menu item, the screen it should open and that screen's
		// title.
		int[] items = { R.id.submenuview1, R.id.submenuview2, R.id.submenuview3 };
		Class<?>[] screens = { MySetupActivity.class, MyHelpActivity.class, MyAboutActivity.class };
		int[] titles = { R.string.setup, R.string.userhelp, R.string.about };
		for (int i = 0; i < items.length; i++) {
			MainActivity.menuimage.performClick();
			// The menu image opens the left panel; the item click below must close it again.
			assertFalse(MainActivity.leftPanel.getPannelIsCloseStatus());
			main.findViewById(items[i]).performClick();
			Host.run(100);
			assertTrue(MainActivity.leftPanel.getPannelIsCloseStatus());
			assertEquals(screens[i], body().getClass());
			assertEquals(text(titles[i]), MainActivity.textView.getText().toString());
			if (i == 1) { // a help topic, and back to the topics
				body().findViewById(R.id.relativelayout03).performClick();
				Host.run(100);
				assertEquals(MySubHelpActivity.class, body().getClass());
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				Host.run(100);
				assertEquals(MyHelpActivity.class, body().getClass());
			}
			if (i == 2) {
				assertEquals(text(R.string.aboutVersion) + " 1.0", ((TextView) body().findViewById(R.id.versionId)).getText().toString());
			}
			MainActivity.leftButton.performClick(); // the on-screen back button
			// The return to the home list is not immediate, so this polls up to 20 times for 50 ms
			// each.
			for (int n = 0; n < 20 && body().getClass() != MainUiActivity.class; n++) {
				Host.run(50);
			}
			assertEquals(MainUiActivity.class, body().getClass());
		}
		MainActivity.menuimage.performClick();
		main.findViewById(R.id.submenuview4).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.warn), shadowOf(ask).getTitle().toString());
		// Confirming the exit dialog must stop MyService, which is then the next stopped service.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(100);
		assertEquals(MyService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void wifiChangeAndLossAreShown() throws Exception {
		start();
		Context app = main.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric reports no network by default, so a connected Wi-Fi is set before the
		// broadcasts.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		int toasts = ShadowToast.shownToastCount();
		// The first broadcast only stores the SSID, so the toast count must stay the same.
		wifiChanged(); // the first one only notes the network
		assertEquals(toasts, ShadowToast.shownToastCount());
		// A different SSID on the next broadcast counts as a change, which brings both a toast and
		// a dialog.
		shadowOf(info).setSSID("Office");
		wifiChanged();
		assertEquals(text(R.string.wifichange), ShadowToast.getTextOfLatestToast());
		AlertDialog changed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.networkchange), shadowOf(changed).getMessage().toString());
		// Switching to another screen before OK shows that OK goes back to the home list.
		main.findViewById(R.id.submenuview1).performClick(); // on another screen, OK goes home
		changed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(100);
		assertEquals(MainUiActivity.class, body().getClass());

		// Wi-Fi lost: a toast on the home list, a dialog on any other screen
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		wifiChanged();
		assertEquals(text(R.string.netdisconnect), ShadowToast.getTextOfLatestToast());
		// On the home list, the loss only shows a toast: the latest dialog is still the earlier
		// one.
		assertEquals(changed, ShadowAlertDialog.getLatestAlertDialog());
		main.findViewById(R.id.submenuview1).performClick();
		// On another screen, the same loss shows a dialog asking the user to set up the network.
		wifiChanged();
		assertEquals(text(R.string.setnetwork), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** As on a device, the receiver gets the activity that registered it (Robolectric passes a ContextImpl). */
	void wifiChanged() throws Exception {
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Only MainActivity's own receiver is called, and it is passed main as the context, not
		// the application.
		for (BroadcastReceiver r : shadowOf(main.getApplication()).getReceiversForIntent(intent)) {
			if (r instanceof MainActivity.NetBroadcastReceiver) {
				r.onReceive(main, intent);
			}
		}
		Host.run(100);
	}

	@Test
	public void uploadProgressShowsTheWaitDialogAndEndsWithAToast() throws Exception {
		// Set before start() so the activity starts with it; tearDown clears it again.
		MyConstant.isNewVersion = true;
		start();
		Context app = main.getApplication();
		// A broadcast with cmdType 28 must bring up a dialog, which is taken as the latest dialog.
		app.sendBroadcast(new Intent("UpLoadStateEvent").putExtra("cmdType", 28));
		Host.run(100);
		android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		app.sendBroadcast(new Intent("UpLoadStateEvent").putExtra("cmdType", 671).putExtra("cmdValue", 100));
		// The toast expected below shows the value sent with cmdType 415: 40 gives ":40%".
		app.sendBroadcast(new Intent("UpLoadStateEvent").putExtra("cmdType", 415).putExtra("cmdValue", 40));
		Host.run(100);
		assertEquals(text(R.string.uploadEd) + ":40%", ShadowToast.getTextOfLatestToast());
		// The dialog is shown again so that its closing by the next broadcast can be seen.
		wait.show();
		app.sendBroadcast(new Intent("UpLoadStateEvent").putExtra("cmdType", 671).putExtra("cmdValue", 103));
		Host.run(100);
		assertFalse(wait.isShowing());
		assertEquals(text(R.string.upload_Finish), ShadowToast.getTextOfLatestToast());
	}
}
