/*
 * Launches the real MainActivity with Host installed and a card present, then lets it run for
 * start.seconds (default 8, so 8000 ms). If start.tap is given, it taps that home-list entry and
 * runs as long again. Finally it lays the decor view out at 480 by 800, prints every visible
 * non-empty text, and saves a drawing of the screen to target/start.png.
 */
package com.ralsadex.familycloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches the app as its users do, on Robolectric as the host.
 * mvn -q test -Dtest=Start [-Dstart.seconds=8] [-Dstart.tap=N: then taps the home list's entry N and runs as long again]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Host.install();
		Host.withCard();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(Long.getLong("start.seconds", 8) * 1000);
		Integer tap = Integer.getInteger("start.tap");
		if (tap != null) {
			// The home list lives in the screen that MainActivity's LocalActivityManager currently
			// shows, not in MainActivity's own layout.
			ListView list = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.devicelist);
			// The row is built fresh with getView rather than taken from the laid-out list, and 0
			// is passed as its id.
			list.performItemClick(list.getAdapter().getView(tap, null, list), tap, 0);
			Host.run(Long.getLong("start.seconds", 8) * 1000);
		}
		View root = main.getWindow().getDecorView();
		// Measured and laid out by hand at a fixed 480x800, so the text listing and the screenshot
		// do not depend on any window size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Screen texts:");
		printTexts(root);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/start.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
		main.finish();
		Host.shutdown();
	}

	/**
	 * Depth-first; a view that is invisible or gone ends the walk for its whole subtree, so its
	 * children are never printed even if they are visible.
	 */
	static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
