package com.ralsadex.familycloud.local.picture;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralsadex.familycloud.R;

/**
 * First-use guide, started by the music, video and picture players the first time they open
 * (each player checks its own MyDataBase flag — MusicIsNotFirst, VideoIsNotFirst, isNotFirst —
 * and stores it right after starting this screen, so the guide is shown once per player).
 *
 * Three pages (layouts guide1..guide3 in R.id.viewPager) are swiped through; the dots under them
 * (drawable point) mark the page shown; the last page's start button (immediatestart) closes the
 * guide and uncovers the player. Pictures with English text (*_multislangue, immediatestart_langue)
 * are used unless the phone's language is Chinese.
 */
public class MyHelpGuideActivity extends Activity {

	private static final int[] PAGE_LAYOUTS = { R.layout.guide1, R.layout.guide2, R.layout.guide3 };
	private static final int[] PAGE_IMAGE_IDS = { R.id.guide_0, R.id.guide_1, R.id.guide_2 };
	private static final int[] PAGE_IMAGES = { R.drawable.guide0, R.drawable.guide1, R.drawable.guide2 };
	private static final int[] PAGE_IMAGES_OTHER = { R.drawable.guide0_multislangue,
			R.drawable.guide1_multislangue, R.drawable.guide2_multislangue };
	private static final int[] DOT_IDS = { R.id.imageView1, R.id.imageView2, R.id.imageView3 };

	private ScreenSwitcher mPager;
	private ImageView[] mDots = new ImageView[DOT_IDS.length];
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_help);
		final boolean chinese = "zh".equals(getResources().getConfiguration().locale.getLanguage());

		mPager = (ScreenSwitcher) findViewById(R.id.viewPager);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < PAGE_LAYOUTS.length; i++) {
			View page = inflater.inflate(PAGE_LAYOUTS[i], mPager, false);
			ImageView image = (ImageView) page.findViewById(PAGE_IMAGE_IDS[i]);
			if (image != null) {
				image.setImageResource(chinese ? PAGE_IMAGES[i] : PAGE_IMAGES_OTHER[i]);
			}
			mPager.addView(page);
		}
		for (int i = 0; i < DOT_IDS.length; i++) {
			mDots[i] = (ImageView) findViewById(DOT_IDS[i]);
			if (mDots[i] != null) {
				mDots[i].setImageResource(R.drawable.point);
			}
		}

		final ImageButton start = (ImageButton) mPager.getChildAt(PAGE_LAYOUTS.length - 1).findViewById(
				R.id.imagebutton01);
		final int startImage = chinese ? R.drawable.immediatestart : R.drawable.immediatestart_langue;
		final int startPressed = chinese ? R.drawable.immediatestart1 : R.drawable.immediatestart_langue1;
		start.setImageResource(startImage);
		start.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					start.setImageResource(startPressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					start.setImageResource(startImage);
				}
				return false;
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				showPage(mPager.mCurrentScreen + (dx < 0 ? 1 : -1));
				return true;
			}
		});
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		showPage(0);
	}

	/** Moves to page index (kept within the pages) and lights its dot. */
	private void showPage(int index) {
		int page = Math.max(0, Math.min(index, mPager.getChildCount() - 1));
		mPager.snapToScreen(page);
		for (int i = 0; i < mDots.length; i++) {
			if (mDots[i] != null) {
				mDots[i].setAlpha(i == page ? 255 : 80);
			}
		}
	}
}
