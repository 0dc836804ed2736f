/*
 * Shows the help menu: seven tappable rows, each storing its number 1 to 7 in the static view_num
 * and then opening MySubHelpActivity, which reads that number to pick a page. The Back key does
 * not arrive through onKeyDown but as a "keyEvent" broadcast; it is acted on only when its
 * "activity" extra equals MyConstant.g_MyHelpActivity, and it then returns to MainUiActivity. The
 * receiver and the wake lock are held only from onResume to onPause. On create and on resume, the
 * activity also sets the shared title MainActivity.textView and the flag
 * MainActivity.activityFlag.
 */
package com.ralsadex.familycloud.help;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.mainUi.MainUiActivity;

public class MyHelpActivity extends Activity{
	/**
	 * Shared with MySubHelpActivity. It is 0 until a row is tapped, and it must be set before the
	 * sub-activity starts because that activity reads it in onResume.
	 */
	public static int view_num=0;
	private RelativeLayout  relativelayout1;
	private RelativeLayout  relativelayout2;
	private RelativeLayout  relativelayout3;
	private RelativeLayout  relativelayout4;
	private RelativeLayout  relativelayout5;
	private RelativeLayout  relativelayout6;
	private RelativeLayout  relativelayout7;
	private ImageView imageview1;
	private ImageView imageview2;
	private ImageView imageview3;
	private ImageView imageview4;
	private ImageView imageview5;
	private ImageView imageview6;
	/**
	 * Null until the first onResume. A new receiver is created on each resume, and the previous
	 * one is unregistered in onPause.
	 */
	private MyBroadcastReciver myBroadcastReciver=null;
	private MyPowerManager myPowerManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		MyLog.v("MyHelpActivity onCreate");
		
		// Created once here so that onResume and onPause can acquire and release its wake lock on
		// the same object.
		myPowerManager = new MyPowerManager(this);
		// MainActivity.textView is a static title view shared across screens; each help screen
		// sets it on create and on resume.
		MainActivity.textView.setText(R.string.userhelp);		
		relativelayout1 = (RelativeLayout)this.findViewById(R.id.relativelayout01);
		relativelayout2 = (RelativeLayout)this.findViewById(R.id.relativelayout02);
		relativelayout3 = (RelativeLayout)this.findViewById(R.id.relativelayout03);
		relativelayout4 = (RelativeLayout)this.findViewById(R.id.relativelayout04);
		relativelayout5 = (RelativeLayout)this.findViewById(R.id.relativelayout05);
		relativelayout6 = (RelativeLayout)this.findViewById(R.id.relativelayout06);
		relativelayout7 = (RelativeLayout)this.findViewById(R.id.relativelayout07);
		imageview1=(ImageView) findViewById(R.id.imageview01);
		imageview2=(ImageView) findViewById(R.id.imageview02);
		imageview3=(ImageView) findViewById(R.id.imageview03);
		imageview4=(ImageView) findViewById(R.id.imageview04);
		imageview5=(ImageView) findViewById(R.id.imageview05);
		imageview6=(ImageView) findViewById(R.id.imageview06);
		
		// One listener serves all seven rows and compares the clicked view by identity. Example:
		// tapping relativelayout3 sets view_num to 3, and MySubHelpActivity then shows subhelp3. A
		// click on any other view does nothing.
		View.OnClickListener onClickLister=new View.OnClickListener() {
			
			public void onClick(View v) {
				if(v == relativelayout1)
				{
					view_num=1;
					MyClass myclass = new MyClass();
	                myclass.goToMyActivity(MyHelpActivity.this, MySubHelpActivity.class, null,true);
				}
				else if(v == relativelayout2)
				{
					view_num=2;
					MyClass myclass = new MyClass();
	                myclass.goToMyActivity(MyHelpActivity.this, MySubHelpActivity.class, null,true);
				}
				else if(v == relativelayout3)
                {
					view_num=3;
					MyClass myclass = new MyClass();
	                myclass.goToMyActivity(MyHelpActivity.this, MySubHelpActivity.class, null,true);
				}
				else if(v == relativelayout4)
                {
					view_num=4;
					MyClass myclass = new MyClass();
	                myclass.goToMyActivity(MyHelpActivity.this, MySubHelpActivity.class, null,true);
				}
				else if(v == relativelayout5)
                {
					view_num=5;
					MyClass myclass = new MyClass();
	                myclass.goToMyActivity(MyHelpActivity.this, MySubHelpActivity.class, null,true);
				}
				else if(v == relativelayout6)
                {
					view_num=6;
					MyClass myclass = new MyClass();
	                myclass.goToMyActivity(MyHelpActivity.this, MySubHelpActivity.class, null,true);
				}
				else if(v == relativelayout7)
                {
					view_num=7;
					MyClass myclass = new MyClass();
	                myclass.goToMyActivity(MyHelpActivity.this, MySubHelpActivity.class, null,true);
				}				
			}
		};
		relativelayout1.setOnClickListener(onClickLister);
		relativelayout2.setOnClickListener(onClickLister);
		relativelayout3.setOnClickListener(onClickLister);
		relativelayout4.setOnClickListener(onClickLister);
		relativelayout5.setOnClickListener(onClickLister);
		relativelayout6.setOnClickListener(onClickLister);
		relativelayout7.setOnClickListener(onClickLister);
	}
	@Override
	protected void onDestroy() 
	{ 
		super.onDestroy();
		MyLog.v("MyHelpActivity onDestroy");
	}

	@Override
	protected void onPause() 
	{
		// Releases the wake lock and unregisters the receiver that onResume set up. The lifecycle
		// always runs onResume before onPause, so the receiver is registered at this point.
		myPowerManager.releaseWakeLock();
		unregisterReceiver(myBroadcastReciver);
		super.onPause();
		MyLog.v("MyHelpActivity onPause");
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		MyLog.v("MyHelpActivity onRestart");
	}
	
	@Override
	protected void onResume() 
	{		
		// Paired with releaseWakeLock in onPause, so the lock is held only while this screen is in
		// the foreground.
		myPowerManager.acquireWakeLock();
		myBroadcastReciver=new MyBroadcastReciver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver, intentFilter);
		// Must equal the cmd value checked in MyBroadcastReciver. Otherwise Back events are
		// ignored.
		MainActivity.activityFlag = MyConstant.g_MyHelpActivity;
		MainActivity.textView.setText(R.string.userhelp);
		super.onResume();
		MyLog.v("MyHelpActivity onResume");
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		MyLog.v("MyHelpActivity onStart");
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		MyLog.v("MyHelpActivity onStop");
	}
	private class MyBroadcastReciver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals("keyEvent"))
			{
				// A missing extra yields -1, which never matches g_MyHelpActivity, so such broadcasts are
				// ignored.
				int cmd=intent.getIntExtra("activity", -1);
				int keycode=intent.getIntExtra("keyCode", -1);
				// "keyEvent" broadcasts may target other activities. Only those addressed with id
				// g_MyHelpActivity are handled here.
				if(cmd==MyConstant.g_MyHelpActivity)
				{
					// Only KEYCODE_BACK has an effect. A missing keyCode extra gives -1, which,
					// like any other key, falls to default.
					switch(keycode)
					{
					case KeyEvent.KEYCODE_BACK:
						MyLog.v("send to g_MyHelpActivity");
						MyClass myClass = new MyClass();
		            	myClass.goToMyActivity(MyHelpActivity.this, MainUiActivity.class, null,false);
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
