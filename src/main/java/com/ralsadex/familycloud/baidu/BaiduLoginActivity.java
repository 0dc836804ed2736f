package com.ralsadex.familycloud.baidu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.oauth.BaiduOAuth;
import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.sharedFilesInfo.MyCurrentPathFilesTypeInfo;

import java.util.List;

/**
 * Signs in to the cloud drive, then loads the cloud's pictures, music and videos into
 * MainActivity's three lists and opens DeviceContentActivity with the device bundle it received.
 * A failed or cancelled sign-in (or BACK while it runs) returns to the home list with a message.
 */
public class BaiduLoginActivity extends Activity {
	private Bundle bd = null;
	private Handler uiThreadHander = null;
	private TextView stateText = null;
	private MyBroadcastReciver myBroadcastReciver = null;
	/** Set once the screen has left (to the content or home), so late answers are dropped. */
	private boolean isDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiThreadHander = new Handler();
		Intent it = getIntent();
		if (it != null) {
			bd = it.getBundleExtra("bundle");
		}

		// A plain waiting screen: a spinner and one line of text.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(this);
		layout.addView(progressBar);
		stateText = new TextView(this);
		stateText.setGravity(Gravity.CENTER);
		stateText.setText(getString(R.string.baiduNetStorage) + "\n" + getString(R.string.loading));
		layout.addView(stateText);
		setContentView(layout);

		BaiduOAuth baiduOAuth = new BaiduOAuth();
		baiduOAuth.startOAuth(this, BaiduPCSAPIConfig.mbApiKey, new BaiduOAuth.OAuthListener() {

			@Override
			public void onComplete(BaiduOAuth.BaiduOAuthResponse response) {
				if (isDone) {
					return;
				}
				MainActivity.mbOauth = response.getAccessToken();
				MainActivity.mUserName = response.getUserName();
				MyLog.v("baidu login user:" + MainActivity.mUserName);
				stateText.setText(MainActivity.mUserName + "\n" + getString(R.string.loading));
				loadCloudMedia();
			}

			@Override
			public void onException(String msg) {
				MyLog.v("baidu login error:" + msg);
				goHome(getString(R.string.baiduLoginFail));
			}

			@Override
			public void onCancel() {
				goHome(getString(R.string.baiduLoginCancel));
			}
		});
	}

	/** Lists the cloud's media off the UI thread, then opens the content tabs. */
	private void loadCloudMedia() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaiduPCSClient api = new BaiduPCSClient();
				api.setAccessToken(MainActivity.mbOauth);
				BaiduPCSActionInfo.PCSListInfoResponse image_r = api.listImage();
				BaiduPCSActionInfo.PCSListInfoResponse audio_r = api.listAudio();
				BaiduPCSActionInfo.PCSListInfoResponse video_r = api.listVideo();
				if (image_r.list == null || audio_r.list == null || video_r.list == null) {
					final String message = (image_r.list == null ? image_r.status.message
							: audio_r.list == null ? audio_r.status.message : video_r.status.message);
					uiThreadHander.post(new Runnable() {
						@Override
						public void run() {
							MyLog.v("baidu list error:" + message);
							goHome(getString(R.string.baiduLoginFail));
						}
					});
					return;
				}
				MyBaiduFileInfo myBaiduFileInfo = new MyBaiduFileInfo();
				final List<MyCurrentPathFilesTypeInfo> pictures = myBaiduFileInfo.getBaiduImage(image_r);
				final List<MyCurrentPathFilesTypeInfo> audios = myBaiduFileInfo.getBaiduAudio(audio_r);
				final List<MyCurrentPathFilesTypeInfo> videos = myBaiduFileInfo.getBaiduVideo(video_r);
				uiThreadHander.post(new Runnable() {
					@Override
					public void run() {
						if (isDone) {
							return;
						}
						isDone = true;
						MainActivity.myCurrentPathPictureFilesInfoList = pictures;
						MainActivity.myCurrentPathAudioFilesInfoList = audios;
						MainActivity.myCurrentPathVideoFilesInfoList = videos;
						MyClass myClass = new MyClass();
						myClass.goToMyActivity(BaiduLoginActivity.this, DeviceContentActivity.class, bd, false);
					}
				});
			}
		}).start();
	}

	private void goHome(String message) {
		if (isDone) {
			return;
		}
		isDone = true;
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		MyClass myClass = new MyClass();
		myClass.goToMyActivity(BaiduLoginActivity.this, MainUiActivity.class, null, false);
	}

	@Override
	protected void onResume() {
		MainActivity.activityFlag = MyConstant.g_BaiduLoginActivity;
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(myBroadcastReciver);
		super.onPause();
	}

	/** BACK while signing in gives up and returns home. */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("keyEvent".equals(intent.getAction())
					&& intent.getIntExtra("activity", -1) == MyConstant.g_BaiduLoginActivity
					&& intent.getIntExtra("keyCode", -1) == KeyEvent.KEYCODE_BACK) {
				goHome(getString(R.string.baiduLoginCancel));
			}
		}
	}
}
