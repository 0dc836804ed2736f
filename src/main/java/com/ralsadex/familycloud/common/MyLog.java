/*
 * Thin wrappers over android.util.Log that write under MyConstant.TAG only while
 * MyConstant.LOG_SWITCH is true. Prefixing "" means a null argument is logged as the text null.
 */
package com.ralsadex.familycloud.common;

import android.util.Log;

/**
 * 说明：保存Log
 */
public class MyLog 
{
	public static void v(String i)
	{
		if (true == MyConstant.LOG_SWITCH)
		{
			Log.v(MyConstant.TAG, "" + i);
		}
	}
	
	public static void e(String i)
	{
		if (true == MyConstant.LOG_SWITCH)
		{
			Log.e(MyConstant.TAG, "" + i);
		}
	}
	
	public static void i(String i)
	{
		if (true == MyConstant.LOG_SWITCH)
		{
			Log.i(MyConstant.TAG, "" + i);
		}
	}
	
	public static void d(String i)
	{
		if (true == MyConstant.LOG_SWITCH)
		{
			Log.d(MyConstant.TAG, "" + i);
		}
	}
	
}
