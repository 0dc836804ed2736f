/*
 * A full-screen picture viewer: it takes a list of picture paths and a start index from the
 * launching intent and shows them in a ZoomGallery. Moving between pictures (next, last, a retried
 * jump, auto-advance) and hiding the toolbar all go through mHandler's message queue, with the
 * static prosition as the shared cursor. Toolbar buttons delete the picture (local device) or
 * download it through the bound download service (remote device), send it to a renderer over a
 * private socket or DLNA, or print it. A shake listener, a remote "PlayPicEvent" receiver and a
 * connectivity receiver also drive navigation or dialogs while the activity lives.
 */
package com.ralsadex.familycloud.local.picture;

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
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralsadex.familycloud.DeleteFile;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyDataBase;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.common.MySharedDeviceAdapter;
import com.ralsadex.familycloud.common.MyURLCode;
import com.ralsadex.familycloud.common.PrinterDialog;
import com.ralsadex.familycloud.common.ShakeDetector;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.download.DBHelper;
import com.ralsadex.familycloud.local.RendererUrl;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.privateProtocol.MyDownload;
import com.ralsadex.familycloud.privateProtocol.MyDownloadService;
import com.ralsadex.familycloud.send.picture.SendPictureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most navigation and download state is static, so it is shared with other classes and outlives
 * any one instance of the activity.
 */
public class ShowPictureActivity extends Activity {
	/**
	 * Handler message codes: next and last step one picture, gotopic retries a jump to prosition,
	 * setauto clears auto, ImageClick_NUM shows the toolbar and DELAY_HIDE hides it.
	 */
	public static final int next = 1;
	public static final int last = 2;
	private static final int gotopic = 6;
	private static final int setauto = 5;
	public static final int ImageClick_NUM = 10;
	public static final int DELAY_HIDE = 11;
	/**
	 * Auto-advance interval in milliseconds, used only while auto is true and a later picture
	 * exists.
	 */
	private final int delayMillis = 15000;
	private Context mContext = this;
	ListView listView_renderdevice;
	MySharedDeviceAdapter mySharedDeviceAdapter;
	/**
	 * Set in onServiceConnected and cleared on disconnect, so it stays null until the asynchronous
	 * bind completes; the download branch dereferences it.
	 */
	public static MyDownloadService.DownloadBinder binder;
	/**
	 * Created on the first successful download click and reused for later ones while
	 * isFirstDownload is false.
	 */
	public static MyDownload mydownload;
	private DBHelper helper = null;
	public static String imageSavePath = null;
	private View controlView = null;
	private PopupWindow controler = null;
	public static ImageButton chnanel_button;
	public static ImageButton delete_picture;
	public static ImageButton printer_button;
	private int screenWidth;
	Vibrator vt;
	ShakeDetector mShakeDetector;
	ShakeDetector.OnShakeListener listener;
	private MyPowerManager myPowerManager = null;
	LinearLayout linearLayout2;

	private MyPlayerControlBroadcastReciver myPlayerControlBroadcastReciver = null;

	private NetBroadcastReceiver netBroadcastReceive = null;
	/**
	 * Read after a configuration change to put the gallery back on this picture.
	 */
	public static int mcurrentPic = 0;
	static ZoomGallery gallery;
	/**
	 * Passed empty to ZoomGallery; the send-to-device action reads its paths from the gallery's
	 * copy of this list, not from pics_path.
	 */
	ArrayList<String> pics_path_bd = new ArrayList<String>();
	ArrayList<String> pics_path = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyDataBase myDataBase = new MyDataBase(ShowPictureActivity.this);
		// The help guide opens only once, when the first-run flag is not yet stored and the viewer
		// was opened from the grid folder view; the flag is then stored.
		if (false == myDataBase.querySharedTypeFromDatabase(MyConstant.isNotFirst)) {
			if (MyConstant.g_MyGridViewFolderContentActivity == MainActivity.activityFlag) {
				Intent guide_intent = new Intent(ShowPictureActivity.this, MyHelpGuideActivity.class);
				startActivity(guide_intent);
				myDataBase.setSharedTypeToDatabase(MyConstant.isNotFirst);
			}
		}
		// 绑定下载服务
		Intent service_intent = new Intent(ShowPictureActivity.this, MyDownloadService.class);
		// Bound through the application context, so onDestroy must unbind through the same
		// context, as it does.
		mContext.getApplicationContext().bindService(service_intent, showPicture_conn, Context.BIND_AUTO_CREATE);

