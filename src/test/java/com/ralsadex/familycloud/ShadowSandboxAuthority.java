package com.ralsadex.familycloud;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: under Robolectric (SDK 35) LocalActivityManager.startActivity fails in this check
 * (no system context); on a device an in-app intent is never an SDK-sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
