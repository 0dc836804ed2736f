package com.ralsadex.familycloud.sharedFilesInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyDataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySharedPathTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	String music;

	@Before
	public void setUp() throws Exception {
		MyConstant.rootSdCard = tmp.getRoot().getAbsolutePath() + "/";
		File dir = tmp.newFolder("Music");
		new File(dir, "song.mp3").createNewFile();
		new File(dir, "cover.jpg").createNewFile();
		new File(dir, "live").mkdir();
		music = dir.getAbsolutePath();
		Host.install();
		app = RuntimeEnvironment.getApplication();
		new MyDataBase(app).setSharedTypeToDatabase(MyConstant.sharedAudio);
		app.startService(new Intent(app, MyService.class));
		Host.startRequestedServices();
		Host.untilListening(7890);
	}

	@After
	public void tearDown() {
		Host.shutdown();
		MyConstant.rootSdCard = "/mnt/sdcard/";
	}

	String ask(String path, boolean search) {
		MySharedPath client = new MySharedPath(app);
		// The socket must open before a request is sent; ask closes it after each reply.
		assertTrue(client.creatSocket("127.0.0.2"));
		byte[] b = search ? client.getServiceCurrentPathSearchInfo(path) : client.getServiceCurrentPathSharedInfo(path);
		client.closeSocket();
		return new String(b);
	}

	@Test
	public void aFolderIsListedAndASearchAnsweredOver7890() {
		// getSharedPath asks for the root itself, and the reply names rootSdCard including its
		// trailing slash.
		assertTrue(ask(MyConstant.getSharedPath, false).contains("name=\"" + MyConstant.rootSdCard + "\""));
		String list = ask(music, false);
		assertTrue(list.contains("name=\"song.mp3\""));
		assertTrue(list.contains("name=\"live\""));
		String found = ask("son", true);
		assertTrue(found.contains("name=\"song.mp3\""));
		assertTrue(found.contains("parentPath=\"" + music + "\""));
	}

	@Test
	public void aClientThatBreaksOffOrSendsABadLengthLeavesTheServerWhole() throws Exception {
		final List<Throwable> died = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A default handler records exceptions that escape any thread, so a crash in a server
		// thread shows up in died.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		try {
			Socket s = new Socket("127.0.0.2", 7890);
			// The first client sends only the search command and hangs up before any key follows.
			new MySharedPath(app).writeMyUTF(new DataOutputStream(s.getOutputStream()), MyConstant.getSearchPath);
			s.close();
			s = new Socket("127.0.0.2", 7890);
			// The second client sends a length of -1 as its first field.
			new DataOutputStream(s.getOutputStream()).writeInt(-1);
			// Gives the server threads a second to handle both clients before the list of deaths
			// is checked.
			Thread.sleep(1000);
			s.close();
			assertEquals("[]", died.toString());
			// A normal search must still be answered afterwards.
			assertTrue(ask("son", true).contains("name=\"song.mp3\""));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void unsharedTypesAreHiddenAndFoldersOutsideTheRootRefused() {
		assertFalse(ask(music, false).contains("cover.jpg"));
		assertFalse(ask("cover", true).contains("cover.jpg"));
		// Once pictures are shared as well, cover.jpg appears without a restart, so the shared
		// types are looked up per request.
		new MyDataBase(app).setSharedTypeToDatabase(MyConstant.sharedPicture);
		assertTrue(ask(music, false).contains("cover.jpg"));
		// Both the root's parent and music plus "/../.." resolve outside the shared root, and both
		// get an empty reply.
		assertEquals("", ask(tmp.getRoot().getParent(), false));
		assertEquals("", ask(music + "/../..", false));
	}
}
