package com.ralsadex.familycloud.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * 说明：屏幕常亮（界面在前台时持有唤醒锁）
 */
public class MyPowerManager
{
	private Context context;
	private PowerManager.WakeLock wakeLock = null;

	// The constructor touches no system service: screens build it in a field initializer.
	public MyPowerManager(Context context)
	{
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public void acquireWakeLock()
	{
		if (wakeLock == null)
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, MyConstant.TAG);
		}
		if (!wakeLock.isHeld())
		{
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock()
	{
		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}
}
