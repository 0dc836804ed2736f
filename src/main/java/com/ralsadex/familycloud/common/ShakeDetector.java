package com.ralsadex.familycloud.common;

import java.util.ArrayList;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 说明：摇一摇检测。direction 为 true 表示向右（下一个），false 表示向左（上一个）
 */
public class ShakeDetector implements SensorEventListener
{
	/** Sideways acceleration (m/s²) that counts as a shake. */
	static final float SHAKE_THRESHOLD = 14f;
	/** Shakes closer together than this are one shake. */
	static final long SHAKE_INTERVAL = 1000;

	public interface OnShakeListener
	{
		void onShake(boolean direction);
	}

	private Context mContext;
	private SensorManager mSensorManager = null;
	private ArrayList<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	private long mLastShake = 0;

	public ShakeDetector(Context context)
	{
		mContext = context;
	}

	public void start()
	{
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null)
		{
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null)
			{
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop()
	{
		if (mSensorManager != null)
		{
			mSensorManager.unregisterListener(this);
		}
	}

	public synchronized void registerOnShakeListener(OnShakeListener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	public synchronized void unregisterOnShakeListener(OnShakeListener listener)
	{
		mListeners.remove(listener);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	public void onSensorChanged(SensorEvent event)
	{
		detect(event.values[0], System.currentTimeMillis());
	}

	/** x is the sideways acceleration: a push to the right reads positive. */
	synchronized void detect(float x, long now)
	{
		if (Math.abs(x) < SHAKE_THRESHOLD || now - mLastShake < SHAKE_INTERVAL)
		{
			return;
		}
		mLastShake = now;
		boolean right = x > 0;
		for (OnShakeListener listener : new ArrayList<OnShakeListener>(mListeners))
		{
			listener.onShake(right);
		}
	}
}
