package com.ralsadex.familycloud.privateProtocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.httpService.NanoHTTPD;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Thumbnails of a peer's pictures, fetched from its HTTP server (the app's own, port 8348, at
 * 127.0.0.2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyImageLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	NanoHTTPD server;
	int starts, ends, errors;
	LoadImageState state = new LoadImageState() {
		public void loadImageStart() {
			starts++;
		}

		public void loadImageEnd() {
			ends++;
		}

		public void loadImageError() {
			errors++;
		}
	};

	@After
	public void tearDown() {
		server.stop();
	}

	void waitFor(int calls) throws Exception {
		for (int i = 0; i < 100 && ends + errors < calls; i++)
			Host.run(50);
	}

	@Test
	public void loadsOnceThenFromTheCaches() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = new NanoHTTPD(8348, new File("/"), activity);
		server.start();
		File png = tmp.newFile("photo.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String url = "http://127.0.0.2:8348" + png.getAbsolutePath();

		MyImageLoader loader = new MyImageLoader(activity);
		ImageView first = new ImageView(activity);
		loader.DisplayImage(url, activity, first, state);
		assertEquals(0, starts); // fetched in the background
		waitFor(1);
		assertEquals(1, ends);
		assertEquals(150, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

		// the picture is gone: the same loader answers from memory at once, a new one from its file
		assertTrue(png.delete());
		loader.DisplayImage(url, activity, new ImageView(activity), state);
		assertEquals(2, ends);
		MyImageLoader other = new MyImageLoader(activity);
		other.DisplayImage(url, activity, new ImageView(activity), state);
		waitFor(3);
		assertEquals(3, ends);

		// an unknown picture reaches the caller as an error
		other.DisplayImage("http://127.0.0.2:8348/none.png", activity, new ImageView(activity), state);
		waitFor(4);
		assertEquals(1, errors);
		assertEquals(4, starts);

		// a view made in a wrapped context gets its picture through the activity passed in
		MyImageLoader third = new MyImageLoader(activity);
		ImageView wrapped = new ImageView(new ContextWrapper(activity));
		third.DisplayImage(url, activity, wrapped, state);
		waitFor(5);
		assertEquals(4, ends);
		assertEquals(150, ((BitmapDrawable) wrapped.getDrawable()).getBitmap().getWidth());
		loader.stopThread();
		other.stopThread();
		third.stopThread();
	}
}
