/*
 * Shows the picture folders of a device as a grid, built in onResume from the list carried in the
 * launching intent's "parcelable" extra. Tapping a folder stores its file list, its HTTP URL on
 * the device and its name in static fields of other activities. Then it opens
 * MyGridViewFolderContentActivity. A receiver registered while resumed turns "keyEvent" broadcasts
 * addressed to this activity with the back key into a jump to MainUiActivity. Two static fields
 * remember which folder was last opened and whether it was deleted entirely, and onResume removes
 * it.
 */
package com.ralsadex.familycloud.privateProtocol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPrivateProtocolParcelable;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.sharedFilesInfo.MyCurrentPathFilesTypeInfo;

import java.util.List;

public class MyPrivateProtocloPictureActivity extends Activity {

	private GridView myFolderGridView = null;
	private MyGridViewAdapter myGridViewAdapter = null;
	private List<MyCurrentPathFilesTypeInfo> myCurrentPathPictureFilesList = null;
	private String deviceIp = null;
	private MyBroadcastReciver myBroadcastReciver = null;
	/**
	 * Static so the position of the last opened folder survives leaving and recreating this
	 * activity.
	 */
	private static int deleteindex=0;
	/**
	 * Public and static; when it is true at the next onResume, the folder at deleteindex is
	 * removed from the list.
	 */
	public static boolean delete_all_flag=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprivatepicture);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Balances the registration made in onResume, so the receiver is active only while this
		// activity is in front.
		unregisterReceiver(myBroadcastReciver);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Marks this activity as current so key broadcasts carry its constant.
		MainActivity.activityFlag = MyConstant.g_MyPrivateProtocloPictureActivity;
		DeviceContentActivity.folderTyper = MyConstant.pictureType;
		myFolderGridView = (GridView) findViewById(R.id.myfolder_gridview_Id);
		myFolderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Opening a folder clears any pending removal and records its position for the
				// next onResume.
				delete_all_flag=false;
				deleteindex=arg2;
				Log.i("tester", "arg2="+arg2);
				Log.i("tester", "myCurrentPathPictureFilesList.size()="+myCurrentPathPictureFilesList.size());
				DeviceContentActivity.myCurrentPathAllFiles = myCurrentPathPictureFilesList.get(arg2).getCurrentPathAllFiles();
				if (DeviceContentActivity.myCurrentPathAllFiles != null) 
				{
					MyLog.v("folder num:" + DeviceContentActivity.myCurrentPathAllFiles.size());
				} 
				else 
				{
					MyLog.v("myCurrentPathAllFiles is null");
				}
				
				String name = myCurrentPathPictureFilesList.get(arg2).getCurrentPath();
				// Takes the last path segment, so "/mnt/sdcard/DCIM" gives "DCIM" as the title.
				int index = name.lastIndexOf("/");
				String folderName = name.substring(index + 1);
				MainActivity.textView.setText(folderName);
				
				MyClass myClass = new MyClass();
				DeviceContentActivity.path = "http://"+deviceIp+":"+MyConstant.httpServicePort+myCurrentPathPictureFilesList.get(arg2).getCurrentPath()+"/";
				DeviceContentActivity.fileType = "audio";
				myClass.goToMyActivity(MyPrivateProtocloPictureActivity.this, MyGridViewFolderContentActivity.class, null, false);
			}
		});
		// The list is read again from the intent on each resume, so only the one folder at
		// deleteindex is removed.
		MyPrivateProtocolParcelable myPrivateProtocolParcelable = getIntent().getParcelableExtra("parcelable");
		myCurrentPathPictureFilesList = myPrivateProtocolParcelable.getMyCurrentPathFilesTypeInfo();
		deviceIp = myPrivateProtocolParcelable.getName();
		Log.i("tester", "00000000000deleteindex="+deleteindex);
		Log.i("tester", "00000000000myCurrentPathPictureFilesList.size()="+myCurrentPathPictureFilesList.size());
		// 移除上次打开后已被整体删除的文件夹
		if(delete_all_flag)
		{
			// Runs before the adapter is built, so the grid never shows the removed folder; the
			// flag is cleared so it is removed once.
			myCurrentPathPictureFilesList.remove(deleteindex);
			delete_all_flag=false;
		}
		myGridViewAdapter = new MyGridViewAdapter(myCurrentPathPictureFilesList, this, DeviceContentActivity.folderTyper);
		myFolderGridView.setAdapter(myGridViewAdapter);
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		// Registered on every resume, so a new receiver instance replaces the one unregistered in
		// onPause.
		registerReceiver(myBroadcastReciver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class MyBroadcastReciver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("keyEvent"))
			{
				// Both extras default to -1, which matches neither the activity constant nor the
				// back key.
				int cmd = intent.getIntExtra("activity", -1);
				int keycode = intent.getIntExtra("keyCode", -1);
				// The broadcast names a target activity, and only messages for this one are
				// handled.
				if (cmd == MyConstant.g_MyPrivateProtocloPictureActivity)
				{
					// back key
					if (keycode == KeyEvent.KEYCODE_BACK)
					{
						MyClass myClass = new MyClass();
						myClass.goToMyActivity(MyPrivateProtocloPictureActivity.this, MainUiActivity.class, null, false);
					}
				}
			}
		}

	}
}
