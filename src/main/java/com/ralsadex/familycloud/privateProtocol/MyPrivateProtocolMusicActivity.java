/*
 * Shows one device's audio folders as a grid and, on a tap, opens that folder's file list with the
 * type "audio". The folder list and device address come from the "parcelable" intent extra; if
 * that extra is absent, no adapter is created and the grid stays empty. A tap stores its position
 * in deleteindex and fills DeviceContentActivity's static fields before starting
 * MyListViewFolderContentActivity, and onResume later removes that folder if
 * MyPrivateProtocloPictureActivity.delete_all_flag is set. Key presses arrive as "keyEvent"
 * broadcasts, handled by a receiver that onResume registers and onPause removes; a back key for
 * this screen leads to MainUiActivity.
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
import android.widget.Toast;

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

public class MyPrivateProtocolMusicActivity extends Activity {

	private GridView myFolderGridView = null;
	private MyGridViewAdapter myGridViewAdapter = null;
	private List<MyCurrentPathFilesTypeInfo> myCurrentPathFilesList = null;
	private String deviceIp = null;
	private MyBroadcastReciver myBroadcastReciver = null;
	/**
	 * Static and shared by every instance; onResume removes the list entry at this position, so it
	 * must still point at the clicked folder.
	 */
	private static int deleteindex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprivatepicture);
		myFolderGridView = (GridView) findViewById(R.id.myfolder_gridview_Id);
		myFolderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reset before navigating, so only a flag set after this tap triggers the removal
				// in onResume.
				MyPrivateProtocloPictureActivity.delete_all_flag = false;
				deleteindex = arg2;
				// The next screen gets the folder's files through this static field; a null value
				// is logged and passed on unchanged.
				DeviceContentActivity.myCurrentPathAllFiles = myCurrentPathFilesList
						.get(arg2).getCurrentPathAllFiles();
				if (null != DeviceContentActivity.myCurrentPathAllFiles) {
					MyLog.v("folder num:"
							+ DeviceContentActivity.myCurrentPathAllFiles
									.size());
				} else {
					MyLog.v("myCurrentPathAllFiles is null");
				}
				String name = myCurrentPathFilesList.get(arg2)
						.getCurrentPath();
				// Takes the part after the last '/': "/share/Songs" gives index 6 and "Songs",
				// while a path with no '/' gives -1 and keeps the whole string.
				int index = name.lastIndexOf("/");
				String folderName = name.substring(index + 1);
				MainActivity.textView.setText(folderName);
				// the device serves its shared folders over HTTP on port 8348
				DeviceContentActivity.path = "http://"
						+ deviceIp
						+ ":" + MyConstant.httpServicePort
						+ myCurrentPathFilesList.get(arg2)
								.getCurrentPath() + "/";
				// The folder screen reads this kind; the video screen sets "video".
				DeviceContentActivity.fileType = "audio";
				MyClass myClass = new MyClass();
				myClass.goToMyActivity(MyPrivateProtocolMusicActivity.this,
						MyListViewFolderContentActivity.class, null, true);
			}
		});
		MyPrivateProtocolParcelable myPrivateProtocolParcelable = getIntent()
				.getParcelableExtra("parcelable");
		// Without the extra, the list, address and adapter all stay null, and the empty-list toast
		// in onResume is skipped because it needs a non-null list.
		if (myPrivateProtocolParcelable != null) {
			myCurrentPathFilesList = myPrivateProtocolParcelable
					.getMyCurrentPathFilesTypeInfo();
			deviceIp = myPrivateProtocolParcelable.getName();
			// Static, so other screens see the audio kind after this; the adapter also receives it
			// as the folder kind.
			DeviceContentActivity.folderTyper = MyConstant.audioType;
			myGridViewAdapter = new MyGridViewAdapter(
					myCurrentPathFilesList, this,
					DeviceContentActivity.folderTyper);
			myFolderGridView.setAdapter(myGridViewAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		MyLog.v("onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		MyLog.v("onPause");
		// Unregisters the receiver created in the latest onResume; each resume makes a new one, so
		// each pause must remove it.
		unregisterReceiver(myBroadcastReciver);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		MyLog.v("onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		MyLog.v("onResume");
		// When set, the entry at deleteindex is removed, the flag is cleared so the removal runs
		// once, and the adapter redraws the grid.
		if (MyPrivateProtocloPictureActivity.delete_all_flag == true) {
			Log.i("debugtag", "delete_all_flag=true");
			myCurrentPathFilesList.remove(deleteindex);
			MyPrivateProtocloPictureActivity.delete_all_flag = false;
			myGridViewAdapter.notifyDataSetChanged();
		}
		// 18 identifies this screen in "keyEvent" broadcasts
		MainActivity.activityFlag = MyConstant.g_MyPrivateProtocolMusicActivity;
		// Registered anew on each resume, so relayed key events reach this screen only while it is
		// resumed.
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver, intentFilter);
		super.onResume();
		// Unlike the video screen, this check runs after super.onResume(); a non-null empty list
		// shows the local or the shared message, depending on DeviceContentActivity.isLocalDevice.
		if (myCurrentPathFilesList != null
				&& myCurrentPathFilesList.size() == 0) {
			if (DeviceContentActivity.isLocalDevice) {
				Toast.makeText(MyPrivateProtocolMusicActivity.this,
						getString(R.string.localAudioERROR), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(MyPrivateProtocolMusicActivity.this,
						getString(R.string.sharedAudioERROR),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onStart() {
		MyLog.v("onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		MyLog.v("onStop");
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only logs key-down events; every key is still passed to the default handling below.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			MyLog.v("xxxxxxxxxx");
		}
		return super.onKeyDown(keyCode, event);
	}
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast must name this screen and carry the back key; absent extras read as
			// -1.
			if (intent.getAction().equals("keyEvent")) {
				int cmd = intent.getIntExtra("activity", -1);
				int keycode = intent.getIntExtra("keyCode", -1);
				if (cmd == MyConstant.g_MyPrivateProtocolMusicActivity) {
					// A back key for this screen is logged, then MainUiActivity is opened.
					if (keycode == KeyEvent.KEYCODE_BACK) {
						MyLog.v("send to g_MyPrivateProtocolMusicActivity");
						MyClass myClass = new MyClass();
						myClass.goToMyActivity(
								MyPrivateProtocolMusicActivity.this,
								MainUiActivity.class, null, false);
					}
				}
			}
		}
	}
}
