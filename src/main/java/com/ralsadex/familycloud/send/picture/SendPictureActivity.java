/*
 * Shows a list of picture paths from the launching intent in a ZoomGallery, lets the user step
 * through them by shaking the device, and keeps a remote playback session in step. onCreate binds
 * the download service and reads the "list" and "net_type" extras. For the "private" type it
 * installs `handler` on MainUiActivity.m_api and starts a repeating status poll. `handler` answers
 * those status and network messages by stopping remote playback and finishing, while `mHandler`
 * moves through the gallery in response to shakes and to the gallery, which receives it. Much
 * state is static and shared with other classes, and onDestroy undoes each setup step.
 */
package com.ralsadex.familycloud.send.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.common.ShakeDetector;
import com.ralsadex.familycloud.local.picture.ZoomGallery;
import com.ralsadex.familycloud.download.DBHelper;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.privateProtocol.MyDownload;
import com.ralsadex.familycloud.privateProtocol.MyDownloadService;

import java.util.ArrayList;

public class SendPictureActivity extends Activity {

	/**
	 * Delay between auto-advance steps; mHandler's next case only schedules another step while
	 * `auto` is true.
	 */
	private final int delayMillis = 15000;
	/**
	 * Retry interval in milliseconds while the gallery's viewSwitcher does not yet hold enough
	 * children for the requested index.
	 */
	private final int DELAYGOTOPIC = 300;
	/**
	 * Passed as the duration argument of Toast.makeText rather than one of Toast's LENGTH
	 * constants.
	 */
	private final int TOAST_LEN = 500;
	/**
	 * The first status poll runs 500 ms after onCreate, then case 9 repeats it every
	 * STATUS_MILLIS.
	 */
	private final int STATUS_DELAYED = 500;
	private final int STATUS_MILLIS = 2000;
	private final int VIBRATE_DELAY = 100;
	private final int VIBRATE_LEN = 300;
	/**
	 * Vibrator pattern that alternates off and on times: wait 50, buzz 300, wait 100, buzz 200,
	 * used for a forward shake.
	 */
	private final long[] VIBRATE_LONG = { 50, 300, 100, 200 };

	/**
	 * Set to true the first time a network-change dialog is shown and never reset, so cases 19 and
	 * 20 show at most one dialog per instance.
	 */
	private boolean isshowexit = false;
	private Context mContext = this;

	public static String imageSavePath = null;
	static ZoomGallery gallery;
	static int listlen;
	/**
	 * Read after a configuration change to choose the picture to show again; this class never
	 * writes it.
	 */
	public static int mcurrentPic = 0;
	/**
	 * Set by status message 18 and cleared on every onResume, so a stop status (16) only finishes
	 * the activity once playing has been seen since the last resume.
	 */
	public static boolean isPLAYING = false;
	public static boolean auto = true;
	/**
	 * Index shown by mHandler's navigation; the next and last cases undo an overshoot, which keeps
	 * it in 0..size-1.
	 */
	private static int prosition = 0;
	public static String net_type = null;

	public static final int next = 1;
	public static final int last = 2;
	public static boolean isFirstDownload = true;
	public static MyDownloadService.DownloadBinder binder;

	public static DBHelper helper;
	/**
	 * Set on connect and never cleared here; onDestroy unbinds only when it is true.
	 */
	public static boolean pictureavtivity_binded = false;
	public static String deviceuuid = null;
	private static String wifiSSID = null;

	public static MyDownload mydownload;

	ShakeDetector mShakeDetector;
	ShakeDetector.OnShakeListener listener;
	Vibrator vt;

	private MyPowerManager myPowerManager = null;

