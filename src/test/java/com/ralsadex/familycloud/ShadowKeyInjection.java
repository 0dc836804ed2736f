package com.ralsadex.familycloud;

import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import java.util.List;

/**
 * Host part: on a device a key injected with Instrumentation.sendKeyDownUpSync (MainActivity's
 * on-screen back button) reaches the window in front; Robolectric drops it. This hands it to the
 * topmost window on the main thread.
 */
@Implements(className = "android.hardware.input.InputManagerGlobal", isInAndroidSdk = false, minSdk = 34)
public class ShadowKeyInjection extends ShadowInputManagerGlobal {
	@Implementation
	protected boolean injectInputEvent(InputEvent event, int mode) {
		if (event instanceof KeyEvent) {
			final KeyEvent key = (KeyEvent) event;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
					if (!windows.isEmpty()) {
						windows.get(windows.size() - 1).dispatchKeyEvent(key);
					}
				}
			});
		}
		return true;
	}
}
