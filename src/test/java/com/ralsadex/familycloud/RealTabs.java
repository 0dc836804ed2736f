package com.ralsadex.familycloud;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own TabHost/TabSpec/TabActivity shadows only record the tabs (a tab's
 * activity is never started, getTabHost gives a detached TabHost). These empty shadows put the
 * platform's real tab code back, as on a device.
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowEmbeddedActivity {
	}
}
