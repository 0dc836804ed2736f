/*
 * Tests the app's MediaServer singleton from both sides: the local list of shared root paths, and
 * a MediaControl control point on loopback that finds, browses and downloads the shared files.
 * setUp starts the server and the control point, which records the UDN of each device added.
 * tearDown removes every root path so the singleton starts the next test with none, then stops the
 * server and shuts Host down. found is public static so the other test classes can wait for
 * discovery the same way.
 */
package com.ralsadex.multiscreen.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralsadex.familycloud.Host;
import com.ralsadex.multiscreen.mediacontrol.ControlListener;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;
import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;

@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * UDNs reported by onDeviceAdded, checked to show the listener fired for the app's server.
	 */
	private final List<String> added = new ArrayList<String>();
	private MediaControl control;

	@Before
	public void setUp() throws Exception {
		Host.loopback();
		MediaServer.getInstance().start();
		control = new MediaControl(new ControlListener() {
			public void onDeviceAdded(Device dev) {
				added.add(dev.getUDN());
			}

			public void onDeviceRemoved(Device dev) {
			}

			public void onEventNotifyReceived(String uuid, long seq, String varName, String value) {
			}

			public void onDeviceDisconnected(String udn) {
			}
		});
		control.startController();
	}

	@After
	public void tearDown() {
		control.stopController();
		// Iterates over a copy, so removing paths does not change the list being walked.
		for (String path : new ArrayList<String>(MediaServer.getInstance().getRootPathList())) {
			MediaServer.getInstance().removePathFromRoot(path);
		}
		MediaServer.getInstance().stop();
		Host.shutdown();
	}

	/** Waits (discovery replies take up to 3 s) until the control point knows the app's server. */
	public static boolean found(MediaControl control, String type, String udn) throws Exception {
		// Up to 150 polls 100 ms apart (about 15 s). A null list is treated as empty, and a search
		// is sent on rounds 0, 20, 40 and so on.
		for (int i = 0; i < 150; i++) {
			ArrayList<MediaDevice> list = control.getAllDeviceByDeviceType(type, MediaControl.DEVICE_GET_MODE.LIST);
			for (int j = 0; list != null && j < list.size(); j++) {
				if (udn.equals(list.get(j).getUdn())) {
					return true;
				}
			}
			if (i % 20 == 0) {
				control.search();
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void sharedFolderIsFoundBrowsedAndServed() throws Exception {
		File dir = tmp.newFolder("Music");
		FileOutputStream out = new FileOutputStream(new File(dir, "song.mp3"));
		out.write("la la la".getBytes("UTF-8"));
		out.close();
		MediaServer server = MediaServer.getInstance();
		// true, because the path is not yet shared.
		assertTrue(server.addPathToRoot(dir.getPath()));

		assertTrue(found(control, MediaControl.DEVICETYPE_MEDIASERVER, server.getUdn()));
		assertTrue(added.contains(server.getUdn()));
		// browse without an id lists the root, where each shared folder is one directory named
		// after that folder.
		ArrayList<MediaServerItem> root = control.browse(server.getUdn());
		assertEquals(1, root.size());
		assertEquals("Music", root.get(0).getName());
		assertEquals(MediaServerItem.FILE_TYPE.DIRECTORY, root.get(0).getType());
		ArrayList<MediaServerItem> files = control.browse(server.getUdn(), root.get(0).getId());
		assertEquals(1, files.size());
		assertEquals(MediaServerItem.FILE_TYPE.FILE, files.get(0).getType());
		// Downloads through the resource URL the server published. The 8-byte file is expected to
		// come back in one read.
		InputStream in = new URL(files.get(0).getItemNode().getFirstResource().getURL()).openStream();
		byte[] buf = new byte[64];
		int n = in.read(buf);
		in.close();
		assertEquals("la la la", new String(buf, 0, n, "UTF-8"));
	}

	@Test
	public void emptyFolderBrowsesEmptyAndPathsAreRemovedByTheirPath() throws Exception {
		MediaServer server = MediaServer.getInstance();
		File empty = tmp.newFolder("Empty");
		File photos = tmp.newFolder("a", "Photos");
		new FileOutputStream(new File(photos, "x.jpg")).close();
		assertTrue(server.addPathToRoot(empty.getPath()));
		// Adding the same path a second time returns false and leaves the list unchanged.
		assertFalse(server.addPathToRoot(empty.getPath()));
		// addFilePath on a folder returns its items (here only x.jpg) and also adds the folder as
		// a root path, after Empty in insertion order.
		assertEquals(1, server.addFilePath(photos.getPath()).size());
		assertEquals(Arrays.asList(empty.getPath(), photos.getPath()), server.getRootPathList());
		assertEquals("x.jpg", server.getLocalItemList(new File(photos, "x.jpg").getPath()).get(0).getName());
		// A file that does not exist gives null, not an empty list.
		assertNull(server.getLocalItemList(new File(photos, "none.jpg").getPath()));

		assertTrue(found(control, MediaControl.DEVICETYPE_MEDIASERVER, server.getUdn()));
		ArrayList<MediaServerItem> root = control.browse(server.getUdn());
		// root.get(0) is Empty, the first path added, and it must have no children.
		assertEquals(2, root.size());
		assertEquals(0, control.browse(server.getUdn(), root.get(0).getId()).size());
		// A root is removed by the same path string used to add it, after which the control point
		// sees one root.
		assertTrue(server.removePathFromRoot(empty.getPath()));
		assertEquals(Arrays.asList(photos.getPath()), server.getRootPathList());
		assertEquals(1, control.browse(server.getUdn()).size());
	}
}
