/*
 * Shows the one help page that MyHelpActivity.view_num selects, values 1 to 7 mapping to layouts
 * subhelp through subhelp7. The layout is set in onResume rather than onCreate, so the value is
 * read again each time the screen returns to the foreground. While resumed, the activity listens
 * for "keyEvent" broadcasts whose "activity" extra is MyConstant.g_MySubHelpActivity, and on Back
 * it goes to MyHelpActivity.
 */
package com.ralsadex.familycloud.help;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;

public class MySubHelpActivity extends Activity{

	private ImageView imageview_back;
	private MyBroadcastReciver myBroadcastReciver=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override 
	protected void onDestroy() 
	{ 
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		// The null check and reset keep a single unregister paired with each registration made in
		// onResume.
		if(myBroadcastReciver != null)
		{
			unregisterReceiver(myBroadcastReciver);
			myBroadcastReciver = null;
		}
		super.onPause();
	}
	@Override
	protected void onResume() 
	{		
		super.onResume();
		Log.v("MySubHelpActivity", 
			  MyHelpActivity.view_num+""); 
		// If view_num is outside 1 to 7, for example 0 when no row was tapped, no layout is set.
		if(MyHelpActivity.view_num==1){setContentView(R.layout.subhelp);} 
		if(MyHelpActivity.view_num==2){setContentView(R.layout.subhelp2);} 
		if(MyHelpActivity.view_num==3){setContentView(R.layout.subhelp3);} 
		if(MyHelpActivity.view_num==4){setContentView(R.layout.subhelp4);} 
		if(MyHelpActivity.view_num==5){setContentView(R.layout.subhelp5);} 
		if(MyHelpActivity.view_num==6){setContentView(R.layout.subhelp6);} 
		if(MyHelpActivity.view_num==7){setContentView(R.layout.subhelp7);} 
		
		// A new receiver is created on each resume because onPause unregisters and clears the
		// previous one.
		myBroadcastReciver=new MyBroadcastReciver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver, intentFilter);
		// Must equal the cmd value checked in MyBroadcastReciver, or Back events are ignored.
		MainActivity.activityFlag = MyConstant.g_MySubHelpActivity;
		MainActivity.textView.setText(R.string.userhelp);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	private class MyBroadcastReciver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals("keyEvent"))
			{
				int cmd=intent.getIntExtra("activity", -1);
				int keycode=intent.getIntExtra("keyCode", -1);
				// Broadcasts that carry another activity's id, or no id (-1), are ignored.
				if(cmd==MyConstant.g_MySubHelpActivity)
				{
					switch(keycode)
					{
					case KeyEvent.KEYCODE_BACK:
						MyLog.v("send to g_MySubHelpActivity");
						MyClass myClass = new MyClass();
		            	myClass.goToMyActivity(MySubHelpActivity.this, MyHelpActivity.class, null,false);
						break;
							
					default:
						break;			
					}
				}
			}
			
		}
	}
	
}