		helper = new DBHelper(mContext);
		Intent image_intent = getIntent();
		auto = false;
		// The caller must supply "urilist"; listlen caches its size.
		pics_path = image_intent.getStringArrayListExtra("urilist");
		listlen = pics_path.size();
		MainActivity.isshowBroadcast = false;
		myPowerManager = new MyPowerManager(ShowPictureActivity.this);
		// Start index, default 0; it becomes the shared cursor that every navigation path updates.
		prosition = image_intent.getIntExtra("position", 0);
		// mHandler is an instance-field initializer, so it already exists here and the gallery can
		// post messages back through it.
		gallery = new ZoomGallery(mContext, pics_path, pics_path_bd, mHandler, helper);
		setContentView(R.layout.piclayout);
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		final View view = gallery.getLayout();

		// Shows the toolbar on open and arms the 3-second hide.
		mHandler.sendEmptyMessage(ImageClick_NUM);

		gallery.setOnClickListener(new ZoomGallery.OnScreenClickListener() {
			@Override
			public void onScreenClicked(int screen) {
				Log.v("img", "setOnScreenClickListener_gallery");
				Toast.makeText(mContext, "setOnClickListener", Toast.LENGTH_SHORT).show();
				if (linearLayout.getVisibility() == View.VISIBLE) {
					linearLayout.setVisibility(View.GONE);
				} else {
					linearLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		LinearLayout mLayout = (LinearLayout) findViewById(R.id.piclayout);
		mLayout.removeAllViews();
		mLayout.addView(view);

		listView_renderdevice = new ListView(ShowPictureActivity.this);
		listView_renderdevice.setBackgroundColor(getResources().getColor(R.color.white));
		listView_renderdevice.setCacheColorHint(R.color.transparent);
		listView_renderdevice.setVisibility(View.INVISIBLE);
		// getSimpleAdapter reads MainUiActivity.rendererDeviceInfoList without a null check, so
		// that list must exist before this activity opens.
		listView_renderdevice.setAdapter(getSimpleAdapter());

		chnanel_button = (ImageButton) findViewById(R.id.playchnanel_picture);
		ImageView print_div1 = (ImageView) findViewById(R.id.print_div1);
		ImageView print_div2 = (ImageView) findViewById(R.id.print_div2);

		// In remote-play mode the send and delete buttons and their dividers are hidden.
		if (!MainActivity.isRemotePlay) {
			chnanel_button.setVisibility(View.VISIBLE);
			print_div1.setVisibility(View.VISIBLE);
		} else {
			chnanel_button.setVisibility(View.GONE);
			print_div1.setVisibility(View.GONE);
		}
		
		delete_picture = (ImageButton) findViewById(R.id.delete_picture);
		if (!MainActivity.isRemotePlay) {
			delete_picture.setVisibility(View.VISIBLE);
			print_div2.setVisibility(View.VISIBLE);
		} else {
			delete_picture.setVisibility(View.GONE);
			print_div2.setVisibility(View.GONE);
		}
		printer_button = (ImageButton) findViewById(R.id.print_picture);
		// The printer button and its divider show only when both the new-version and printer flags
		// are set.
		if (!MyConstant.isNewVersion || !MyConstant.isOpenPrinter) {
			printer_button.setVisibility(View.GONE);
			ImageView imageView = (ImageView) findViewById(R.id.print_div1);
			imageView.setVisibility(View.GONE);
		}
		printer_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// prosition is re-read from the gallery's current screen, so the action applies to
				// the picture actually shown.
				prosition = gallery.viewSwitcher.mCurrentScreen;
				String urlPager = gallery.Urls.get(prosition);
				MyLog.v("LoadOkBt:" + urlPager);

				PrinterDialog printerDialog = new PrinterDialog(ShowPictureActivity.this);
				printerDialog.setPrinterUrl(urlPager);
				printerDialog.showPrinterDialog();
			}
		});
		
		// For a non-local device the delete button becomes a download button; the click handler
		// branches on the same flag.
		if (!DeviceContentActivity.isLocalDevice) {
			delete_picture.setImageResource(R.drawable.download);
		}
		chnanel_button.setTag(prosition);
		delete_picture.setTag(prosition);
		delete_picture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any action stops auto-advance and drops a pending next step.
				auto = false;
				prosition = gallery.viewSwitcher.mCurrentScreen;
				if (mHandler != null) {
					mHandler.removeMessages(next);
				}
				if (DeviceContentActivity.isLocalDevice) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.deleteWarn);
					builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Uses prosition as it stands when OK is pressed.
							String filepath = gallery.Urls.get(prosition);

