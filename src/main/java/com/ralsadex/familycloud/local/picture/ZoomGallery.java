package com.ralsadex.familycloud.local.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.download.DBHelper;
import com.ralsadex.familycloud.local.RendererUrl;
import com.ralsadex.familycloud.send.picture.SendPictureActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The zoomable picture gallery of ShowPictureActivity and SendPictureActivity: one screen per
 * picture in viewSwitcher, only the shown one and its neighbours holding a bitmap.
 *
 * The gallery does not page by itself: a horizontal fling posts next (1) or last (2) to the
 * owner's handler, which moves its index and calls goToPic; a tap calls the OnScreenClickListener
 * and posts ImageClick_NUM (10). Pinch or double tap zooms the shown picture; a zoomed picture is
 * dragged instead of flung.
 *
 * Urls holds the pictures as given (local paths or http URLs). pics_path_bd gets, at the same
 * indexes, the address another device fetches each one from (RendererUrl.forPath).
 */
public class ZoomGallery {
	private static final String TAG = "ZoomGallery";
	public static final int MSG_NEXT = 1;
	public static final int MSG_LAST = 2;
	public static final int MSG_CLICK = 10;
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	public interface OnScreenClickListener {
		void onScreenClicked(int screen);
	}

	public ScreenSwitcher viewSwitcher;
	public ArrayList<String> Urls;
	public ArrayList<String> pics_path_bd;
	public ImageLoader imgLoader;

	private final Context mContext;
	private final Handler mHandler;
	/** The download records of the owning screen; kept for the screen's downloads. */
	private final DBHelper mHelper;
	private final FrameLayout mLayout;
	private final ArrayList<ZoomImageView> mScreens = new ArrayList<ZoomImageView>();
	private OnScreenClickListener mOnScreenClickListener;
	private final int mMaxSide;

	public ZoomGallery(Context context, ArrayList<String> paths, ArrayList<String> pics_path_bd, Handler handler) {
		this(context, paths, pics_path_bd, handler, null);
	}

	public ZoomGallery(Context context, ArrayList<String> paths, ArrayList<String> pics_path_bd, Handler handler,
			DBHelper helper) {
		mContext = context;
		mHandler = handler;
		mHelper = helper;
		Urls = paths == null ? new ArrayList<String>() : paths;
		this.pics_path_bd = pics_path_bd == null ? new ArrayList<String>() : pics_path_bd;
		this.pics_path_bd.clear();
		for (String p : Urls) {
			this.pics_path_bd.add(RendererUrl.forPath(p));
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mMaxSide = Math.max(480, Math.max(dm.widthPixels, dm.heightPixels));

		mLayout = new FrameLayout(context);
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.setBackgroundColor(Color.BLACK);
		viewSwitcher = new ScreenSwitcher(context);
		mLayout.addView(viewSwitcher, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < Urls.size(); i++) {
			ZoomImageView screen = new ZoomImageView(context);
			mScreens.add(screen);
			viewSwitcher.addView(screen);
		}
		imgLoader = new ImageLoader();
	}

	/** The gallery's root view, to be placed in the owner's layout. */
	public View getLayout() {
		return mLayout;
	}

	public void setOnClickListener(OnScreenClickListener listener) {
		mOnScreenClickListener = listener;
	}

	/**
	 * Shows picture pic (ignored when out of range), loads it and its neighbours, and records it
	 * as the owner's mcurrentPic.
	 */
	public void goToPic(int pic) {
		if (pic < 0 || pic >= mScreens.size()) {
			return;
		}
		int old = viewSwitcher.mCurrentScreen;
		if (old != pic && old >= 0 && old < mScreens.size()) {
			mScreens.get(old).resetZoom();
		}
		viewSwitcher.snapToScreen(pic);
		if (mContext instanceof SendPictureActivity) {
			SendPictureActivity.mcurrentPic = pic;
		} else {
			ShowPictureActivity.mcurrentPic = pic;
		}
		imgLoader.show(pic);
	}

	private void onTap() {
		if (mOnScreenClickListener != null) {
			mOnScreenClickListener.onScreenClicked(viewSwitcher.mCurrentScreen);
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_CLICK);
		}
	}

