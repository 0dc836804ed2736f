/*
 * MainActivity is the host ActivityGroup that builds the shell screen: a slide-out left menu, a
 * top bar with a left button, a gear and a device label, and a body area into which MainUiActivity
 * is launched first. Many static fields act as app-wide shared state that other screens read and
 * write. Back and menu key presses are not handled here but rebroadcast as "keyEvent" intents
 * tagged with activityFlag. One receiver turns Wi-Fi changes into toasts and dialogs, and another
 * turns upload-state broadcasts into a progress dialog, toasts and a thread that polls progress
 * every 5 seconds. The wake lock is held between onResume and onPause.
 */
package com.ralsadex.familycloud;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.familycloud.about.MyAboutActivity;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.common.UILApplication;
import com.ralsadex.familycloud.help.MyHelpActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.privateCommunicationProtocol.IpMessageConst;
import com.ralsadex.familycloud.privateCommunicationProtocol.NetThreadHelper;
import com.ralsadex.familycloud.privateCommunicationProtocol.UpdateMessageConst;
import com.ralsadex.familycloud.setup.MySetupActivity;
import com.ralsadex.familycloud.sharedFilesInfo.MyCurrentPathFilesTypeInfo;
import com.ralsadex.familycloud.sharedFilesInfo.MyPathAndFolderInfo;
import com.ralsadex.familycloud.update.UpgradeService;
import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;

import java.util.List;

public class MainActivity extends ActivityGroup {
	/**
	 * Assigned this in onCreate; being static, it keeps the most recently created instance until
	 * another onCreate replaces it.
	 */
	public static ActivityGroup group = null;
	public static RelativeLayout bodyLayout = null;
	public RightPanel rightPanel = null;
	public static LeftPanel leftPanel = null;
	public static LinearLayout container = null;
	public static ImageView menuimage = null;

	public static Class<?> mclass = null;

	/**
	 * Set in onCreate and reused by exitApp's OK button, so the service stopped there is the one
	 * started here; null until onCreate runs.
	 */
	public static Intent serviceIntent = null;
	public static ImageView leftButton = null;
	public static TextView textView = null;// 显示连接设备信息
	public static ImageView rightButton = null;// 右上角齿轮
	/**
	 * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy.
	 */
	private NetBroadcastReceiver netBroadcastReceive = null;
	public static List<MediaDevice> deviceServices = null;
	public static List<MediaDevice> deviceRenderers = null;

	public static int playerDeviceNum = 0;
	/**
	 * Sent as the "activity" extra with every back and menu broadcast. The network receiver
	 * suppresses its disconnect dialog while the value is g_MainUiActivity.
	 */
	public static int activityFlag = MyConstant.g_MainUiActivity;
	public static int activityId = 0;

	public static List<MyPathAndFolderInfo> myPathAndFolderInfoList = null;

	/**
	 * Built in onCreate; the setup, help and about menu entries install it on leftButton, so
	 * tapping that button then injects a back key.
	 */
	public static View.OnClickListener onClickListener = null;
	public static RemoteController remoteController = null;
	/**
	 * Polled by RefreshThread, which skips the refresh while this is null.
	 */
	public static NetThreadHelper mSearchDeviceService = null;

	private MyPowerManager myPowerManager = null;

