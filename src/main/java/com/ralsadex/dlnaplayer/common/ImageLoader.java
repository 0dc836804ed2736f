package com.ralsadex.dlnaplayer.common;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.ralsadex.familycloud.privateProtocol.LoadImageState;
import com.ralsadex.familycloud.privateProtocol.MyImageLoader;

/**
 * Album art for the DLNA lists. The work is done by the app's MyImageLoader; one loader (and so
 * one loading thread and one cache) is shared by every ImageLoader, since the lists create a new
 * ImageLoader each time they are rebuilt.
 */
public class ImageLoader {
	private static MyImageLoader myImageLoader = null;

	public ImageLoader(Context context) {
		synchronized (ImageLoader.class) {
			if (myImageLoader == null) {
				myImageLoader = new MyImageLoader(context.getApplicationContext());
			}
		}
	}

	/**
	 * Shows the picture at url (an http URL or a local path) in imageView; until it is loaded, or
	 * if it cannot be, the view shows MyImageLoader's placeholder.
	 */
	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		myImageLoader.DisplayImage(url, activity, imageView, new LoadImageState() {
			public void loadImageStart() {
			}

			public void loadImageEnd() {
			}

			public void loadImageError() {
			}
		});
	}
}
