/*
 * Checks that ZoomGallery fills the list passed as its third argument with one URL per path. A
 * local path becomes http, the local IP address from RendererUrl, port 8348 and the path with
 * spaces encoded as %20, while an http URL is copied unchanged. For example, "/sdcard/My
 * Pictures/a b.jpg" becomes ":8348/sdcard/My%20Pictures/a%20b.jpg" after the address.
 */
package com.ralsadex.familycloud.local.picture;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralsadex.familycloud.local.RendererUrl;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZoomGalleryTest {
	@Test
	public void rendererUrlsServeOwnFilesAndKeepHttpUrls() {
		ArrayList<String> paths = new ArrayList<String>(Arrays.asList("/sdcard/My Pictures/a b.jpg", "http://10.0.0.9:8348/x.jpg"));
		ArrayList<String> bd = new ArrayList<String>();
		new ZoomGallery(RuntimeEnvironment.getApplication(), paths, bd, new Handler(Looper.getMainLooper()));
		assertEquals("http://" + RendererUrl.getLocalIpAddress() + ":8348/sdcard/My%20Pictures/a%20b.jpg", bd.get(0));
		assertEquals(paths.get(1), bd.get(1));
	}
}
