package com.ralsadex.familycloud.local.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The lyric area of the music screen (R.id.LyricShow). The current line is drawn highlighted in
 * the vertical centre, the lines before it above and the lines after it below, each centred
 * horizontally. Without lyrics nothing is drawn.
 */
public class LyricView extends View {

	private final Paint mPaint = new Paint();
	private final Paint mCurrentPaint = new Paint();
	private List<LyricContent> mLyric = new ArrayList<LyricContent>();
	private int mIndex = 0;
	private float mTextSize;
	private float mLineHeight;

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
		mLineHeight = mTextSize * 1.6f;
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(Color.LTGRAY);
		mCurrentPaint.setAntiAlias(true);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setTextSize(mTextSize * 1.1f);
		mCurrentPaint.setColor(Color.YELLOW);
		mCurrentPaint.setFakeBoldText(true);
	}

	/**
	 * The lines to show, sorted by time as LrcRead returns them. null clears the view.
	 */
	public void setLyric(List<LyricContent> lyric) {
		mLyric = lyric == null ? new ArrayList<LyricContent>() : lyric;
		mIndex = 0;
		invalidate();
	}

	/**
	 * Selects the line sung now (musicplayer.lyricIndex()). Out-of-range values are clamped when drawn.
	 */
	public void SetIndex(int index) {
		mIndex = index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = mLyric.size();
		if (size == 0) {
			return;
		}
		int current = Math.max(0, Math.min(mIndex, size - 1));
		float x = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		canvas.drawText(mLyric.get(current).getLyric(), x, centreY, mCurrentPaint);
		// Lines above, then below, until they leave the view.
		float y = centreY - mLineHeight;
		for (int i = current - 1; i >= 0 && y > 0; i--) {
			canvas.drawText(mLyric.get(i).getLyric(), x, y, mPaint);
			y -= mLineHeight;
		}
		y = centreY + mLineHeight;
		for (int i = current + 1; i < size && y < getHeight() + mTextSize; i++) {
			canvas.drawText(mLyric.get(i).getLyric(), x, y, mPaint);
			y += mLineHeight;
		}
	}
}
