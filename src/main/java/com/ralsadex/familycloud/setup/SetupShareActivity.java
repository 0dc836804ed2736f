/*
 * Lets the user pick which media kinds (pictures, audio, video) are shared. Each kind has a check
 * mark, and the choice is kept in MyDataBase. onCreate reads the stored types, shows their marks,
 * and wires each row so a tap flips its mark and adds or removes that type in the database. The
 * "all files" mark is shown only when all three kinds are marked. onResume registers a receiver
 * for "keyEvent" broadcasts and sets MainActivity's static page flag and title; onPause
 * unregisters it.
 */
package com.ralsadex.familycloud.setup;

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
import com.ralsadex.familycloud.common.MyDataBase;
import com.ralsadex.familycloud.common.MyLog;

import java.util.List;

public class SetupShareActivity extends Activity {
	/**
	 * A new instance is made in each onResume; onPause must unregister that same instance.
	 */
	private MyBroadcastReciver myBroadcastReciver = null;
	private RelativeLayout imageSelectTitle = null;
	private RelativeLayout musicSelectTitle = null;
	private RelativeLayout videoSelectTitle = null;
	private RelativeLayout filesSelectTitle = null;
	private ImageView image_hook = null;
	private ImageView music_hook = null;
	private ImageView video_hook = null;
	private ImageView allfiles_hook = null;
	private MyDataBase myDataBase = null;
	/**
	 * Listens for "keyEvent" broadcasts. Both extras default to -1, so a broadcast missing either
	 * one never matches the check below.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("keyEvent")) {
				final int cmd = intent.getIntExtra("activity", -1);
				final int keycode = intent.getIntExtra("keyCode", -1);
				// Reacts only when the sender reports this page's flag (set in onResume) and
				// the back key; it then returns to
				// MySetupActivity.
				if (cmd == MyConstant.g_SetupShareActivity && keycode == KeyEvent.KEYCODE_BACK) {
					MyLog.v("send to g_SetupShareActivity");
					MyClass myClass = new MyClass();
					myClass.goToMyActivity(SetupShareActivity.this,
							MySetupActivity.class, null, false);
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setupshare);
		
		/** 初始化数据库 */
		myDataBase = new MyDataBase(this);
		
		/** 初始化导航条button */
		MainActivity.leftButton.setOnClickListener(MainActivity.onClickListener);
		// The navigation bar is held as static views in MainActivity; this page turns its left
		// button into a back button driven by MainActivity's shared listener.
		MainActivity.leftButton.setImageResource(R.drawable.back);
		
		/** 从数据库获取设置信息 */
		List<String> sharedTypeList = myDataBase.getSharedTypeFromDatabase();

		/** 初始化钩子及响应事件 */
		image_hook = (ImageView) findViewById(R.id.hook_image);
		imageSelectTitle = (RelativeLayout) findViewById(R.id.shareimageid);
		imageSelectTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The visible check mark is the selection state. Tapping an unmarked row stores
				// the picture type. Tapping a marked row removes it and clears the all-files mark,
				// since not every kind is selected any more.
				if (!image_hook.isShown()) {
					image_hook.setVisibility(View.VISIBLE);
					myDataBase.setSharedTypeToDatabase(MyConstant.sharedPicture);
				} else {
					image_hook.setVisibility(View.INVISIBLE);
					myDataBase.delSharedTypeFromDatabase(MyConstant.sharedPicture);
					allfiles_hook.setVisibility(View.INVISIBLE);
				}
				
				// Re-derives the all-files mark after each toggle. For example, with audio and
				// video already marked, marking pictures makes all three shown and turns the mark
				// on.
				if (image_hook.isShown() && music_hook.isShown() && video_hook.isShown()) {
					allfiles_hook.setVisibility(View.VISIBLE);
				}
				
