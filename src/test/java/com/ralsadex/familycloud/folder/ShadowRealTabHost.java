package com.ralsadex.familycloud.folder;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's TabHost shadow only records tabs and never starts a tab's screen.
 * This shadow keeps the real TabHost, which starts it in its TabActivity's LocalActivityManager
 * as a device does (and its real TabSpec, TabSpec below).
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class TabSpec {
	}
}
