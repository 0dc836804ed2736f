package com.ralsadex.familycloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import org.cybergarage.net.HostInterface;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.privateCommunicationProtocol.NetThreadHelper;
import com.ralsadex.familycloud.privateProtocol.MyDownloadService;
import com.ralsadex.familycloud.sharedFilesInfo.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part on Robolectric, shared by the start and the tests: what a device and its
 * system server do for the app (permissions granted at install, services created, binders
 * handed to bindService) and the settings that keep every run on this machine.
 */
public class Host {
	static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	/** Discovery, UPnP and the update check stay on loopback. */
	public static void loopback() {
		MyConstant.broadcastAddress = "127.0.0.1";
		MyConstant.mXmlURL = "http://127.0.0.1:9/familycloud.xml";
		HostInterface.USE_LOOPBACK_ADDR = true;
		HostInterface.setInterface("127.0.0.1");
	}

	/** The phone has its SD card in, with room on it. */
	public static void withCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** This app at 127.0.0.2 on the home list's renderers, as a private device (as discovery lists it). */
	public static void peerListed() {
		DeviceInfo peer = new DeviceInfo();
		peer.setDeviceName("peer");
		peer.setDeviceIp("127.0.0.2");
		peer.setIsPrivateDevice(true);
		MainUiActivity.rendererDeviceInfoList.add(peer);
	}

	/** Installs the app as a pre-23 device does: every manifest permission granted. */
	public static void install() throws Exception {
		loopback();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		bound(NetThreadHelper.class);
		bound(MyDownloadService.class);
	}

	/** Creates a bound service on the first bind, as the system does, and hands its binder on. */
	static <T extends Service> T bound(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<T> c = Robolectric.buildService(cls, new Intent(app, cls)).create();
		services.add(c);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), c.get().onBind(new Intent(app, cls)));
		return c.get();
	}

	/** Creates and starts every service the app asked to start so far. */
	@SuppressWarnings("unchecked")
	public static void startRequestedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			if (running(cls)) {
				continue; // a bind is recorded here too; the service already runs
			}
			ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			services.add(c);
		}
	}

	static boolean running(Class<?> cls) {
		for (ServiceController<? extends Service> c : services) {
			if (c.get().getClass() == cls) {
				return true;
			}
		}
		return false;
	}

	/** Lets the app run for ms: background threads work, the main looper handles what they post. */
	public static void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			startRequestedServices();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app run until the condition holds (at most 10 s) and gives its last value. */
	public static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			run(100);
		}
		return condition.call();
	}

	/** Lets the app run until something listens on the port (the servers MyService starts last: 7890). */
	public static boolean untilListening(final int port) throws Exception {
		return until(() -> {
			try {
				new java.net.Socket("127.0.0.1", port).close();
				return true;
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	/**
	 * Destroys the services created here, so their sockets are free for the next test. MyService
	 * ends the process in onDestroy (the app's exit): its servers are stopped as onDestroy does,
	 * without that last step.
	 */
	public static void shutdown() {
		for (int i = services.size() - 1; i >= 0; i--) {
			Service s = services.get(i).get();
			try {
				if (s instanceof MyService) {
					String[][] stops = { { "nanoHTTPD", "stop" }, { "mySharedFilesInfo", "stopShared" }, { "mySharedPath", "stopShardService" },
							{ "cmdServer", "close" }, { "findDeviceThread", "interrupt" } };
					for (String[] stop : stops) {
						Object server = ReflectionHelpers.getField(s, stop[0]);
						if (server != null) {
							ReflectionHelpers.callInstanceMethod(server, stop[1]);
						}
					}
				} else {
					services.get(i).destroy();
				}
			} catch (Throwable e) {
			}
		}
		services.clear();
	}
}