	private ServiceConnection showPicture_conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (MyDownloadService.DownloadBinder) service;
			pictureavtivity_binded = true;
			Log.v("MyGridView", "serviceConnection!");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v("MyGridViewFold", "unBind");
			binder = null;
		}
	};

	private static final int setauto = 5;
	private static final int gotopic = 6;
	private boolean cangoback = true;
	/**
	 * Receives status messages from MainUiActivity.m_api for the "private" type, plus its own poll
	 * (9) and navigation (21) messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// issendstop makes sure stop goes to the remote side once, so onDestroy does not send
			// it a second time.
			case 16:
				if (isPLAYING) {
					Log.v("img", "STATE_STOPPED");
					if (!issendstop && net_type.equals("private")) {
						MainUiActivity.m_api.stop();
					}
					issendstop = true;
					SendPictureActivity.this.finish();
				}
				break;
			case 18:
				Log.v("img", "STATE_PLAYING");
				isPLAYING = true;
				break;
			// Asks for the play status and reposts itself; removeMessages keeps only one poll
			// pending, and the loop ends when onDestroy removes message 9.
			case 9:
				if (net_type.equals("private")) {
					MainUiActivity.m_api.getPlayStatus();
				}
				Message msggetst = new Message();
				msggetst.what = 9;
				handler.removeMessages(9);
				handler.sendMessageDelayed(msggetst, STATUS_MILLIS);
				break;
			case 15:
				issendstop = true;
				finish();
				break;
			// There is no break, so the case 8 code runs as well; issendstop is already true
			// there, so stop is skipped and finish is called again.
			case 26:
				issendstop = true;
				finish();
			case 8:
				if (!issendstop && net_type.equals("private")) {
					MainUiActivity.m_api.stop();
				}
				issendstop = true;
				finish();
				break;
			// Cases 19 and 20 do the same thing: they disable the back key and show a dialog whose
			// OK marks playback stopped and finishes.
			case 19:
                cangoback = false;
				AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
				builder2.setIcon(android.R.drawable.ic_dialog_alert);
				builder2.setTitle(R.string.netstate);
				builder2.setMessage(R.string.networkchange);
				builder2.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						issendstop = true;
						SendPictureActivity.this.finish();
					}
				});
				builder2.create();
				if(!isshowexit){
					// Always yields true here, because the branch only runs while isshowexit is
					// false.
					isshowexit = isshowexit?false:true;
					builder2.show();
				}
				break;
			case 20:
                cangoback = false;
                AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
				builder3.setIcon(android.R.drawable.ic_dialog_alert);
				builder3.setTitle(R.string.netstate);
				builder3.setMessage(R.string.networkchange);
				builder3.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						issendstop = true;
						SendPictureActivity.this.finish();
					}
				});
				builder3.create();
				if(!isshowexit){
					isshowexit = isshowexit?false:true;
					builder3.show();
				}
				break;
			case 21:
				// A missing or non-numeric "skipIndex" makes parseInt throw NumberFormatException.
				int skipIndex = Integer.parseInt(msg.getData().getString("skipIndex"));
				if (SendPictureActivity.gallery.viewSwitcher.getChildCount() > skipIndex) {
					SendPictureActivity.gallery.goToPic(skipIndex);
				} else {// 还未更新画廊
					// The fallback retry is mHandler's gotopic, which goes to prosition rather
					// than skipIndex.
					mHandler.removeMessages(gotopic);
					Message msggotopic = mHandler.obtainMessage();
					msggotopic.what = gotopic;
					mHandler.sendMessageDelayed(msggotopic, DELAYGOTOPIC);
				}
				break;
			}
		};
	};

	private NetBroadcastReceiver netBroadcastReceive = null;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// For 3 pictures at prosition 1: prosition becomes 2 and picture 2 is shown, and 3 > 3
			// fails, so no further auto step is queued. Another next raises it to 3, which is not
			// below size, so it drops back to 2 and the end toast is shown.
			case next:
				Log.v("psm", " prosition =" + prosition);
				prosition++;
				if (pics_path.size() > prosition) {
					gallery.goToPic(prosition);
					if (pics_path.size() > (prosition + 1) && auto) {

						mHandler.removeMessages(next);
						Message msg2 = mHandler.obtainMessage();
						msg2.what = next;

						mHandler.sendMessageDelayed(msg2, delayMillis);
					}
				} else {
					prosition--;
					// For a one-picture list prosition stays 0, so the end-of-list toast is not
					// shown.
					if (prosition != 0)
						Toast.makeText(SendPictureActivity.this,getString(R.string.pic_next), TOAST_LEN).show();
				}
				break;
			case last:
				// At 0 this gives -1, which is restored to 0, and the first-picture toast is
				// shown.
				prosition--;
				if (prosition >= 0) {
					gallery.goToPic(prosition);
				} else {
					prosition++;
					if (prosition == 0)
						Toast.makeText(SendPictureActivity.this,
								getString(R.string.pic_last), TOAST_LEN).show();
				}
				break;
			case setauto:
				SendPictureActivity.auto = false;
				break;
			case gotopic:
				// Retries every DELAYGOTOPIC ms, with no retry limit, until the viewSwitcher has
				// more children than prosition.
				if (SendPictureActivity.gallery.viewSwitcher.getChildCount() > prosition) {
					SendPictureActivity.gallery.goToPic(prosition);
				} else {// 还未更新画廊
					mHandler.removeMessages(gotopic);
					Message msggotopic = mHandler.obtainMessage();
					msggotopic.what = gotopic;
					mHandler.sendMessageDelayed(msggotopic, DELAYGOTOPIC);
				}

			}
		}
	};
	/**
	 * Passed empty to ZoomGallery; nothing in this class fills it.
	 */
	ArrayList<String> pics_path_bd = new ArrayList<String>();
	/**
	 * Replaced in onCreate by the intent's "list"; the new list is handed to the gallery.
	 */
	ArrayList<String> pics_path = new ArrayList<String>();
	/**
	 * Shared by the handler cases and onDestroy, so the remote stop is sent at most once.
	 */
	private boolean issendstop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Binding goes through the application context, and onDestroy must unbind through that
		// same context.
		Intent service_intent = new Intent(SendPictureActivity.this, MyDownloadService.class);
		mContext.getApplicationContext().bindService(service_intent,showPicture_conn, BIND_AUTO_CREATE);

		myPowerManager = new MyPowerManager(this);
		helper = new DBHelper(mContext);

		Intent image_intent = getIntent();
		// Auto-advance starts off on every launch, whatever a previous instance left in this
		// static.
		auto = false;

		Bundle bundle = image_intent.getExtras();
		// getExtras, "list" and "net_type" are all dereferenced without null checks, so the intent
		// must carry both extras.
		pics_path = bundle.getStringArrayList("list");
		listlen = pics_path.size();

		net_type = bundle.getString("net_type");
		prosition = 0;

		if (net_type.equals("private")) {
			// Status replies from m_api arrive on `handler`; onDestroy sets it back to null before
			// the handler is dropped.
			MainUiActivity.m_api.setHandler(handler);
			Message msggetst = new Message();
			msggetst.what = 9;
			handler.removeMessages(9);
			handler.sendMessageDelayed(msggetst, STATUS_DELAYED);
		}
		if (net_type.equals("dlna")) {
			deviceuuid = bundle.getString("uuid");
		}
		// The gallery gets mHandler so it can post navigation messages. The first picture is shown
		// at once if the viewSwitcher is ready, or else through the gotopic retry.
		gallery = new ZoomGallery(SendPictureActivity.this, pics_path, pics_path_bd, mHandler);
		setContentView(gallery.getLayout());

		if (gallery.viewSwitcher.getChildCount() > prosition) {
			gallery.goToPic(prosition);
		} else {// 还未更新画廊
			mHandler.removeMessages(gotopic);
			Message msggotopic = mHandler.obtainMessage();
			msggotopic.what = gotopic;
			mHandler.sendMessageDelayed(msggotopic, DELAYGOTOPIC);
		}

		gallery.setOnClickListener(new ZoomGallery.OnScreenClickListener() {

			@Override
			public void onScreenClicked(int position) {
			}
		});

		if (pics_path.size() > (prosition + 1) && auto) {

			mHandler.removeMessages(next);
			Message msg2 = mHandler.obtainMessage();
			msg2.what = next;

			mHandler.sendMessageDelayed(msg2, delayMillis);
		}
		vt = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// Shared detector owned by MyService; the listener is registered in onResume and removed
		// in onStop.
		mShakeDetector = MyService.mShakeDetector;
		listener = new ShakeDetector.OnShakeListener() {
			public void onShake(boolean direction) {
				// Each shake removes any pending message of the same kind, so quick repeated
				// shakes collapse into one step 100 ms later.
				if (direction) {
					MyLog.v("==========>>>>>>>>>>Shake to Next");
					vt.vibrate(VIBRATE_LONG, -1);
					mHandler.removeMessages(next);
					Message msg2 = mHandler.obtainMessage();
					msg2.what = next;
					mHandler.sendMessageDelayed(msg2, VIBRATE_DELAY);
				} else {
					MyLog.v("==========>>>>>>>>>>Shake to Last");
					vt.vibrate(VIBRATE_LEN);
					mHandler.removeMessages(last);
					Message msg2 = mHandler.obtainMessage();
					msg2.what = last;
					mHandler.sendMessageDelayed(msg2, VIBRATE_DELAY);
				}
			}
		};
		// 网络监听
		netBroadcastReceive = new NetBroadcastReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netBroadcastReceive, filter);
		// Stays false while this screen is open; onDestroy sets it back to true.
		MainActivity.isshowBroadcast = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 可以定义横竖屏切换时的动作
		super.onConfigurationChanged(newConfig);
		// Runs 100 ms later on a new main-thread Handler and shows mcurrentPic again.
		new Handler().postDelayed((new Runnable() {

			@Override
			public void run() {
				SendPictureActivity.gallery.goToPic(mcurrentPic);
			}

		}), 100);

	}

	@Override
	protected void onResume() {
		isPLAYING = false;
		mShakeDetector.registerOnShakeListener(listener);
		// The wake lock is held only between onResume and onPause.
		myPowerManager.acquireWakeLock();
		super.onResume();
	}

	@Override
	protected void onPause() {

		myPowerManager.releaseWakeLock();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mShakeDetector.unregisterOnShakeListener(listener);
		vt.cancel();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After a network-change dialog cleared cangoback, back returns at once without the
			// remote close or super.onKeyDown.
			if(!cangoback){
				return cangoback;
			}
			// closeRemote and finish only run when isNewVersion is set; exceptions are ignored,
			// and super.onKeyDown still runs after.
			if (MyConstant.isNewVersion) {
				try {
					MyLog.v("SendPictureActivity send closeRemote");
					MainUiActivity.m_api.closeRemote();
					this.finish();
				} catch (Exception e) {
				}
			}

		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Pending messages are removed before `handler` is set to null, so later deliveries do not
		// reach it.
		handler.removeMessages(setauto);
		handler.removeMessages(4);
		handler.removeMessages(9);
		gallery.imgLoader.finish();
		if (net_type.equals("private")) {
			MainUiActivity.m_api.setHandler(null);
		}
		handler = null;

		// Unless a handler case already stopped playback, the matching protocol stops it: dlna
		// uses the uuid from the intent, private uses m_api.
		if (!issendstop) {
			if (net_type.equals("dlna")) {
				MainActivity.remoteController.stop(deviceuuid);
			}
			if (net_type.equals("private")) {
				MainUiActivity.m_api.stop();

			}
			issendstop = true;
		}
		super.onDestroy();
		// The database helper is closed only when a service connection was made.
		if (pictureavtivity_binded) {
			mContext.getApplicationContext().unbindService(showPicture_conn);
			helper.Close();
		}
		MainActivity.isshowBroadcast = true;
		if (netBroadcastReceive != null) {
			unregisterReceiver(netBroadcastReceive);
		}
	}

	public class NetBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {

			// Only the Wi-Fi network is checked, so a connection through mobile data alone takes
			// the disconnected branch.
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifiNetInfo.isConnected()) {
				// The first connected event only records the SSID, and no dialog is shown.
				if (MainActivity.wifiBeforeName == null) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifiManager.getConnectionInfo();
					MainActivity.wifiBeforeName = info.getSSID();
				} else {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifiManager.getConnectionInfo();
					String wifiCurName = info.getSSID();
					// On an SSID change the new name is stored before the dialog, so repeat
					// broadcasts for the same network do not show it again; OK starts MainActivity
					// without finishing this one.
					if (!wifiCurName.equals(MainActivity.wifiBeforeName)) {
						Toast.makeText(context, context.getString(R.string.wifichange),Toast.LENGTH_SHORT).show();
						MainActivity.wifiBeforeName = wifiCurName;

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setCancelable(false);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.netstate);
						builder.setMessage(R.string.networkchange);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent mIntent = new Intent();
								mIntent.setClass(context, MainActivity.class);
								context.startActivity(mIntent);
							}
						});
						builder.create();
						builder.show();
					}
				}

			} else {
				Toast.makeText(context,context.getString(R.string.netdisconnect),Toast.LENGTH_SHORT).show();
				// With activityFlag g_MainUiActivity the toast is shown, but the settings/exit dialog is not.
				if (MainActivity.activityFlag == MyConstant.g_MainUiActivity) // 已经屏蔽无网络情况
					return;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.netstate);
				builder.setMessage(R.string.setnetwork);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.setup,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system Wi-Fi settings; the dialog cannot be cancelled, so a
						// button is required.
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				});
				builder.setNegativeButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Ends the whole process, so onDestroy's cleanup does not run.
								System.exit(0);
							}
						});
				builder.create();
				builder.show();
			}
		}
	}

}
