package com.ralsadex.familycloud.local.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A row of full-size screens of which one is shown at a time (the picture viewers' gallery and
 * the first-use guide's pages). mCurrentScreen is the index shown; snapToScreen scrolls to another
 * one. It does not page on touch itself: its owner decides when to move.
 */
public class ScreenSwitcher extends ViewGroup {

	public int mCurrentScreen = 0;
	private final Scroller mScroller;

	public ScreenSwitcher(Context context) {
		this(context, null);
	}

	public ScreenSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int cw = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int ch = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cw, ch);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + width, height);
				left += width;
			}
		}
		if (changed && mScroller.isFinished()) {
			// A new size (rotation) keeps the current screen in view.
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	/** Scrolls smoothly to screen index (kept within the children). */
	public void snapToScreen(int index) {
		int screen = Math.max(0, Math.min(index, getChildCount() - 1));
		mCurrentScreen = screen;
		int dx = screen * getWidth() - getScrollX();
		if (dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 500));
			invalidate();
		}
	}

	/** Shows screen index at once. */
	public void setToScreen(int index) {
		int screen = Math.max(0, Math.min(index, getChildCount() - 1));
		mCurrentScreen = screen;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		scrollTo(screen * getWidth(), 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