							DeleteFile deletefile = new DeleteFile();
							List<String> deletePaths = new ArrayList<String>();

							Log.v("7", "filepath=" + filepath);
							deletePaths.add(filepath);
							deletefile.deleteFile(deletePaths);

							// Also deletes the MediaStore row whose DATA column equals the path;
							// flag is the count of rows removed, 0 if none matched.
							String where = MediaStore.Images.Media.DATA + "=?";
							int flag = mContext.getContentResolver().delete(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[] { filepath });

							Log.i("liyulin", "delete flag=" + flag);
							// Drops the same index from the folder's file list, then closes the
							// viewer.
							DeviceContentActivity.myCurrentPathAllFiles.remove(prosition);
							ShowPictureActivity.this.finish();
							Log.i("liyulin", "return to gridview");
						}

					});
					builder.create().show();
				} else {
					String downloadpath = MyURLCode.getDeCode(gallery.Urls.get(prosition));
					Log.v("downloadpath", downloadpath);

					// isFirstDownload gates the first click: if the service already has a running
					// thread, it shows "downloading" and restores the flag so the next click
					// retries; otherwise a new MyDownload is made. Later clicks reuse mydownload,
					// or report an error and restore the flag if it is null.
					if (isFirstDownload) {
						isFirstDownload = false;
						// binder must already be connected here; the bind started in onCreate is
						// asynchronous.
						if (binder.threadNotEmpty()) {
							Toast.makeText(getApplicationContext(), getString(R.string.downloading), Toast.LENGTH_SHORT).show();
							isFirstDownload = true;
						} else {
							mydownload = new MyDownload(mContext, helper, binder);
							mydownload.SetBinded(true);
							mydownload.SetDownloadPath(downloadpath);
							mydownload.StartDownload();
						}
					} else {
						if (mydownload == null) {
							Toast.makeText(mContext, getString(R.string.downerror), Toast.LENGTH_SHORT).show();
							isFirstDownload = true;
						} else {
							mydownload.SetDownloadPath(downloadpath);
							mydownload.StartDownload();
						}
					}
				}
			}
		});
		chnanel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				auto = false;
				if (mHandler != null) {
					mHandler.removeMessages(next);
				}
				// With no known renderer devices, only a toast is shown.
				if (MainUiActivity.rendererDeviceInfoList == null || MainUiActivity.rendererDeviceInfoList.size() == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.nofounddevice), Toast.LENGTH_SHORT).show();
				} else {
					mySharedDeviceAdapter = new MySharedDeviceAdapter(mContext, MainUiActivity.rendererDeviceInfoList);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getString(R.string.playersetup));
					builder.setAdapter(mySharedDeviceAdapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int deviceIndex) {
							prosition = gallery.viewSwitcher.mCurrentScreen;
							listView_renderdevice.setVisibility(View.INVISIBLE);
							// The path sent comes from the gallery's pics_path_bd at the current
							// screen.
							String Urls_s = gallery.pics_path_bd.get(prosition).toString();
							Log.v("6", "Urls_s=" + Urls_s);
							// A device whose name contains the localized "local" string is the
							// phone itself, so choosing it does nothing.
							if (MainUiActivity.rendererDeviceInfoList.get(deviceIndex).getDeviceName()
									.indexOf(mContext.getString(R.string.local)) != -1) {
								return;
							}
							// 如果是局域网设备
							if (MainUiActivity.rendererDeviceInfoList.get(deviceIndex).getIsPrivateDevice()) {
								String ip = MainUiActivity.rendererDeviceInfoList.get(deviceIndex).getDeviceIp();
								// Opens a socket to the device's IP before sending; on success
								// SendPictureActivity is opened with the picture and the viewer
								// finishes.
								MainUiActivity.m_api.NewNetSocket(ip);
								if (MainUiActivity.m_api.sendimage(Urls_s)) {

									Toast.makeText(ShowPictureActivity.this, getString(R.string.send_ok), 500).show();
									ArrayList<String> liststr = new ArrayList<String>();
									liststr.add(Urls_s);

									Intent intent = new Intent();

									intent.setClass(mContext, SendPictureActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("media_type", "image");
									bundle.putString("net_type", "private");
									bundle.putString("ip", ip);
									bundle.putStringArrayList("list", liststr);
									intent.putExtras(bundle);

									startActivityForResult(intent, 0);
									// Finishes right after starting SendPictureActivity, so the
									// result requested with code 0 is not handled by this
									// activity.
									sendAndFinsh();
								} else {
									Toast.makeText(ShowPictureActivity.this, getString(R.string.send_not_ok), 500).show();
								}
							} else {
								// DLNA path: it does nothing if no remote controller exists.
								// Otherwise it stops the target, then plays the URL; 0 means
								// success and anything else shows a non-cancelable failure dialog.
								if (MainActivity.remoteController != null) {
									String UUID = MainUiActivity.rendererDeviceInfoList.get(deviceIndex).getDeviceUPNP();
									MainActivity.remoteController.stop(UUID);
									int result = MainActivity.remoteController.play(UUID, RendererUrl.toURL(Urls_s), "object.item.imageItem");
									if (result != 0) {
										new AlertDialog.Builder(mContext)
												.setTitle(R.string.sorry)
												.setMessage(R.string.failure_sendto)
												.setPositiveButton(R.string.known,
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																return;
															}
														}).setCancelable(false).show();
									} else {
										Toast.makeText(ShowPictureActivity.this, getString(R.string.send_ok), 500).show();
										ArrayList<String> liststr = new ArrayList<String>();
										liststr.add(Urls_s);
										Intent intent = new Intent();

										intent.setClass(mContext, SendPictureActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("media_type", "image");
										bundle.putString("net_type", "dlna");
										bundle.putString("uuid", UUID);
										bundle.putStringArrayList("list", liststr);
										intent.putExtras(bundle);

										startActivityForResult(intent, 0);
										sendAndFinsh();
									}
								}
							}
						}
					});
					builder.create().show();
				}
			}
		});

		// If the gallery already has a child for this index it jumps now; otherwise gotopic
		// retries every 300 ms until enough children exist.
		if (gallery.viewSwitcher.getChildCount() > prosition) {
			gallery.goToPic(prosition);
		} else {
			mHandler.removeMessages(gotopic);
			Message msggotopic = mHandler.obtainMessage();
			msggotopic.what = gotopic;
			mHandler.sendMessageDelayed(msggotopic, 300);
		}

		gallery.setOnClickListener(new ZoomGallery.OnScreenClickListener() {
			@Override
			public void onScreenClicked(int screen) {
			}
		});
		
		if (pics_path.size() > prosition + 1 && auto) {
			mHandler.removeMessages(next);
			Message msgnext = mHandler.obtainMessage();
			msgnext.what = next;
			mHandler.sendMessageDelayed(msgnext, delayMillis);
		}
		vt = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		mShakeDetector = MyService.mShakeDetector;
		// direction true steps forward with a patterned vibration and false steps back with a
		// single vibration. Each posts its message after 100 ms, removing any pending one of the
		// same kind first.
		listener = new ShakeDetector.OnShakeListener() {
			public void onShake(boolean direction) {
				MainActivity.isPicSkipAction = true;
				if (direction) {
					long[] pattern = { 50, 300, 100, 200 };
					MyLog.v("==========>>>>>>>>>>Shake to Next");
					vt.vibrate(pattern, -1);
					mHandler.removeMessages(next);
					Message msgnext = mHandler.obtainMessage();
					msgnext.what = next;
					mHandler.sendMessageDelayed(msgnext, 100);
				} else {
					vt.vibrate(300);
					MyLog.v("==========>>>>>>>>>>Shake to last");
					mHandler.removeMessages(last);
					Message msglast = mHandler.obtainMessage();
					msglast.what = last;
					mHandler.sendMessageDelayed(msglast, 100);
				}
			}
		};

		// 注册网络状态改变事件广播
		netBroadcastReceive = new NetBroadcastReceiver();
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver runs once right after
		// registering and then on each network change until onDestroy.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netBroadcastReceive, filter);
	}

	@Override
	protected void onResume() {
		// A new receiver is made on each resume and unregistered in onPause, so remote commands
		// act only while the viewer is in the foreground.
		if (MyConstant.isNewVersion) {
			myPlayerControlBroadcastReciver = new MyPlayerControlBroadcastReciver();
			MyLog.v("VideoControlActivity registerReceiver(myPlayerControlBroadcastReciver, intentFilter)");
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(MyPlayerControlBroadcastReciver.PLAY_PIC_ACTION);
			registerReceiver(myPlayerControlBroadcastReciver, intentFilter);
		}
		try {
			// Registration errors are ignored; the listener is removed again in onStop.
			if (mShakeDetector != null && listener != null) {
				mShakeDetector.registerOnShakeListener(listener);
			}
		} catch (Exception e) {
		}
		// The wake lock is held only between onResume and onPause.
		myPowerManager.acquireWakeLock();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (MyConstant.isNewVersion) {
			try {
				unregisterReceiver(myPlayerControlBroadcastReciver);
			} catch (Exception e) {

			}
		}
		myPowerManager.releaseWakeLock();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mShakeDetector != null && listener != null) {
			mShakeDetector.unregisterOnShakeListener(listener);
		}
		// Stops any vibration still running from a shake.
		vt.cancel();
		super.onStop();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Posted 100 ms later rather than called directly, so the jump runs after the
		// configuration change has been handled.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				gallery.goToPic(mcurrentPic);
				Log.v("img", "goToPic " + mcurrentPic);
			}
		}, 100);
	}

	/** *********** The actions of the measure when the touch panel or key ******** */
	private boolean isLongPressed(float lastX, float lastY, float thisX, float thisY, long lastDownTime,
			long thisEventTime, long longPressTime) {
		// It is a long press when the pointer stayed within 10 px on both axes for at least
		// longPressTime. For example, a press that moves from (100,100) to (105,108) after 600 ms
		// with longPressTime 500 returns true, and a 12 px move returns false.
		float offsetX = Math.abs(thisX - lastX);
		float offsetY = Math.abs(thisY - lastY);
		long intervalTime = thisEventTime - lastDownTime;
		if (offsetX <= 10 && offsetY <= 10 && intervalTime >= longPressTime) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each row holds a fixed phone icon and the device name, bound to itemImage and text1 in
	 * list_item.
	 */
	private SimpleAdapter getSimpleAdapter() {
		ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < MainUiActivity.rendererDeviceInfoList.size(); i++) {
			HashMap<String, Object> user = new HashMap<String, Object>();
			user.put("img", R.drawable.andoid_mobile_tel);
			user.put("devicename", MainUiActivity.rendererDeviceInfoList.get(i).getDeviceName());
			users.add(user);
		}
		SimpleAdapter result = new SimpleAdapter(mContext, users, R.layout.list_item, new String[] { "img",
				"devicename" }, new int[] { R.id.itemImage, R.id.text1 });
		return result;
	}

	/**
	 * All picture changes pass through this main-thread handler, so updates to prosition are
	 * processed one at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case next:
				// Example with 3 pictures at prosition 2: it rises to 3, 3 is not below the size,
				// so it drops back to 2 and the end-of-list toast is shown.
				prosition++;
				MainActivity.picPosition = prosition;
				if (pics_path.size() > prosition) {
					chnanel_button.setTag(prosition);
					delete_picture.setTag(prosition);
					gallery.goToPic(prosition);

					// Re-arms auto-advance only while a further picture remains.
					if (pics_path.size() > prosition + 1 && auto) {
						mHandler.removeMessages(next);
						Message msgnext = mHandler.obtainMessage();
						msgnext.what = next;
						mHandler.sendMessageDelayed(msgnext, delayMillis);
					}
				} else {
					prosition--;
					if (prosition != 0)
						Toast.makeText(ShowPictureActivity.this, getString(R.string.pic_next), 500).show();
				}
				break;
			case last:
				// At index 0 it drops to -1, is restored to 0, and the first-picture toast is
				// shown.
				prosition--;
				MainActivity.picPosition = prosition;
				if (prosition >= 0) {
					chnanel_button.setTag(prosition);
					delete_picture.setTag(prosition);
					gallery.goToPic(prosition);
				} else {
					prosition++;
					if (prosition == 0)
						Toast.makeText(ShowPictureActivity.this, getString(R.string.pic_last), 500).show();
				}
				break;
			case setauto:
				auto = false;
				break;
			case gotopic:
				// Repeats every 300 ms for as long as the gallery has no child at prosition.
				if (gallery.viewSwitcher.getChildCount() > prosition) {
					chnanel_button.setTag(prosition);
					delete_picture.setTag(prosition);
					gallery.goToPic(prosition);
				} else {
					mHandler.removeMessages(gotopic);
					Message msggotopic = mHandler.obtainMessage();
					msggotopic.what = gotopic;
					mHandler.sendMessageDelayed(msggotopic, 300);
				}
				break;
			case ImageClick_NUM:
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
				// Removing DELAY_HIDE before re-posting it means each show restarts the 3-second
				// timer instead of stacking timers.
				if (linearLayout.getVisibility() == View.VISIBLE) {
					mHandler.removeMessages(DELAY_HIDE);
					mHandler.sendEmptyMessageDelayed(DELAY_HIDE, 3000);
				} else {
					mHandler.removeMessages(DELAY_HIDE);
					linearLayout.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessageDelayed(DELAY_HIDE, 3000);
				}
				break;
			case DELAY_HIDE:
				LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
				linearLayout1.setVisibility(View.GONE);
				break;
			}
		}
	};
	private static String wifiSSID = null;

	@Override
	protected void onDestroy() {
		// Stops the gallery's image loader and re-enables broadcast display before teardown.
		gallery.imgLoader.finish();
		MainActivity.isshowBroadcast = true;
		super.onDestroy();
		// Unbinds only if a connection was ever made; the flag is static and is set in
		// onServiceConnected.
		if (pictureavtivity_binded) {
			mContext.getApplicationContext().unbindService(showPicture_conn);// 断开服务链接
		}

		if (helper != null) {
			// Resets the download gate so the next viewer instance starts a fresh download.
			isFirstDownload = true;
			helper.Close();
			helper = null;
		}
		if (netBroadcastReceive != null) {
			unregisterReceiver(netBroadcastReceive);
		}
	}

	/**
	 * auto is false on every start, so auto-advance runs only if something sets it true.
	 */
	public static boolean auto = false;
	public static int prosition = 0;
	public static int listlen = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also marks the return and, on the new version, closes any remote session; errors
		// are ignored and the key still reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyLog.v("ShowPictureActivity back key");
			MainActivity.isback = true;

			if (MyConstant.isNewVersion) {
				try {
					MainUiActivity.m_api.closeRemote();
				} catch (Exception e) {
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	void sendAndFinsh() {

		ShowPictureActivity.this.finish();
		// Stops the gallery's image loader along with finishing the activity.
		gallery.imgLoader.finish();
	}

	public static boolean isFirstDownload = true;
	public static boolean pictureavtivity_binded = false;

	/**
	 * Publishes the download binder into the static field when the service connects and clears it
	 * on disconnect.
	 */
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

	/**
	 * Handles remote play commands. cmdType 1 jumps to the index given as the string cmdValue, and
	 * cmdType 15 closes the viewer.
	 */
	private class MyPlayerControlBroadcastReciver extends BroadcastReceiver {
		public static final String PLAY_PIC_ACTION = "PlayPicEvent";

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(PLAY_PIC_ACTION)) {
				int cmdType = intent.getIntExtra("cmdType", -1);
				int cmdValue = 0;
				String strCmdValue = intent.getStringExtra("cmdValue");
				MyLog.v("get CmdEvent");
				switch (cmdType) {
				case 1:
					try {
						// With 5 pictures, "3" jumps to index 3, while "5", "-1", a non-number or
						// a missing value is ignored.
						cmdValue = Integer.parseInt(strCmdValue);
					} catch (NumberFormatException e) {
						break;
					}
					if (cmdValue < 0 || cmdValue >= pics_path.size()) {
						break;
					}
					prosition = cmdValue;
					// Uses the same jump-or-retry path as onCreate when the gallery is not yet
					// populated.
					if (gallery.viewSwitcher.getChildCount() > prosition) {
						chnanel_button.setTag(prosition);
						delete_picture.setTag(prosition);
						gallery.goToPic(prosition);
					} else {
						mHandler.removeMessages(gotopic);
						Message msggotopic = mHandler.obtainMessage();
						msggotopic.what = gotopic;
						mHandler.sendMessageDelayed(msggotopic, 300);
					}
					break;
				case 15:
					ShowPictureActivity.this.finish();
					break;
				default:
					break;
				}

			}
		}

	}

	/**
	 * Watches Wi-Fi changes. The first connected event records the SSID; a later different SSID
	 * brings a non-cancelable dialog whose OK opens MainActivity. Losing the connection brings a
	 * dialog offering Wi-Fi settings or exit, unless the main UI is the current activity.
	 */
	public class NetBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			Log.i("liyulin", "receive net broadcast!");
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifiNetInfo.isConnected()) {
				// The first connected event only stores the current SSID as the baseline to
				// compare against later.
				if (MainActivity.wifiBeforeName == null) {
					WifiManager wifiInfo = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifiInfo.getConnectionInfo();
					MainActivity.wifiBeforeName = info.getSSID();
				} else {
					WifiManager wifiInfo = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifiInfo.getConnectionInfo();
					String wifiCurName = info.getSSID();
					if (!wifiCurName.equals(MainActivity.wifiBeforeName)) {
						Log.i("liyulin", " net change!");
						Toast.makeText(context, context.getString(R.string.wifichange), Toast.LENGTH_SHORT).show();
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
				Log.i("liyulin", " net disconnect!");
				Toast.makeText(context, context.getString(R.string.netdisconnect), Toast.LENGTH_SHORT).show();

				if (MainActivity.activityFlag != MyConstant.g_MainUiActivity) {
					Log.i("liyulin", "0000000000000 net disconnnec!");
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.netstate);
					builder.setMessage(R.string.setnetwork);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.setup, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}
					});
					builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Exit ends the whole process, not just this activity.
							System.exit(0);
						}
					});
					builder.create();
					Log.i("liyulin", "11111111111 net disconnnec!");
					// Removes any managed dialog with id 0 before showing this one.
					removeDialog(0);
					Log.i("liyulin", "2222222222 net disconnnec!");
					builder.show();
				}
			}
		}
	}
}
