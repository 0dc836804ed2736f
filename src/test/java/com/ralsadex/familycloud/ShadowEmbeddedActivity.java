package com.ralsadex.familycloud;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: Robolectric's activity shadow answers getParent() from its own field, which
 * LocalActivityManager never sets; on a device an embedded screen gets its group as parent
 * (Activity.mParent, set by attach). This gives that back.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
