/*
 * Loads images for ImageViews, scales and rotates them to a set size, and caches them.
 * DisplayImage shows a bitmap from the memory cache at once, or shows a placeholder and pushes a
 * task onto a shared stack. A single low-priority background thread pops each task and fetches the
 * image: first from the file cache, then from a local path, then over HTTP into the cache file. It
 * decodes and caches the result, then hands it to the UI thread. That happens only if the
 * ImageView is still bound to the same URL.
 */
package com.ralsadex.familycloud.privateProtocol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;

import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class MyImageLoader {

	MyMemoryCache memoryCache = new MyMemoryCache();
	MyFileCache fileCache;
	/**
	 * Maps each ImageView to the URL it was last asked to show, so late results for a reused view
	 * can be dropped. It is synchronized because both the UI thread and the loader thread read it,
	 * and its weak keys let discarded views be collected.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	PhotosQueue photosQueue = new PhotosQueue();
	PhotosLoader photoLoaderThread = new PhotosLoader();
	/**
	 * Target size every decoded bitmap is stretched to; aspect ratio is not kept.
	 */
	private int w = 150, h = 150;
	/**
	 * Drawable shown while an image is loading or after it fails.
	 */
	private int stub_id = R.drawable.transparent;
	
	/**
	 * Degrees applied in decodeFile after scaling; zero leaves images upright.
	 */
	private float rotation = 0;

	/**
	 * The loader thread is only created here; queuePhoto starts it on the first cache miss.
	 */
	public MyImageLoader(Context context) {
		// Make background thread low priority, to avoid affecting UI
		// performance
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

		// Find the dir to save cached images
		fileCache = new MyFileCache(context);
	}

	/**
	 * On a cache hit, the start and end callbacks run synchronously on the caller's thread. On a
	 * miss they run later through BitmapDisplayer.
	 */
	public void DisplayImage(String url, Activity activity, ImageView imageView, LoadImageState loadState) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			loadState.loadImageStart();
			imageView.setImageBitmap(bitmap);
			loadState.loadImageEnd();
		} else {
			queuePhoto(url, activity, imageView, loadState);
			imageView.setImageResource(stub_id);
		}
	}

	/**
	 * Drops earlier pending tasks for the same view, so a recycled view only loads its newest URL.
	 */
	private void queuePhoto(String url, Activity activity, ImageView imageView, LoadImageState loadState) {
		// This ImageView might have been used for other images, so we clear
		// the queue of old tasks before starting.
		photosQueue.Clean(imageView);
		PhotoToLoad p = new PhotoToLoad(url, activity, imageView, loadState);
		// Pushing and notifying under the stack's lock wakes the loader thread if it is waiting on
		// an empty stack.
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}
		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	/**
	 * Tries three sources in order: the cache file for this URL, a URL starting with "/" read as a
	 * local path, and otherwise an HTTP download. Any exception, including an empty URL failing
	 * substring, yields null.
	 */
	private Bitmap getBitmap(String url) {
		MyLog.v("getBitMap");
		Bitmap b = null;
		if(fileCache == null)
		{
			MyLog.v("1");
			return null;
		}
		File f = fileCache.getFile(url);
		if(f == null)
		{
			MyLog.v("2");
			return null;
		}
		b = decodeFile(f);
		// from SD cache
		if (b != null) {
			MyLog.v("3");
			return b;
		}

		// from local path or URL
		try {
			if(url == null)
			{
				MyLog.v("4");
				return null;
			}
			else if (url.substring(0, 1).equals("/"))
			{
				MyLog.v("decode Image:" + url);
				File file = new File(url);
				// Opening the stream throws FileNotFoundException when the path is missing, which
				// the catch below turns into null.
				InputStream is = new FileInputStream(url);  
				is.close();
				return decodeFile(file);
			} 
			else 
			{
				MyLog.v("7:" + url);
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				// Connect and read each time out after 30 seconds.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);

				int fileLen = conn.getContentLength();
				MyLog.v("***************sync load image len:" + fileLen);

				InputStream is = conn.getInputStream();
				// The download is written into the cache file first, so the next request for this
				// URL is served from disk.
				OutputStream os = new FileOutputStream(f);
				MyUtils.CopyStream(is, os);
				os.close();
				return decodeFile(f);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public void setRotate(float degrees)
	{
		rotation = degrees;
	}
	
	// decodes image, scales it to w x h and rotates it by rotation
	private Bitmap decodeFile(File f) {
		FileInputStream fis = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = 1;
			o.inJustDecodeBounds = false;

			fis = new FileInputStream(f);
			if (f == null || fis == null) {
				Log.v("loader", "cccc");
				return null;
			}
			try {

				// Decoded at full resolution, since inSampleSize is 1, then stretched to w x h
				// before rotating.
				Bitmap bmp = zoomBitmap(BitmapFactory.decodeStream(fis, null, o), w, h);
				fis.close();
				if (bmp == null) {
					return null;
				} else {
					// These locals shadow the fields and hold the scaled bitmap's size.
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					Matrix matrix = new Matrix();
					// Rotating about the centre; createBitmap sizes the result to the rotated
					// bounds, so a 150x100 image turned 90 degrees comes out 100x150.
					matrix.preRotate(rotation, w/2.0f, h/2.0f);
					return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
				}
			} catch (Exception e) {
				
			}
		} catch (FileNotFoundException e) {
			return null;
		}
		return null;
	}



	// Task for the queue
	private class PhotoToLoad {
		public String url;
		public Activity activity;
		public ImageView imageView;
		public LoadImageState loadState;

		public PhotoToLoad(String u, Activity a, ImageView i, LoadImageState m_loadState) {
			url = u;
			activity = a;
			imageView = i;
			loadState = m_loadState;
		}
	}

	class PhotosQueue {
		/**
		 * A stack, so the most recently requested image is loaded first.
		 */
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		// 删除Stack中多余的对象
		public void Clean(ImageView image) {
			// The index advances only when nothing is removed, because remove shifts the later
			// items down into slot j.
			for (int j = 0 ; j < photosToLoad.size();) {
				try {
					if (photosToLoad.get(j).imageView == image) {
						photosToLoad.remove(j);
					} else {
						++j;  //还可以继续加载的图片  向后推移
					}
				} catch (Exception e) {
					
				}
			}
		}
	}

	/**
	 * Runs until interrupted: it waits while the stack is empty, pops the newest task, loads it,
	 * caches it and posts it to the UI thread.
	 */
	class PhotosLoader extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					// 队列为空时等待新任务
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}
					// Size is checked again because Clean on the UI thread may have emptied the
					// stack after the wait.
					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						// 每次都从位置size的Vector中取出一个元素
						synchronized (photosQueue.photosToLoad) {
							photoToLoad = photosQueue.photosToLoad.pop();
						}

						Bitmap bmp = getBitmap(photoToLoad.url);
						memoryCache.put(photoToLoad.url, bmp);
						String tag = imageViews.get(photoToLoad.imageView);
						// Skips display when the view has since been given another URL; the bitmap
						// is still cached above.
						if (tag != null && tag.equals(photoToLoad.url)) {
							BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView, photoToLoad.loadState);
							// The activity passed to DisplayImage posts the result to its UI thread.
							Activity a = photoToLoad.activity;
							// ImageViews must be updated on the UI thread.
							a.runOnUiThread(bd);
						}
					}
					// Stops when interrupt arrives between tasks; an interrupt during wait ends
					// the loop through the catch instead.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
				Log.v("loader", "InterruptedException:"+e.getMessage());
			}
		}
	}

	// Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		LoadImageState loadState;

		public BitmapDisplayer(Bitmap b, ImageView i, LoadImageState l) {
			bitmap = b;
			imageView = i;
			loadState = l;
		}

		/**
		 * A null bitmap means every source failed, so the placeholder is restored and the error
		 * callback fires.
		 */
		public void run() {
			loadState.loadImageStart();
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				loadState.loadImageEnd();
			} else {
				imageView.setImageResource(stub_id);
				loadState.loadImageError();
			}
		}
	}

	/**
	 * Ends the loader thread; it cannot be started again afterwards.
	 */
	public void stopThread() {
		photoLoaderThread.interrupt();
	}

	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

	/**
	 * Scales each axis independently. For example, 300x600 to 150x150 uses factors 0.5 and 0.25.
	 * Any failure returns null.
	 */
	private Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			Log.v("loader", "zoomBitmap bitmap is null!");
			return null;
		}
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidht = (float) w / width;
			float scaleHeight = (float) h / height;
			matrix.postScale(scaleWidht, scaleHeight);
			Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			return getRoundedCornerBitmap(newbmp);
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Draws an opaque rounded rectangle and composites the bitmap onto it. Only pixels inside the
	 * shape survive, and the result is a new ARGB_8888 bitmap of the same size.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// With a zero radius the mask covers the whole rectangle, so no corners are cut.
		final float roundPx = 0.0f;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the source bitmap only where the rectangle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Affects only later decodes; bitmaps already in the memory cache keep their old size.
	 */
	public void setImageSize(int width, int height) {
		w = width;
		h = height;
	}

	public void setImageDrawableId(int drawableId) {
		stub_id = drawableId;
	}
}