	/**
	 * Created only when MyConstant.isNewVersion is true, so upload-state broadcasts reach this
	 * activity only in that case.
	 */
	private MyCmdRecvBroadcastReciver myCmdRecvBroadcastReciver = null;
	/**
	 * Starts true so no progress polling runs before a DOWN_START; error, over and cancel set it
	 * back to true, which ends the polling loop at its next check.
	 */
	private boolean isUpLoadOver = true;
	/**
	 * False from DOWN_START until DOWN_OVER; decides whether a progress report also shows a 100%
	 * toast.
	 */
	private boolean isUpLoadSuccee = true;
	/**
	 * Shown on LoadWait and dismissed on any terminal upload state or progress report.
	 */
	private ProgressDialog progressDialog = null;
	private Button okBt = null;
	private Button cancelBt = null;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	/**
	 * SSID last seen by NetBroadcastReceiver; null until the first connected broadcast, which
	 * stores a value without raising an alert.
	 */
	public static String wifiBeforeName = null;
	/**
	 * Gates only the network dialogs; the toasts in NetBroadcastReceiver appear whatever its
	 * value.
	 */
	public static boolean isshowBroadcast = true;
	private AlertDialog printerDialog = null;
	public static List<MyCurrentPathFilesTypeInfo> myCurrentPathPictureFilesInfoList = null;
	public static List<MyCurrentPathFilesTypeInfo> myCurrentPathAudioFilesInfoList = null;
	public static List<MyCurrentPathFilesTypeInfo> myCurrentPathVideoFilesInfoList = null;

	public static String mbOauth = null;
	public static String mUserName = null;
	
	public static boolean isSkipAction = false;
	public static boolean isPicSkipAction = false;
	public static boolean isSeekVolume = false;

	public static int picPosition = 0;
	public static int position = 0;

	public static boolean isback = false;
	
	public static int seekTime = 0;
	public static int mediaDuration = 0;
	public static boolean isRemotePlay = false;
	public static boolean downloadStateIsChange = false;
	
	public static  int downloadState = 0;
	
	/**
	 * Interrupted in onDestroy when it is non-null.
	 */
	public static MainUiActivity.ReFreshThread reFreshThread = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Created here so onResume, which always runs after onCreate, can acquire the wake lock on
		// a non-null manager.
		myPowerManager = new MyPowerManager(this);

		long MainActivityStartTime1 = System.currentTimeMillis();
		// Marks the start of the whole method for the final timing log, while
		// MainActivityStartTime1 is reused for the phase marks.
		long MainActivityStartTime = MainActivityStartTime1;

		container = (LinearLayout) findViewById(R.id.container);
		menuimage = (ImageView) findViewById(R.id.menuButtonId);
		// The start and end marks alternate roles, so each "MainActivityN" log shows the time
		// since the previous mark.
		long MainActivityEndTime1 = System.currentTimeMillis();
		MyLog.v("MainActivity01 run time is:" + (MainActivityEndTime1 - MainActivityStartTime1));
		MainActivityStartTime1 = System.currentTimeMillis();
		MyLog.v("MainActivity02 run time is:" + (MainActivityStartTime1 - MainActivityEndTime1));
		leftPanel = new LeftPanel(this, 120, LinearLayout.LayoutParams.FILL_PARENT);
		// Looked up from the same id as menuimage, so leftButton and menuimage hold the same view.
		leftButton = (ImageView) findViewById(R.id.menuButtonId);
		rightButton = (ImageView) findViewById(R.id.rightBtId);
		textView = (TextView) findViewById(R.id.remotedeviceId);
		MainActivityEndTime1 = System.currentTimeMillis();
		MyLog.v("MainActivity1 run time is:" + (MainActivityEndTime1 - MainActivityStartTime1));
		
		
	
		leftPanel.setBindView(menuimage);
		// leftPanel must already exist here, because addFuctionToMenu calls
		// leftPanel.setContentView directly; the click handlers read leftButton and rightButton
		// only when tapped.
		addFuctionToMenu();

		container.addView(leftPanel);

		// group and bodyLayout are both set before goToMainUiActivity is called.
		group = this;
		bodyLayout = (RelativeLayout) findViewById(R.id.bodyId);
		MainActivityStartTime1 = System.currentTimeMillis();
		MyLog.v("MainActivity2 run time is:" + (MainActivityStartTime1 - MainActivityEndTime1));

		goToMainUiActivity();

