/*
 * Robolectric test of the first-run share setup. With a card present, starting MainActivity offers
 * share setup in a dialog. Accepting opens SetupShareActivity inside MainActivity's local activity
 * manager. There each type button toggles a hook view, and the choices are stored in MyDataBase.
 * body returns the embedded activity currently shown, and shown reports whether one of its views
 * is visible. The test also goes back and re-enters on a newly built screen, to check that the
 * stored types are read back and ticked.
 */
package com.ralsadex.familycloud.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.Start;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyDataBase;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SetupShareActivityTest {
	MainActivity main;

	@After
	public void tearDown() {
		Host.shutdown();
	}

	Activity body() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	boolean shown(int id) {
		return body().findViewById(id).isShown();
	}

	@Test
	public void firstRunOffersShareSetupWhichStoresAndShowsTheChosenTypes() throws Exception {
		Host.install();
		Host.withCard();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(200);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.isShared), shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(100);
		assertEquals(SetupShareActivity.class, body().getClass());
		assertEquals(main.getString(R.string.sharedsetup), MainActivity.textView.getText().toString());

		body().findViewById(R.id.shareimageid).performClick();
		body().findViewById(R.id.sharemusicid).performClick();
		assertTrue(shown(R.id.hook_image) && shown(R.id.hook_music));
		// With pictures and music chosen, neither the video hook nor the all-files hook is
		// visible.
		assertFalse(shown(R.id.hook_video) || shown(R.id.hook_allfiles));
		body().findViewById(R.id.sharevideoid).performClick();
		// Choosing the third type as well lights the all-files hook, so all three types together
		// count as all files.
		assertTrue(shown(R.id.hook_allfiles));
		body().findViewById(R.id.sharemusicid).performClick(); // unchecking one type unchecks all
		assertFalse(shown(R.id.hook_allfiles));
		// The database holds sharedInit next to the chosen types. Sets are compared, so the order
		// the rows come back in doesn't matter.
		assertEquals(new HashSet<String>(Arrays.asList(MyConstant.sharedInit, MyConstant.sharedPicture, MyConstant.sharedVideo)),
				new HashSet<String>(new MyDataBase(main).getSharedTypeFromDatabase()));

		Activity first = body();
		// back to setup, and in again on a screen made anew (as after a device was opened): the stored types are checked
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.run(100);
		assertEquals(MySetupActivity.class, body().getClass());
		assertTrue(shown(R.id.playertextId));
		// Bumping activityId makes the setup screen get built anew instead of reused, which the
		// identity check below confirms.
		MainActivity.activityId++;
		body().findViewById(R.id.sharesetupid).performClick();
		Host.run(100);
		assertFalse(first == body());
		assertTrue(shown(R.id.hook_image) && shown(R.id.hook_video));
		assertFalse(shown(R.id.hook_music) || shown(R.id.hook_allfiles));
		// All-files ticks every type, and pressing it again clears them all, leaving only
		// sharedInit in the database.
		body().findViewById(R.id.shareallfilesid).performClick();
		assertTrue(shown(R.id.hook_music) && shown(R.id.hook_allfiles));
		body().findViewById(R.id.shareallfilesid).performClick();
		assertEquals(Arrays.asList(MyConstant.sharedInit), new MyDataBase(main).getSharedTypeFromDatabase());
	}
}
