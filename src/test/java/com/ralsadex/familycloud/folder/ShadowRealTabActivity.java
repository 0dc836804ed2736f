package com.ralsadex.familycloud.folder;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

import com.ralsadex.familycloud.ShadowEmbeddedActivity;

/**
 * Host part: Robolectric's TabActivity shadow hands out a TabHost of its own, not the one of the
 * screen's layout. This shadow keeps the real getTabHost (and, for a tab screen embedded in
 * MainActivity, its parent as ShadowEmbeddedActivity gives it).
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowEmbeddedActivity {
}