				/** log */
				List<String> sList = myDataBase.getSharedTypeFromDatabase();
				if (sList != null) {
					for (int i = 0; i < sList.size(); i++) {
						MyLog.v("Type:" + sList.get(i));
					}
				}
			}
		});		
		music_hook = (ImageView) findViewById(R.id.hook_music);
		musicSelectTitle = (RelativeLayout) findViewById(R.id.sharemusicid);
		musicSelectTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same toggle as the picture row, applied to the audio type.
				if (!music_hook.isShown()) {
					music_hook.setVisibility(View.VISIBLE);
					myDataBase.setSharedTypeToDatabase(MyConstant.sharedAudio);
				} else {
					music_hook.setVisibility(View.INVISIBLE);
					allfiles_hook.setVisibility(View.INVISIBLE);
					myDataBase.delSharedTypeFromDatabase(MyConstant.sharedAudio);
				}
				
				if (image_hook.isShown() && music_hook.isShown() && video_hook.isShown()) {
					allfiles_hook.setVisibility(View.VISIBLE);
				}
				
				/** log */
				List<String> sList = myDataBase.getSharedTypeFromDatabase();
				if (sList != null) {
					for (int i = 0; i < sList.size(); i++) {
						MyLog.v("Type:" + sList.get(i));
					}
				}
			}
		});		
		video_hook = (ImageView) findViewById(R.id.hook_video);
		videoSelectTitle = (RelativeLayout) findViewById(R.id.sharevideoid);
		videoSelectTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same toggle as the picture row, applied to the video type.
				if (!video_hook.isShown()) {
					video_hook.setVisibility(View.VISIBLE);
					myDataBase.setSharedTypeToDatabase(MyConstant.sharedVideo);
				} else {
					video_hook.setVisibility(View.INVISIBLE);
					allfiles_hook.setVisibility(View.INVISIBLE);
					myDataBase.delSharedTypeFromDatabase(MyConstant.sharedVideo);
				}
				
				if (image_hook.isShown() && music_hook.isShown() && video_hook.isShown()) {
					allfiles_hook.setVisibility(View.VISIBLE);
				}
				
				/** log */
				List<String> sList = myDataBase.getSharedTypeFromDatabase();
				if (sList != null) {
					for (int i = 0; i < sList.size(); i++) {
						MyLog.v("Type:" + sList.get(i));
					}
				}
			}
		});		
		allfiles_hook = (ImageView) findViewById(R.id.hook_allfiles);
		filesSelectTitle = (RelativeLayout) findViewById(R.id.shareallfilesid);
		filesSelectTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Marking all files shows every mark and stores all three types, whichever of them
				// were already marked.
				if (!allfiles_hook.isShown()) {
					allfiles_hook.setVisibility(View.VISIBLE);
					image_hook.setVisibility(View.VISIBLE);
					music_hook.setVisibility(View.VISIBLE);
					video_hook.setVisibility(View.VISIBLE);	
					myDataBase.setSharedTypeToDatabase(MyConstant.sharedAudio);
					myDataBase.setSharedTypeToDatabase(MyConstant.sharedPicture);
					myDataBase.setSharedTypeToDatabase(MyConstant.sharedVideo);
				} else {
					allfiles_hook.setVisibility(View.INVISIBLE);
					image_hook.setVisibility(View.INVISIBLE);
					music_hook.setVisibility(View.INVISIBLE);
					video_hook.setVisibility(View.INVISIBLE);	
					// Unmarking deletes only stored entries equal to one of the three media
					// constants; any other stored string is left in place.
					List<String> sList = myDataBase.getSharedTypeFromDatabase();
					for (int i = 0; i < sList.size(); i++) {
						if (sList.get(i).equals(MyConstant.sharedPicture)) {
							myDataBase.delSharedTypeFromDatabase(MyConstant.sharedPicture);
						} else if (sList.get(i).equals(MyConstant.sharedAudio)) {
							myDataBase.delSharedTypeFromDatabase(MyConstant.sharedAudio);
						} else if (sList.get(i).equals(MyConstant.sharedVideo)) {
							myDataBase.delSharedTypeFromDatabase(MyConstant.sharedVideo);
						}
					}
				}
				
				/** log */
				List<String> sList = myDataBase.getSharedTypeFromDatabase();
				if (sList != null) {
					for (int i = 0; i < sList.size(); i++) {
						MyLog.v("Type:" + sList.get(i));
					}
				}
			}
		});		
		
		/** 设置Share页面button状态 */
		int i;
		// Counters record which of the three types appear in the stored list. Only whether each
		// count is zero matters, so a repeated entry just raises its count.
		int iMusic = 0;
		int iImage = 0;
		int iVideo = 0;
		
		// Shows the mark for each kind found in the stored list; entries matching none of the
		// three constants are skipped.
		for (i = 0; i < sharedTypeList.size(); i++) {
			if (sharedTypeList.get(i).equals(MyConstant.sharedPicture)) {
				image_hook.setVisibility(View.VISIBLE);
				iImage++;
			} else {
				if (sharedTypeList.get(i).equals(MyConstant.sharedAudio)) {
					music_hook.setVisibility(View.VISIBLE);
					iMusic++;
				} else {
					if (sharedTypeList.get(i).equals(MyConstant.sharedVideo)) {
						video_hook.setVisibility(View.VISIBLE);
						iVideo++;
					}					
				}
			}
		}
		
		/** log */
		List<String> sList = myDataBase.getSharedTypeFromDatabase();
		if (sList != null) {
			for (i = 0; i < sList.size(); i++) {
				MyLog.v("Type:" + sList.get(i));
			}
		}
		// For example, a stored list of [picture, audio] leaves iVideo at 0, so the all-files mark
		// stays hidden. A list of [picture, audio, video] sets every counter to 1 and shows the
		// mark.
		if (iImage == 0 || iMusic == 0 || iVideo == 0) {
			allfiles_hook.setVisibility(View.INVISIBLE);
		} else {
			allfiles_hook.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// Registering here and unregistering in onPause limits back-key handling to the time this
		// page is in the foreground.
		myBroadcastReciver = new MyBroadcastReciver();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		super.registerReceiver(myBroadcastReciver, intentFilter);
		super.onResume();

		/** 设置当前页面标志及标题 */
		MainActivity.activityFlag = MyConstant.g_SetupShareActivity;
		// The receiver compares the broadcast's "activity" extra with the flag set above, so key
		// events sent for other pages are ignored here.
		MainActivity.textView.setText(R.string.sharedsetup);
	}
	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; the platform throws if a receiver that is not
		// registered is unregistered, so the two calls must stay balanced.
		super.unregisterReceiver(myBroadcastReciver);
		super.onPause();
	}
}