		// Kept in the static field so exitApp can stop the same service later.
		serviceIntent = new Intent(this, MyService.class);
		startService(serviceIntent);
		// The app's one UPnP control point, started here once; DLNA searches and pushes use it.
		remoteController = RemoteController.getInstance();
		
		
		MainActivityEndTime1 = System.currentTimeMillis();
		MyLog.v("MainActivity3 run time is:" + (MainActivityEndTime1 - MainActivityStartTime1));

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.uploadWait));
		// Returning false leaves the back key to the dialog's default handling after the upload
		// end has been requested.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Checking ACTION_DOWN makes setUpLoadEnd run once per press, not again on key up.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					MainUiActivity.m_api.setUpLoadEnd();
				}
				return false;
			}
		});

		// Instrumentation.sendKeyDownUpSync blocks until the key is handled and cannot be called
		// from the main thread, so it runs on a new thread. The injected back key then passes
		// through dispatchKeyEvent and is rebroadcast like a real press.
		onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						Instrumentation inst = new Instrumentation();
						inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
						MyLog.v("Thread send back keyCode!");
					}
				}).start();
			}
		};

		long MainActivityEndTime = System.currentTimeMillis();
		MyLog.v("MainActivity run time is:" + (MainActivityEndTime - MainActivityStartTime));

		/* 判断网络状态变化广播 */
		netBroadcastReceive = new NetBroadcastReceiver();
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver is usually called once soon
		// after registering, which records the starting SSID.
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netBroadcastReceive, mFilter);

		// stop_upgradeserver in onPause is the matching stop.
		start_upgradeserver();

		// Any exception while registering is swallowed, and upload-state broadcasts then simply
		// aren't received.
		try {
			if (MyConstant.isNewVersion) {
				myCmdRecvBroadcastReciver = new MyCmdRecvBroadcastReciver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("UpLoadStateEvent");
				registerReceiver(myCmdRecvBroadcastReciver, filter);
			}
		} catch (Exception e) {

		}

		UILApplication.initImageLoader(getApplicationContext());
	}

	@Override
	protected void onDestroy() {

		if (netBroadcastReceive != null) {
			unregisterReceiver(netBroadcastReceive);
		}

		super.onDestroy();
		// The static field still holds the thread reference after the interrupt.
		if (reFreshThread != null) {
			reFreshThread.interrupt();
		}
	}

	@Override
	protected void onPause() {
		// Mirrors onResume: the wake lock acquired there is released here.
		stop_upgradeserver();
		myPowerManager.releaseWakeLock();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {

		myPowerManager.acquireWakeLock();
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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Stays false, so an intercepted back or menu press is reported as not consumed even
		// though super never sees it.
		boolean ret = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// The down event never reaches super, so the activity's own back and menu handling
			// does not run. Receivers of the "keyEvent" broadcast get the key code and
			// activityFlag, which names the screen in front.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				intent.setAction("keyEvent");
				intent.putExtra("keyCode", KeyEvent.KEYCODE_BACK);
				intent.putExtra("activity", activityFlag);
				sendBroadcast(intent);
				Log.v("lyr", "MainActivity onKeyDown:" + activityFlag);

			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				Log.v("lyr", "MainActivity KEYCODE_MENU:");
				Intent intent = new Intent();
				intent.setAction("keyEvent");
				intent.putExtra("keyCode", KeyEvent.KEYCODE_MENU);
				intent.putExtra("activity", activityFlag);
				sendBroadcast(intent);
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else {
			// Key-up events, including the up half of back and menu, go to super unchanged.
			return super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * The network-change dialog's OK button repeats this launch with the receiver's context.
	 */
	void goToMainUiActivity() {
		MyClass myClass = new MyClass();
		myClass.goToMyActivity(this, MainUiActivity.class, null, false);
	}

	/**
	 * 
	 * @Description: 为左侧设置栏添加功能
	 * @return: void
	 */
	void addFuctionToMenu() {
		// Holds the inflated submenu and becomes the left panel's content at the end of this
		// method.
		LinearLayout la = new LinearLayout(this);
		la.setBackgroundResource(R.drawable.portbg);
		la.setOrientation(LinearLayout.VERTICAL);

		View vi = LayoutInflater.from(this).inflate(R.layout.submenu, null);
		la.addView(vi);
		// Each menu entry has an icon and a label wired to the same action, so tapping either
		// works. Setup, help and about each close the panel, switch the left button to a back icon
		// that injects back, hide the gear, and then open their screen.
		ImageView setupButton = (ImageView) vi.findViewById(R.id.submenbt1);
		setupButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				leftPanel.closePanel();
				leftButton.setImageResource(R.drawable.back);
				rightButton.setVisibility(View.INVISIBLE);
				leftButton.setOnClickListener(onClickListener);
				MyClass myClass = new MyClass();
				myClass.goToMyActivity(MainActivity.this, MySetupActivity.class, null, false);
			}
		});
		TextView setupText = (TextView) vi.findViewById(R.id.submenuview1);
		setupText.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				leftPanel.closePanel();
				leftButton.setImageResource(R.drawable.back);
				rightButton.setVisibility(View.INVISIBLE);
				leftButton.setOnClickListener(onClickListener);
				MyClass myClass = new MyClass();
				myClass.goToMyActivity(MainActivity.this, MySetupActivity.class, null, false);
			}
		});
		ImageView helpButton = (ImageView) vi.findViewById(R.id.submenbt2);
		helpButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				leftPanel.closePanel();
				rightButton.setVisibility(View.INVISIBLE);
				leftButton.setImageResource(R.drawable.back);
				leftButton.setOnClickListener(onClickListener);
				MyClass myClass = new MyClass();
				myClass.goToMyActivity(MainActivity.this, MyHelpActivity.class, null, false);
			}
		});
		TextView helpText = (TextView) vi.findViewById(R.id.submenuview2);
		helpText.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				leftPanel.closePanel();
				rightButton.setVisibility(View.INVISIBLE);
				leftButton.setImageResource(R.drawable.back);
				leftButton.setOnClickListener(onClickListener);
				MyClass myClass = new MyClass();
				myClass.goToMyActivity(MainActivity.this, MyHelpActivity.class, null, false);
			}
		});

		ImageView aboutButton = (ImageView) vi.findViewById(R.id.submenbt3);
		aboutButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				leftPanel.closePanel();
				leftButton.setImageResource(R.drawable.back);
				rightButton.setVisibility(View.INVISIBLE);
				leftButton.setOnClickListener(onClickListener);
				MyClass myClass = new MyClass();
				myClass.goToMyActivity(MainActivity.this, MyAboutActivity.class, null, false);
				Log.v("lyr", "about");
			}
		});
		TextView aboutText = (TextView) vi.findViewById(R.id.submenuview3);
		aboutText.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				leftPanel.closePanel();
				leftButton.setImageResource(R.drawable.back);
				rightButton.setVisibility(View.INVISIBLE);
				leftButton.setOnClickListener(onClickListener);
				MyClass myClass = new MyClass();
				myClass.goToMyActivity(MainActivity.this, MyAboutActivity.class, null, false);
				Log.v("lyr", "about");
			}
		});

		ImageView exitButton = (ImageView) vi.findViewById(R.id.submenbt4);
		// Exit closes the panel first, then asks for confirmation through exitApp.
		exitButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				leftPanel.closePanel();
				exitApp();

			}
		});
		TextView exitText = (TextView) vi.findViewById(R.id.submenuview4);
		exitText.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				leftPanel.closePanel();
				exitApp();

			}
		});
		leftPanel.setContentView(la);
	}

	/**
	 * 
	 * @Description: 退出程序
	 * @return: void
	 */
	 void exitApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.warn);
		// Confirming stops MyService through the intent saved in onCreate; cancel just closes the
		// dialog.
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MyLog.v("stop MyService");
				stopService(serviceIntent);
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.create().show();
	}

	public void start_upgradeserver() {

		// Explicit intent naming UpgradeService; the local variable shadows the static
		// serviceIntent. Calling startService on a service that is already running delivers
		// another start command instead of creating a second instance.
		Intent serviceIntent = new Intent(MainActivity.this, UpgradeService.class);
		Log.v("zxs", "start service");
		startService(serviceIntent);

	}

	public void stop_upgradeserver() {

		Intent serviceIntent = new Intent();
		// Stops by action string rather than by class, unlike the start above.
		serviceIntent.setAction("com.ralsadex.familycloud.update.UpgradeService");
		stopService(serviceIntent);

	}

	/**
	 * 网络变化广播接收处理
	 */
	public class NetBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the Wi-Fi network is checked, so a device online through mobile data alone
			// takes the disconnect branch.
			NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// getNetworkInfo can return null, and the NullPointerException that follows is caught
			// below, so that broadcast is ignored.
			try {
				if (wifiNetInfo.isConnected()) {
					// Example: the first connected broadcast stores "net1" silently. A later
					// broadcast with "net2" differs, so it shows a toast, stores "net2" and builds
					// the dialog. A repeat broadcast with "net2" matches and does nothing.
					if (wifiBeforeName == null) {
						WifiManager mWiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						WifiInfo mWifiInfo = mWiFiManager.getConnectionInfo();
						wifiBeforeName = mWifiInfo.getSSID();
					} else {
						WifiManager mWiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						WifiInfo mWifiInfo = mWiFiManager.getConnectionInfo();
						String wifiCurName = mWifiInfo.getSSID();
						if (!wifiCurName.equals(wifiBeforeName)) {

							Toast.makeText(context, context.getString(R.string.wifichange), Toast.LENGTH_SHORT).show();
							// Stored before the dialog is shown, so further broadcasts for the
							// same network do not raise the alert again.
							wifiBeforeName = wifiCurName;
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							// Not cancelable, so OK is the only way out, and it relaunches
							// MainUiActivity through the receiver's context.
							builder.setCancelable(false);
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setTitle(R.string.netstate);
							builder.setMessage(R.string.networkchange);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									MyClass myClass = new MyClass();
									myClass.goToMyActivity(context, MainUiActivity.class, null, false);
								}
							});

							builder.create();
							// When suppressed, wifiBeforeName has still been updated and the toast
							// still shown, so this change is never alerted later.
							if (isshowBroadcast) {
								builder.show();
							}
						}
					}
				} else {
					// wifiBeforeName is not cleared here, so reconnecting to the same network
					// raises no alert, while a different network does.
					Toast.makeText(context, context.getString(R.string.netdisconnect), Toast.LENGTH_SHORT).show();
					// While activityFlag is g_MainUiActivity, the disconnect toast still appears but no dialog is
					// built.
					if (activityFlag != MyConstant.g_MainUiActivity) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.netstate);
						builder.setMessage(R.string.setnetwork);
						builder.setCancelable(false);
						// The setup button opens the system Wi-Fi settings and leaves this
						// dialog's handling there.
						builder.setPositiveButton(R.string.setup, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent("android.settings.WIFI_SETTINGS");
								startActivity(intent);
							}
						});
						builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// System.exit ends the whole process at once, and no further
								// lifecycle callbacks such as onDestroy run.
								System.exit(0);
							}
						});
						builder.create();
						if (isshowBroadcast) {
							builder.show();
						}
					}
				}
			} catch (Exception e) {

			}

		}

	}

	/**
	 * Calls refreshUsers every 5 seconds while mSearchDeviceService is set. The interrupt is
	 * caught inside the loop, so interrupting the thread only cuts one sleep short.
	 */
	private class RefreshThread extends Thread {

		public void run() {
			while (true) {
				if (mSearchDeviceService != null) {
					mSearchDeviceService.refreshUsers();
					MyLog.v("refresh device!");
				}
				try {

					Thread.sleep(5000);

				} catch (InterruptedException e) {

					e.printStackTrace();

				}
			}

		}
	}

	/**
	 * Returns true at the first suffix that matches and false for an empty array. endsWith is
	 * case-sensitive, so "song.MP3" checked against {".mp3"} gives false; a null checkItsEnd
	 * throws NullPointerException.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		boolean flag = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private void showPrinterDialog() {
		String[] m = { "A型", "B型", "O型", "AB型", "其他" };
		// Inflated view with a spinner filled from the fixed five-entry array m, shown in an
		// AlertDialog.
		View v = View.inflate(this, R.layout.printer, null);
		spinner = (Spinner) v.findViewById(R.id.printerDeSelectId);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setView(v);
		printerDialog = b.create();
		printerDialog.show();

		// Set after show() and still applies; back falls through to return false, so the dialog's
		// default back handling closes it.
		printerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_BACK:
						break;
					}
				}
				return false;
			}

		});

		okBt = (Button) v.findViewById(R.id.printerOkId);
		// Both buttons only log; neither one dismisses printerDialog.
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLog.v("LoadOkBt");
			}
		});
		cancelBt = (Button) v.findViewById(R.id.printerCancelId);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLog.v("LoadCancelBt");
			}
		});

	}

	/**
	 * Handles "UpLoadStateEvent" broadcasts with a cmdType and a cmdValue, both -1 when missing.
	 * LoadWait shows the progress dialog, DOWN_START begins polling, progress reports show a
	 * percent toast, and error, over or cancel end polling and dismiss the dialog.
	 */
	private class MyCmdRecvBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			MyLog.v("MyCmdRecvBroadcastReciver");
			try {
				// The registered filter holds only this action; a null action throws, and the
				// outer catch swallows it.
				if (action.equals("UpLoadStateEvent")) {
					int cmdType;
					int cmdValue;
					cmdType = intent.getIntExtra("cmdType", -1);
					cmdValue = intent.getIntExtra("cmdValue", -1);
					MyLog.v("get CmdEvent");

					if (cmdType == IpMessageConst.MEDIA_LoadState) {
						if (cmdValue == MyConstant.DOWN_ERROR) {
							MyLog.v("upLoad error!");
							isUpLoadOver = true;
							isUpLoadSuccee = false;
							try {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							} catch (Exception e) {

							}
							Toast.makeText(MainActivity.this, getString(R.string.upload_Error), Toast.LENGTH_LONG).show();
						} else if (cmdValue == MyConstant.DOWN_OVER) {
							MyLog.v("upLoad over!");
							isUpLoadOver = true;
							isUpLoadSuccee = true;
							try {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							} catch (Exception e) {

							}
							Toast.makeText(MainActivity.this, getString(R.string.upload_Finish), Toast.LENGTH_LONG).show();

						} else if (cmdValue == MyConstant.DOWN_CANCEL) {
							MyLog.v("upLoad cancel!");
							isUpLoadOver = true;
							isUpLoadSuccee = false;
							try {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							} catch (Exception e) {

							}
							Toast.makeText(MainActivity.this, getString(R.string.upload_Cancel), Toast.LENGTH_LONG).show();
						} else if (cmdValue == MyConstant.DOWN_START) {
							// Each DOWN_START starts its own poller, so two starts without an end
							// state in between leave two threads polling.
							isUpLoadOver = false;
							isUpLoadSuccee = false;
							// 上传期间每5秒查询一次进度
							new Thread(new Runnable() {
								public void run() {
									while (!isUpLoadOver) {
										MainUiActivity.m_api.getUpLoadProcess();
										try {
											Thread.sleep(5000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();
						}
					} else if (cmdType == IpMessageConst.MEDIA_setLoadProcess) {
						// Example: cmdValue 40 dismisses the waiting dialog and shows
						// "<uploadEd>:40%". isUpLoadSuccee starts true, so reports before any
						// DOWN_START also show a 100% toast.
						try {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {

						}
						Toast.makeText(MainActivity.this, getString(R.string.uploadEd) + ":" + cmdValue + "%", Toast.LENGTH_SHORT).show();

						if (isUpLoadSuccee) {
							Toast.makeText(MainActivity.this, getString(R.string.uploadEd) + ":" + 100 + "%", Toast.LENGTH_SHORT).show();
						}
					} else if (cmdType == UpdateMessageConst.LoadWait) {
						try {
							if (progressDialog != null) {
								progressDialog.show();
							}
						} catch (Exception e) {

						}

					}
				}
			} catch (Exception e) {

			}

		}
	}
}
