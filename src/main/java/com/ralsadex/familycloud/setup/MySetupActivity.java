package com.ralsadex.familycloud.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.mainUi.MainUiActivity;

/**
 * Setup page, opened from the side menu and embedded in MainActivity's body. The share row opens
 * SetupShareActivity; the player row is only shown, nothing in this version handles it. Back
 * returns to the home list.
 */
public class MySetupActivity extends Activity {
	private MyBroadcastReciver myBroadcastReciver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);

		// The row, its icon and its text all open the share settings.
		View.OnClickListener openShareSetup = new View.OnClickListener() {
			public void onClick(View v) {
				MyClass myClass = new MyClass();
				myClass.goToMyActivity(MySetupActivity.this, SetupShareActivity.class, null, false);
			}
		};
		findViewById(R.id.sharesetupid).setOnClickListener(openShareSetup);
		findViewById(R.id.sharedbutonId).setOnClickListener(openShareSetup);
		findViewById(R.id.sharedtextId).setOnClickListener(openShareSetup);
	}

	@Override
	protected void onResume() {
		// Registered here and removed in onPause, so only the page in front handles back keys.
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver, intentFilter);
		super.onResume();
		MainActivity.activityFlag = MyConstant.g_MySetupActivity;
		MainActivity.textView.setText(R.string.setup);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(myBroadcastReciver);
		super.onPause();
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("keyEvent")) {
				int cmd = intent.getIntExtra("activity", -1);
				int keycode = intent.getIntExtra("keyCode", -1);
				if (cmd == MyConstant.g_MySetupActivity && keycode == KeyEvent.KEYCODE_BACK) {
					MyLog.v("send to g_MySetupActivity");
					MyClass myClass = new MyClass();
					myClass.goToMyActivity(MySetupActivity.this, MainUiActivity.class, null, false);
				}
			}
		}
	}
}