	private void onSwipe(boolean toNext) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(toNext ? MSG_NEXT : MSG_LAST);
		}
	}

	/**
	 * One picture screen: fits the bitmap in the view, then applies the user's zoom and pan.
	 */
	private class ZoomImageView extends ImageView {
		private final Matrix mBase = new Matrix();
		private final Matrix mSupp = new Matrix();
		private final Matrix mDraw = new Matrix();
		private final float[] mValues = new float[9];
		private final GestureDetector mGestureDetector;
		private final ScaleGestureDetector mScaleDetector;
		private final int mMinFling;

		ZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			mMinFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					onTap();
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					if (isZoomed()) {
						resetZoom();
					} else {
						zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
					}
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					if (isZoomed()) {
						panBy(-distanceX, -distanceY);
						return true;
					}
					return false;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (isZoomed() || e1 == null || e2 == null) {
						return false;
					}
					float dx = e2.getX() - e1.getX();
					float dy = e2.getY() - e1.getY();
					if (Math.abs(dx) > Math.abs(dy) && Math.abs(velocityX) > mMinFling) {
						// Finger moving left brings the next picture in from the right.
						onSwipe(dx < 0);
						return true;
					}
					return false;
				}
			});
			mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			mScaleDetector.onTouchEvent(event);
			if (!mScaleDetector.isInProgress()) {
				mGestureDetector.onTouchEvent(event);
			}
			return true;
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			super.setImageDrawable(drawable);
			if (mSupp == null) {
				// Called from ImageView's constructor, before this view's fields exist.
				return;
			}
			mSupp.reset();
			updateBase();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			updateBase();
		}

		private void updateBase() {
			mBase.reset();
			Drawable d = getDrawable();
			int vw = getWidth();
			int vh = getHeight();
			if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
				float dw = d.getIntrinsicWidth();
				float dh = d.getIntrinsicHeight();
				float s = Math.min(vw / dw, vh / dh);
				mBase.postScale(s, s);
				mBase.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
			}
			fixTranslation();
			apply();
		}

		float getScale() {
			mSupp.getValues(mValues);
			return mValues[Matrix.MSCALE_X];
		}

		boolean isZoomed() {
			return getScale() > 1.01f;
		}

		void zoomBy(float factor, float px, float py) {
			float scale = getScale();
			float target = Math.max(1f, Math.min(MAX_ZOOM, scale * factor));
			float f = target / scale;
			mSupp.postScale(f, f, px, py);
			fixTranslation();
			apply();
		}

		void panBy(float dx, float dy) {
			mSupp.postTranslate(dx, dy);
			fixTranslation();
			apply();
		}

		void resetZoom() {
			mSupp.reset();
			apply();
		}

		/** Keeps a zoomed picture covering the view, and a smaller one centred. */
		private void fixTranslation() {
			Drawable d = getDrawable();
			if (d == null) {
				return;
			}
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDraw.set(mBase);
			mDraw.postConcat(mSupp);
			mDraw.mapRect(r);
			float vw = getWidth();
			float vh = getHeight();
			float dx = 0;
			float dy = 0;
			if (r.width() <= vw) {
				dx = (vw - r.width()) / 2f - r.left;
			} else if (r.left > 0) {
				dx = -r.left;
			} else if (r.right < vw) {
				dx = vw - r.right;
			}
			if (r.height() <= vh) {
				dy = (vh - r.height()) / 2f - r.top;
			} else if (r.top > 0) {
				dy = -r.top;
			} else if (r.bottom < vh) {
				dy = vh - r.bottom;
			}
			mSupp.postTranslate(dx, dy);
		}

		private void apply() {
			mDraw.set(mBase);
			mDraw.postConcat(mSupp);
			setImageMatrix(mDraw);
		}
	}

	/**
	 * Loads the pictures on one background thread, newest request first, and keeps bitmaps only
	 * for the shown screen and its neighbours; the others are released. finish() stops it and
	 * releases everything (the owner calls it when it closes).
	 */
	public class ImageLoader {
		private final Handler mUiHandler = new Handler(Looper.getMainLooper());
		private final LinkedList<Integer> mQueue = new LinkedList<Integer>();
		/** Bitmaps on the screens, by index; touched on the UI thread only. */
		private final SparseArray<Bitmap> mLoaded = new SparseArray<Bitmap>();
		private Thread mThread;
		private volatile boolean mFinished = false;

		/** Shows pic: keeps pic-1..pic+1 and loads the ones missing, pic first. */
		void show(int pic) {
			if (mFinished) {
				return;
			}
			for (int i = mLoaded.size() - 1; i >= 0; i--) {
				int key = mLoaded.keyAt(i);
				if (key < pic - 1 || key > pic + 1) {
					Bitmap b = mLoaded.valueAt(i);
					mScreens.get(key).setImageDrawable(null);
					mLoaded.removeAt(i);
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
				}
			}
			synchronized (mQueue) {
				mQueue.clear();
				for (int p : new int[] { pic, pic + 1, pic - 1 }) {
					if (p >= 0 && p < mScreens.size() && mLoaded.get(p) == null) {
						mQueue.addLast(p);
					}
				}
				mQueue.notifyAll();
			}
			if (mThread == null) {
				mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						loop();
					}
				}, "ZoomGalleryLoader");
				mThread.setPriority(Thread.NORM_PRIORITY - 1);
				mThread.start();
			}
		}

		private void loop() {
			while (!mFinished) {
				int pos;
				String url;
				synchronized (mQueue) {
					while (mQueue.isEmpty() && !mFinished) {
						try {
							mQueue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (mFinished) {
						return;
					}
					pos = mQueue.removeFirst();
				}
				if (pos < 0 || pos >= Urls.size()) {
					continue;
				}
				url = Urls.get(pos);
				final Bitmap bitmap = decode(url);
				final int p = pos;
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(p, bitmap);
					}
				});
			}
		}

		private void deliver(int pos, Bitmap bitmap) {
			int current = viewSwitcher.mCurrentScreen;
			boolean wanted = !mFinished && pos >= current - 1 && pos <= current + 1 && pos < mScreens.size()
					&& mLoaded.get(pos) == null;
			if (!wanted) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				return;
			}
			if (bitmap == null) {
				mScreens.get(pos).setImageDrawable(mContext.getResources().getDrawable(R.drawable.picture_undecoded));
				return;
			}
			mLoaded.put(pos, bitmap);
			mScreens.get(pos).setImageBitmap(bitmap);
		}

		/** A local path or an http URL, sampled down to about the screen's size; null on failure. */
		private Bitmap decode(String url) {
			try {
				if (url == null) {
					return null;
				}
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				if (url.startsWith("http://") || url.startsWith("https://")) {
					byte[] data = download(url);
					if (data == null) {
						return null;
					}
					BitmapFactory.decodeByteArray(data, 0, data.length, o);
					o.inSampleSize = sampleSize(o.outWidth, o.outHeight);
					o.inJustDecodeBounds = false;
					return BitmapFactory.decodeByteArray(data, 0, data.length, o);
				}
				String file = url.startsWith("file://") ? url.substring("file://".length()) : url;
				BitmapFactory.decodeFile(file, o);
				o.inSampleSize = sampleSize(o.outWidth, o.outHeight);
				o.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(file, o);
			} catch (Throwable t) {
				// An unreadable file, a network failure or a picture too large for memory.
				Log.w(TAG, "cannot load " + url + ": " + t);
				return null;
			}
		}

		private int sampleSize(int w, int h) {
			int s = 1;
			while (w > 0 && h > 0 && Math.max(w, h) / s > mMaxSide) {
				s *= 2;
			}
			return s;
		}

		private byte[] download(String url) throws Exception {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			try {
				if (conn.getResponseCode() / 100 != 2) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while (!mFinished && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				return mFinished ? null : out.toByteArray();
			} finally {
				conn.disconnect();
			}
		}

		/** Stops loading and releases every bitmap; the gallery shows nothing afterwards. */
		public void finish() {
			mFinished = true;
			synchronized (mQueue) {
				mQueue.clear();
				mQueue.notifyAll();
			}
			if (mThread != null) {
				mThread.interrupt();
			}
			for (int i = 0; i < mLoaded.size(); i++) {
				int key = mLoaded.keyAt(i);
				Bitmap b = mLoaded.valueAt(i);
				if (key < mScreens.size()) {
					mScreens.get(key).setImageDrawable(null);
				}
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			mLoaded.clear();
		}
	}
}
