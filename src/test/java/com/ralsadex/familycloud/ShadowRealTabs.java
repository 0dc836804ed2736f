package com.ralsadex.familycloud;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host part: Robolectric's own TabActivity / TabHost / TabSpec shadows keep the tabs in a list,
 * hand out a TabHost that is not the layout's and never start a tab's screen. On a device the
 * layout's real TabHost starts each tab's activity; these shadows let that real code run.
 */
public class ShadowRealTabs {
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowEmbeddedActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
