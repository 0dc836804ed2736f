package com.ralsadex.familycloud;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * 说明：SD卡工具类（是否存在、剩余空间）
 */
public class SDCardInfo
{
	private Context context;

	public SDCardInfo(Context context)
	{
		this.context = context;
	}

	public boolean checkSDCardIsExist()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on the SD card. */
	public long getSDCardAvailSize()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
