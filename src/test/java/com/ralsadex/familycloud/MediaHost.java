package com.ralsadex.familycloud;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyDataBase;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.sharedFilesInfo.MySharedPath;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test host for the media screens: a shared root (MyConstant.rootSdCard) in a temp folder with
 * real files, the phone's MediaStore as a test "media" provider over them, and the app started
 * as MainActivity with its services.
 */
public class MediaHost {
	static final String[] COLUMNS = { "_id", "_data", "_display_name", "title", "_size", "duration", "artist", "album", "album_id",
			"bucket_display_name", "title_key", "image_id", "video_id", "album_art" };
	public static final List<Object[]> rows = new ArrayList<Object[]>();
	public static File root;
	static String savedRoot;

	/** The phone's MediaStore: rows of external images, video and audio. */
	public static class MediaProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(COLUMNS);
			String[] at = uri.getPath().split("/");
			String kind = at.length == 4 && at[1].equals("external") ? at[2] + (at[3].equals("media") ? "" : "-" + at[3]) : "";
			for (Object[] r : rows) {
				if (r[COLUMNS.length].equals(kind) && (args == null || String.valueOf(r[12]).equals(args[0]))) {
					c.addRow(java.util.Arrays.copyOf(r, COLUMNS.length));
				}
			}
			return c;
		}

		public int delete(Uri uri, String sel, String[] args) {
			int n = 0;
			for (Iterator<Object[]> it = rows.iterator(); it.hasNext();) {
				if (it.next()[1].equals(args[0])) {
					it.remove();
					n++;
				}
			}
			return n;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A real file under the shared root, listed in the MediaStore as kind (images, video, audio). */
	public static File media(String kind, String folder, String name) throws Exception {
		File f = new File(root, folder + "/" + name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[2048]);
		out.close();
		int id = rows.size() + 1;
		rows.add(new Object[] { id, f.getPath(), name, name, "2048", "60000", "artist", "album", 1, folder, name, 0, 0, null, kind });
		if (kind.equals("video")) { // and its MediaStore thumbnail
			File thumb = new File(root, ".thumbs/" + name + ".jpg");
			thumb.getParentFile().mkdirs();
			thumb.createNewFile();
			rows.add(new Object[] { id + 1, thumb.getPath(), null, null, null, null, null, null, 0, null, null, 0, id, null, "video-thumbnails" });
		}
		return f;
	}

	/** The shared root in a temp folder and the test MediaStore; Host.install follows. */
	public static void install() throws Exception {
		root = java.nio.file.Files.createTempDirectory("sdcard").toFile();
		savedRoot = MyConstant.rootSdCard;
		MyConstant.rootSdCard = root.getPath() + "/";
		rows.clear();
		Host.withCard();
		ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(MediaProvider.class));
		Host.install();
	}

	/** Other test runs on this machine may hold the app's ports for a while: waits them out. */
	public static void waitForPorts(int... ports) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		for (int p : ports) {
			while (System.currentTimeMillis() < end) {
				try {
					new java.net.ServerSocket(p).close();
					break;
				} catch (java.io.IOException e) {
					Thread.sleep(500);
				}
			}
		}
	}

	/** Starts the app and lets MyService index the media. */
	public static MainActivity start() throws Exception {
		waitForPorts(7890, 7891, 8348, 6537);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		do {
			Host.run(300);
		} while (!DeviceContentActivity.isSearchEnd && System.currentTimeMillis() < end);
		Host.run(1000); // the index is then taken as the one served to peers
		return main;
	}

	/**
	 * A peer, this app at 127.0.0.2, answers this phone's discovery once the home list's own
	 * refresh (private, then DLNA) is over, until the home list holds it as a private device.
	 */
	public static void peerAnswers() throws Exception {
		final Object home = MainUiActivity.MainUiActivitythis;
		until(() -> !ReflectionHelpers.<Thread>getField(home, "searchDeviceThread").isAlive(), 10000);
		Callable<Boolean> listed = () -> MainUiActivity.rendererDeviceInfoList.stream().anyMatch(d -> "127.0.0.2".equals(d.getDeviceIp()));
		DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0));
		byte[] answer = "1:1:PC-peer:unknown:3:PC-peer\0".getBytes("utf-8");
		for (int i = 0; i < 40 && !listed.call(); i++) {
			peer.send(new DatagramPacket(answer, answer.length, InetAddress.getByName("127.0.0.1"), 6544));
			Host.run(250);
		}
		peer.close();
	}

	/** The device at 7890 instead of this app's folder server: it hangs up on every request. */
	public static ServerSocket deviceThatHangsUp() throws Exception {
		ReflectionHelpers.<MySharedPath>getField(service(MyService.class), "mySharedPath").stopShardService();
		waitForPorts(7890);
		final ServerSocket bad = new ServerSocket(7890);
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = bad.accept();
						s.getInputStream().read();
						s.close();
					}
				} catch (Exception e) {
				}
			}
		}.start();
		return bad;
	}

	/** Opens a device as a tap on the home list does. */
	public static Activity open(MainActivity main, String ip, boolean local) throws Exception {
		Bundle bd = new Bundle();
		bd.putBoolean("isPrivate", true);
		bd.putString("deviceName", local ? "local(phone)" : "peer");
		bd.putString("deviceIP", ip);
		bd.putString("deviceUPNP", "uuid");
		bd.putBoolean("isLocalDevice", local);
		bd.putString("deviceType", MyConstant.PHONE);
		MainActivity.activityId++;
		new MyClass().goToMyActivity(main, DeviceContentActivity.class, bd, false);
		final Activity tabs = main.getLocalActivityManager().getCurrentActivity();
		until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return current(tabs) != null;
			}
		}, 8000);
		Host.run(300);
		return tabs;
	}

	/** The media types this phone shares, as the share setup stores them. */
	public static void share(String... types) {
		for (String t : types) {
			new MyDataBase(RuntimeEnvironment.getApplication()).setSharedTypeToDatabase(t);
		}
	}

	public static Activity current(Activity group) {
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps row i of a list or grid, as a user does. */
	public static void tap(AbsListView v, int i) throws Exception {
		v.performItemClick(v.getAdapter().getView(i, null, v), i, 0);
		Host.run(500);
	}

	/** Swipes a finger right to left across v, as a user does. */
	public static void swipeLeft(android.view.View v) {
		long t = android.os.SystemClock.uptimeMillis();
		float[] xs = { 400, 330, 260, 190, 120 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 300, 0));
		}
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The text of view id in each row of a list or grid. */
	public static String texts(AbsListView v, int id) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			b.append(((TextView) v.getAdapter().getView(i, null, v).findViewById(id)).getText()).append(' ');
		}
		return b.toString().trim();
	}

	/** The running service of class cls. */
	public static <T> T service(Class<T> cls) {
		for (org.robolectric.android.controller.ServiceController<?> c : Host.services) {
			if (cls.isInstance(c.get())) {
				return cls.cast(c.get());
			}
		}
		return null;
	}

	/** Lets the app run until done says so, at most ms. */
	public static void until(java.util.concurrent.Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call() && System.currentTimeMillis() < end) {
			Host.run(200);
		}
	}

	/** Presses a key on the phone: MainActivity passes it on to the screen in front. */
	public static void key(MainActivity main, int code) throws Exception {
		main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
		Host.run(300);
	}

	public static void shutdown() {
		Host.shutdown();
		if (MainActivity.reFreshThread != null) { // as MainActivity.onDestroy: no refresh of this test's home list in the next one
			MainActivity.reFreshThread.interrupt();
			MainActivity.reFreshThread = null;
		}
		MyConstant.rootSdCard = savedRoot;
		DeviceContentActivity.isSearchEnd = false;
	}
}
