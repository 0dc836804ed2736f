package com.ralsadex.familycloud.devicecontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralsadex.familycloud.Host;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MediaHost;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.ShadowRealTabs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowRealTabs.Tabs.class, ShadowRealTabs.Host.class, ShadowRealTabs.Spec.class })
public class DeviceContentActivityTest {
	@Before
	public void setUp() throws Exception {
		MediaHost.install();
		MediaHost.media("images", "DCIM", "a.jpg");
		MediaHost.media("images", "DCIM", "b.jpg");
		MediaHost.media("images", "Pictures", "c.jpg");
		MediaHost.media("video", "Movies", "m.mp4");
		MediaHost.media("audio", "Music", "s.mp3");
	}

	@After
	public void tearDown() {
		MediaHost.shutdown();
	}

	static GridView grid(Activity tabs) {
		return (GridView) ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity().findViewById(R.id.myfolder_gridview_Id);
	}

	static String cell(GridView g, int i) {
		return ((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.folderNameId)).getText().toString();
	}

	@Test
	public void localTabsShowTheMediaIndex() throws Exception {
		MainActivity main = MediaHost.start();
		Activity tabs = MediaHost.open(main, "127.0.0.1", true);
		GridView g = grid(tabs);
		assertEquals(2, g.getAdapter().getCount());
		assertTrue(cell(g, 0) + cell(g, 1), (cell(g, 0) + cell(g, 1)).contains("DCIM"));
		tabs.findViewById(R.id.radio_button2).performClick();
		Host.run(300);
		assertEquals("Music", cell(grid(tabs), 0));
	}
}
