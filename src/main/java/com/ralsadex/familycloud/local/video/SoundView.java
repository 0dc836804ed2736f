package com.ralsadex.familycloud.local.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical volume bar shown in the players' volume popup. It has one segment per step of the
 * music stream (0 to AudioManager's maximum); the lit segments from the bottom show the level.
 * Touching or dragging picks the level under the finger and reports it to the
 * OnVolumeChangedListener at each change; lifting the finger reports the final level to the
 * OnVolumeStopChangedListener. The players then apply the level to the stream themselves.
 */
public class SoundView extends View {

	public interface OnVolumeChangedListener {
		void setYourVolume(int index);
	}

	public interface OnVolumeStopChangedListener {
		void setStopVolume(int index);
	}

	private static final int PADDING = 4;
	private static final int GAP = 2;

	private OnVolumeChangedListener mOnVolumeChangedListener;
	private OnVolumeStopChangedListener mOnVolumeStopChangedListener;
	private final Paint mOnPaint = new Paint();
	private final Paint mOffPaint = new Paint();
	private int mMaxVolume;
	private int mIndex;

	public SoundView(Context context) {
		super(context);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = 15;
		mIndex = 0;
		if (am != null) {
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (max > 0) {
				mMaxVolume = max;
			}
			mIndex = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		mIndex = clamp(mIndex);
		mOnPaint.setColor(Color.rgb(0x33, 0xcc, 0x33));
		mOffPaint.setColor(Color.argb(0x80, 0x80, 0x80, 0x80));
		setBackgroundColor(Color.argb(0xb0, 0, 0, 0));
	}

	public void setOnVolumeChangeListener(OnVolumeChangedListener l) {
		mOnVolumeChangedListener = l;
	}

	public void setOnStopVolumeChangeListener(OnVolumeStopChangedListener l) {
		mOnVolumeStopChangedListener = l;
	}

	/**
	 * Shows the given level, kept within 0 to the stream maximum; no listener is called.
	 */
	public void setVolumeIndex(int index) {
		mIndex = clamp(index);
		invalidate();
	}

	private int clamp(int index) {
		if (index < 0) {
			return 0;
		}
		if (index > mMaxVolume) {
			return mMaxVolume;
		}
		return index;
	}

	/**
	 * The level for a touch at height y: the top edge is the maximum, the bottom edge 0.
	 */
	private int levelAt(float y) {
		int h = getHeight() - 2 * PADDING;
		if (h <= 0) {
			return mIndex;
		}
		float fromBottom = (getHeight() - PADDING) - y;
		return clamp(Math.round(fromBottom * mMaxVolume / h));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: {
			int level = levelAt(event.getY());
			if (level != mIndex) {
				mIndex = level;
				invalidate();
				if (mOnVolumeChangedListener != null) {
					mOnVolumeChangedListener.setYourVolume(mIndex);
				}
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
			mIndex = levelAt(event.getY());
			invalidate();
			if (mOnVolumeStopChangedListener != null) {
				mOnVolumeStopChangedListener.setStopVolume(mIndex);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - 2 * PADDING;
		int h = getHeight() - 2 * PADDING;
		if (w <= 0 || h <= 0 || mMaxVolume <= 0) {
			return;
		}
		float segment = (float) h / mMaxVolume;
		// Segment i (1..max) is lit when the level reaches it; segment 1 is at the bottom.
		for (int i = 1; i <= mMaxVolume; i++) {
			float bottom = getHeight() - PADDING - (i - 1) * segment;
			float top = bottom - segment + GAP;
			canvas.drawRect(PADDING, top, PADDING + w, bottom, i <= mIndex ? mOnPaint : mOffPaint);
		}
	}
}
