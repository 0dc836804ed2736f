package com.ralsadex.familycloud.httpService;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.common.MyURLCode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class NanoHTTPDTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		Host.shutdown();
	}

	@Test
	public void aFileIsServedOn8348WithRange() throws Exception {
		// Both the folder and the file name hold spaces, which is why the whole URL goes through
		// MyURLCode.getEnCode before new URL is called.
		File f = new File(tmp.newFolder("my music"), "song one.mp3");
		FileOutputStream out = new FileOutputStream(f);
		out.write("0123456789".getBytes());
		out.close();
		Host.install();
		Application app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, MyService.class));
		Host.startRequestedServices();
		// Requests are sent only after Host.untilListening(7890) returns.
		Host.untilListening(7890);

		URL url = new URL(MyURLCode.getEnCode("http://127.0.0.2:8348" + f.getAbsolutePath()));
		HttpURLConnection whole = (HttpURLConnection) url.openConnection();
		assertEquals(200, whole.getResponseCode());
		assertEquals(10, whole.getContentLength());

		HttpURLConnection part = (HttpURLConnection) url.openConnection();
		// A byte range is inclusive at both ends, so bytes=2-5 of "0123456789" is the four bytes
		// at offsets 2 to 5, "2345".
		part.setRequestProperty("Range", "bytes=2-5");
		assertEquals(206, part.getResponseCode());
		assertEquals("2345", read(part.getInputStream()));

		HttpURLConnection missing = (HttpURLConnection) new URL(MyURLCode.getEnCode("http://127.0.0.2:8348" + f.getParent() + "/none.mp3")).openConnection();
		assertEquals(404, missing.getResponseCode());
	}

	/**
	 * Reads to the end of the stream one byte at a time and maps each byte to one char, which is
	 * enough for the ASCII digits read here. It then closes the stream.
	 */
	static String read(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			sb.append((char) c);
		}
		in.close();
		return sb.toString();
	}
}
