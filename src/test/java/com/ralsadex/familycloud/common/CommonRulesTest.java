/*
 * Checks two small helpers on Robolectric. ShakeDetector is fed accelerometer events through the
 * shadow SensorManager, and MyPowerManager's wake lock is observed through ShadowPowerManager.
 */
package com.ralsadex.familycloud.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
	private final Context ct = RuntimeEnvironment.getApplication();

	/**
	 * Sends one accelerometer reading with x sideways and 9.8 on z, so only x varies between
	 * shakes.
	 */
	private void shake(SensorManager sm, float x) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, 0f, 9.8f }).build());
	}

	@Test
	public void shakeDirectionComesFromTheSidewaysAcceleration() throws Exception {
		SensorManager sm = (SensorManager) ct.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		final List<Boolean> shakes = new ArrayList<Boolean>();
		ShakeDetector detector = new ShakeDetector(ct);
		detector.registerOnShakeListener(new ShakeDetector.OnShakeListener() {
			public void onShake(boolean direction) {
				shakes.add(direction);
			}
		});
		detector.start();
		shake(sm, 3f); // holding the phone still: no shake
		shake(sm, 20f); // pushed to the right: next
		shake(sm, -20f); // within the same shake: ignored
		// Waiting longer than SHAKE_INTERVAL lets the next shake count again.
		Thread.sleep(ShakeDetector.SHAKE_INTERVAL + 100);
		shake(sm, -20f); // pushed to the left: previous
		// Only the 20 and the later -20 counted: true for a push toward positive x, false for
		// negative x.
		assertEquals(2, shakes.size());
		assertTrue(shakes.get(0));
		assertFalse(shakes.get(1));
		detector.stop();
		// stop removes the detector from the sensor manager's listeners.
		assertFalse(shadowOf(sm).hasListener(detector));
	}

	@Test
	public void wakeLockIsHeldOnlyWhileAcquired() {
		MyPowerManager pm = new MyPowerManager(ct);
		pm.releaseWakeLock(); // safe before any acquire
		// Releasing before any acquire must not throw; the latest lock is then held only between
		// acquireWakeLock and releaseWakeLock.
		pm.acquireWakeLock();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		pm.releaseWakeLock();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
