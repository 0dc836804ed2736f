/*
 * Shows an about screen whose text is a label followed by the app's version name. While the screen
 * is in the foreground it holds a wake lock and listens for "keyEvent" broadcasts. Both are taken
 * in onResume and given back in onPause. When a back key event addressed to this screen arrives,
 * the receiver uses MyClass to replace the main body with MainUiActivity.
 */
package com.ralsadex.familycloud.about;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.mainUi.MainUiActivity;

public class MyAboutActivity extends Activity{
	
	/**
	 * Created anew on each onResume and unregistered in onPause, so it is registered only while
	 * this screen is resumed.
	 */
	private MyBroadcastReciver myBroadcastReciver = null;
	private MyPowerManager myPowerManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		myPowerManager = new MyPowerManager(this);
		
		TextView textView = (TextView)findViewById(R.id.versionId);
		// For example, an aboutVersion label followed by a space and the versionName read below.
		String versionCode = getString(R.string.aboutVersion) +" " + getVersionCode(this);
		textView.setText(versionCode);
	}

	private String getVersionCode(Context context)
	{
	
	String versionStr=null;
	try {
			// Looks the version up by a fixed package name with flags 0. If the package is not
			// found, the stack trace is printed and versionStr stays null, which is what gets
			// returned.
			PackageInfo pi=context.getPackageManager().getPackageInfo("com.ralsadex.familycloud", 0);
			  versionStr=pi.versionName;//应用的版本名称
	} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			Log.i("devuser", versionStr+"");
			return versionStr;
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	protected void onPause()
	{
		// Must pair with the registerReceiver in onResume, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		unregisterReceiver(myBroadcastReciver);
		myPowerManager.releaseWakeLock();
		super.onPause();
	}
	
	protected void onRestart()
	{
		super.onRestart();
	}
	
	protected void onResume()
	{
		// Held from here until releaseWakeLock in onPause.
		myPowerManager.acquireWakeLock();
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver, intentFilter);
		super.onResume();
		// Marks this screen as the current one.
		MainActivity.activityFlag = MyConstant.g_MyAboutActivity;
		MainActivity.textView.setText(R.string.about);
	}
	
	protected void onStart()
	{
		super.onStart();
	}
	
	protected void onStop()
	{
		super.onStop();
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver
    {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("keyEvent"))
			{
				// A missing keyCode extra defaults to -1, which never equals KEYCODE_BACK, so such
				// broadcasts are ignored.
				int cmd = intent.getIntExtra("activity", -1);
				int keycode = intent.getIntExtra("keyCode", -1);
				
				if(cmd == MyConstant.g_MyAboutActivity)
				{
					if(keycode == KeyEvent.KEYCODE_BACK)
					{
						MyLog.v("send to g_MyAboutActivity");
						MyClass myClass = new MyClass();
						// No bundle is passed, and false goes to the isRestart parameter.
						myClass.goToMyActivity(MyAboutActivity.this, MainUiActivity.class, null, false);
					}
				}
			}
		}
    }
}
