/*
 * Checks the help guide shown from the picture viewer. With MainActivity.activityFlag set to 3,
 * the first ShowPictureActivity start launches MyHelpGuideActivity and a second start launches
 * nothing. The guide's ScreenSwitcher is swiped twice to its third page, whose imagebutton01
 * closes the guide. setUp saves the static flag and tearDown restores it, so other tests see its
 * earlier value.
 */
package com.ralsadex.familycloud.local.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MediaHost;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyHelpGuideTest {
	private int flag;

	@Before
	public void setUp() throws Exception {
		Host.install();
		flag = MainActivity.activityFlag;
		MainActivity.activityFlag = 3; // the picture screens are in front
	}

	@After
	public void tearDown() {
		MainActivity.activityFlag = flag;
		Host.shutdown();
	}

	/**
	 * Opens the viewer on one path that does not exist and returns the activity it started next,
	 * or null when there is none. It finishes the viewer each time, so every call works on a fresh
	 * one.
	 */
	private Intent viewerStarted() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPictureActivity.class);
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("/nothing.png");
		intent.putStringArrayListExtra("urilist", urls);
		ShowPictureActivity a = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		a.finish();
		return next;
	}

	@Test
	public void shownOnceThenPagedAndClosedByStart() {
		Intent guide = viewerStarted();
		assertEquals(MyHelpGuideActivity.class.getName(), guide.getComponent().getClassName());
		// The second viewer starts nothing, so the guide is shown only once. This relies on state
		// kept between the two calls within one test.
		assertNull(viewerStarted());

		MyHelpGuideActivity g = Robolectric.buildActivity(MyHelpGuideActivity.class, guide).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ScreenSwitcher pages = (ScreenSwitcher) g.findViewById(R.id.viewPager);
		MediaHost.swipeLeft(pages);
		MediaHost.swipeLeft(pages);
		// Screens are counted from 0, so two left swipes from the first page land on screen 2.
		assertEquals(2, pages.mCurrentScreen);
		pages.getChildAt(2).findViewById(R.id.imagebutton01).performClick();
		assertTrue(g.isFinishing());
	}
}
