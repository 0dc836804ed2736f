package com.ralsadex.familycloud;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part: Robolectric refuses every service intent without a component or package; a device
 * refuses them only for apps targeting 21 or later and lets older apps (this one targets 10)
 * start and stop services by action, as MainActivity.stop_upgradeserver does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowImplicitServiceIntent extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
