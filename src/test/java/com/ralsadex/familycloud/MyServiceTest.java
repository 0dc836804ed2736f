/*
 * Drives MyService end to end over loopback. setUp points the card root at a temp folder, writes a
 * 10000-byte clip, starts the service, waits until port 7890 listens, and then connects a
 * NetSocket_API client from 127.0.0.2. Service reactions come back two ways, and both are
 * collected into the shared list got: broadcasts as action:cmdType:cmdValue and client handler
 * messages as what:value. Each test sends commands through api, then asserts on got, on the
 * activities started or on the accept dialog. serveOnce plays a sender whose stream can be cut
 * midway.
 */
package com.ralsadex.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyURLCode;
import com.ralsadex.familycloud.local.video.VideoPlayerActivity;
import com.ralsadex.familycloud.privateCommunicationProtocol.NetSocket;
import com.ralsadex.familycloud.privateCommunicationProtocol.NetSocket_API;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	/**
	 * One client link per test, opened in setUp and closed in tearDown.
	 */
	NetSocket_API api = new NetSocket_API();
	/**
	 * Filled both by the broadcast receiver and by the main-looper handler; tests check it with
	 * contains or with a regex on its toString.
	 */
	final List<String> got = new ArrayList<String>();
	File clip;

	@Before
	public void setUp() throws Exception {
		// Set before the service starts; rootSdCard ends in a slash, and received files are
		// expected under rootSdCard + "/TCLCloud/".
		MyConstant.isNewVersion = true;
		MyConstant.rootSdCard = tmp.newFolder("sdcard").getAbsolutePath() + "/";
		// The space in the name must survive the getEnCode round trip: the dialog text and the
		// saved file both keep clip one.mp4.
		clip = new File(tmp.newFolder("shared"), "clip one.mp4");
		FileOutputStream out = new FileOutputStream(clip);
		out.write(new byte[10000]);
		out.close();
		// Host.install comes before the service start, Host.startRequestedServices then runs the
		// service, and the client connects only after Host.untilListening for port 7890.
		Host.install();
		app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, MyService.class));
		Host.startRequestedServices();
		Host.untilListening(7890);
		IntentFilter filter = new IntentFilter("UpLoadStateEvent");
		filter.addAction("PlayEvent");
		filter.addAction("PlayPicEvent");
		// Registered before the client connects. Format example: action PlayEvent, cmdType 27,
		// cmdValue "30" gives PlayEvent:27:30; an empty cmdValue leaves a trailing colon, and a
		// missing one gives null.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				Object value = intent.getExtras().get("cmdValue");
				got.add(intent.getAction() + ":" + intent.getIntExtra("cmdType", 0) + ":" + value);
			}
		}, filter);
		api.setContext(app);
		assertTrue(api.NewNetSocket("127.0.0.2", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Duration is read first, audionum is the fallback, and null shows when neither is
				// set: what 2 with Duration 60000 gives 2:60000, what 26 with neither gives
				// 26:null.
				got.add(msg.what + ":" + msg.getData().getString("Duration", msg.getData().getString("audionum")));
			}
		}));
	}

	@After
	public void tearDown() {
		// Restores the static fields that setUp and the tests change, so the next test starts from
		// the defaults.
		api.Close();
		Host.shutdown();
		MyConstant.isNewVersion = false;
		MyConstant.rootSdCard = "/mnt/sdcard/";
		MainActivity.downloadStateIsChange = false;
	}

	/**
	 * The test passes only if Host.until returns true for item appearing in got.
	 */
	boolean until(final String item) throws Exception {
		return Host.until(() -> got.contains(item));
	}

	@Test
	public void aPlayCommandFromTheClientOpensThePlayerAndDurationIsAnswered() throws Exception {
		String url = "http://127.0.0.1:8348/sdcard/Movies/trip.mp4";
		assertTrue(api.sendvideo(url));
		// The play command is expected to start VideoPlayerActivity with the single URL as its
		// urilist.
		assertTrue(Host.until(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Arrays.asList(url), started.getStringArrayListExtra("urilist"));
		// mediaDuration is set before the query so the reply carries 60000 as its Duration.
		MainActivity.mediaDuration = 60000;
		api.getMediaDuration();
		assertTrue(got.toString(), until("2:60000"));
	}

	@Test
	public void controlCommandsReachThePlayersAndRepliesAndPushesTheClient() throws Exception {
		api.pause();
		api.setCurPlayPosition("30");
		api.setVolume("5");
		api.getVolume();
		// Waits for a handler message 11 whose value has the form digits>digits.
		assertTrue(got.toString(), Host.until(() -> got.toString().matches(".*11:\\d+>\\d+.*")));
		// Each control command is checked by its broadcast: pause with an empty value, then
		// position 30 and volume 5 exactly as sent.
		assertTrue(got.toString(), got.containsAll(Arrays.asList("PlayEvent:24:", "PlayEvent:27:30", "PlayEvent:25:5")));
		// Setting isback is expected to send the client a message 26 carrying neither Duration nor
		// audionum.
		MainActivity.isback = true;
		assertTrue(got.toString(), until("26:null"));
		api.closeRemote();
		// Closing the remote must reach both the video and the picture player, one broadcast each.
		assertTrue(got.toString(), until("PlayEvent:15:") && until("PlayPicEvent:15:"));
	}

	@Test
	public void aFileSentWithItsSenderNameIsTakenEndToEnd() throws Exception {
		Host.withCard();
		api.setLoad(MyURLCode.getEnCode("http://127.0.0.2:8348" + clip.getAbsolutePath()) + ">>My phone");
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null));
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog text ends with sender:filename?, here My phone:clip one.mp4?.
		assertTrue(((TextView) d.findViewById(R.id.loadInfoId)).getText().toString().endsWith("My phone:clip one.mp4?"));
		d.findViewById(R.id.loadOkId).performClick();
		assertTrue(got.toString(), until("UpLoadStateEvent:671:103"));
		// 10000 bytes were saved, the size written in setUp.
		assertEquals(10000, new File(MyConstant.rootSdCard + "/TCLCloud/clip one.mp4").length());
		// Once the transfer has finished, a progress query is answered with 100.
		api.getUpLoadProcess();
		assertTrue(got.toString(), until("UpLoadStateEvent:415:100"));
	}

	/** Serves one file of 10000 bytes: 4096 go at once, then the queue says whether the rest follows or the link breaks. */
	String serveOnce(final BlockingQueue<Boolean> rest) throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket s = server.accept()) {
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.0 200 OK\r\nContent-Length: 10000\r\n\r\n".getBytes());
				out.write(new byte[4096]);
				out.flush();
				// Blocks the serving thread until the test decides; true sends the remaining 5904
				// bytes (10000 - 4096).
				if (rest.take()) {
					out.write(new byte[10000 - 4096]);
				} else {
					// Linger on with timeout 0 makes the close that follows reset the connection
					// instead of ending it normally, so the reader sees a broken link after 4096
					// of 10000 bytes.
					s.setSoLinger(true, 0);
				}
				server.close();
			} catch (Exception e) {
			}
		}).start();
		// Same load format as the other tests: encoded URL, >>, sender name.
		return MyURLCode.getEnCode("http://127.0.0.1:" + server.getLocalPort() + "/part.mp4") + ">>My phone";
	}

	/**
	 * Host.withCard precedes setLoad, as in the other accepting test; the OK press comes only once
	 * the offer dialog is showing.
	 */
	void accept(String load) throws Exception {
		Host.withCard();
		api.setLoad(load);
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.loadOkId).performClick();
	}

	@Test
	public void aLoadTheSenderCancelsStops() throws Exception {
		BlockingQueue<Boolean> rest = new LinkedBlockingQueue<Boolean>();
		accept(serveOnce(rest));
		// Cancelled after 4096 bytes have arrived. The rest is released only after the dialog is
		// gone, and 2000 ms later no 671:103 broadcast may exist.
		api.setUpLoadEnd();
		assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		rest.put(true);
		Host.run(2000);
		assertFalse(got.toString(), got.contains("UpLoadStateEvent:671:103"));
	}

	@Test
	public void aLoadWhoseLinkBreaksIsReportedFailed() throws Exception {
		BlockingQueue<Boolean> rest = new LinkedBlockingQueue<Boolean>();
		accept(serveOnce(rest));
		// false makes serveOnce reset the link mid-file, so 671:101 is expected and 671:103 must
		// never appear.
		rest.put(false);
		assertTrue(got.toString(), until("UpLoadStateEvent:671:101"));
		assertFalse(got.toString(), got.contains("UpLoadStateEvent:671:103"));
	}

	@Test
	public void linksOpenAgainAfterClosingAndKeepTheirListeners() throws Exception {
		// Reopening with the one-argument NewNetSocket still works: the receiver registered in
		// setUp gets PlayEvent:24: after pause.
		api.Close();
		assertTrue(api.NewNetSocket("127.0.0.2"));
		api.pause();
		assertTrue(got.toString(), until("PlayEvent:24:"));
		final List<Integer> heard = new ArrayList<Integer>();
		// A bare NetSocket must start, stop and start again, and stop must leave the current
		// thread's interrupt flag clear; Thread.interrupted also clears the flag.
		NetSocket link = new NetSocket("127.0.0.2");
		link.registerOnMSGReceiveListener(new NetSocket.OnMSGReceiveListener() {
			public void OnMSGReceive(int cmdType, String cmdValue) {
				heard.add(cmdType);
			}

			public void OnError(int errorCode) {
			}

			public void OnDeviceDisconnected() {
			}
		});
		assertTrue(link.start());
		link.stop();
		assertFalse(Thread.interrupted());
		assertTrue(link.start());
		// Any message heard after sending 136 with an empty value shows that the restarted link
		// receives.
		link.sendCommand(136, "");
		assertTrue(Host.until(() -> !heard.isEmpty()));
		link.stop();
	}

	@Test
	public void aNamelessSenderIsShownByAddressAndItsCancelClosesTheDialog() throws Exception {
		// Without >> and a name, the dialog shows the sender's address instead, matched as
		// 127.0.0.N:clip one.mp4?.
		api.setLoad(MyURLCode.getEnCode("http://127.0.0.2:8348" + clip.getAbsolutePath()));
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null));
		final Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) d.findViewById(R.id.loadInfoId)).getText().toString().matches(".*127\\.0\\.0\\.\\d:clip one.mp4\\?"));
		// setUpLoadEnd from the sender closes the dialog before anyone answers it.
		api.setUpLoadEnd();
		assertTrue(Host.until(() -> !d.isShowing()));
	}
}
