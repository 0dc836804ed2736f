/*
 * Shows one device's shared media in a TabHost with picture, video, music and folder tabs,
 * switched by the radio buttons in R.id.main_tab. The bundle extra "bundle" picks the path: a UPNP
 * device gets only a folder tab at once, while a private-protocol device shows a progress dialog
 * and fills three per-type lists on a worker thread. That worker, or the media-search-end
 * broadcast for a local device, posts SUCCESS or ERROR to a MainHandler on the main looper. On
 * SUCCESS the handler wraps each list with the device IP in an intent and adds the four tabs.
 * Device details are kept in static fields, so the values stay readable after this instance and
 * are shared across the process.
 */
package com.ralsadex.familycloud.devicecontent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.baidu.BaiduAllFileActivity;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.common.MyPrivateProtocolParcelable;
import com.ralsadex.familycloud.folder.MyFolderDLNAActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.privateProtocol.MyPrivateProtocloPictureActivity;
import com.ralsadex.familycloud.privateProtocol.MyPrivateProtocloVideoActivity;
import com.ralsadex.familycloud.privateProtocol.MyPrivateProtocolMusicActivity;
import com.ralsadex.familycloud.privateProtocol.MySharedFileRooPathActivity;
import com.ralsadex.familycloud.sharedFilesInfo.MyCurrentPathAllFiles;
import com.ralsadex.familycloud.sharedFilesInfo.MyCurrentPathFilesTypeInfo;
import com.ralsadex.familycloud.sharedFilesInfo.MyFilesInfo;
import com.ralsadex.familycloud.sharedFilesInfo.MyPathAndFolderInfo;
import com.ralsadex.familycloud.sharedFilesInfo.MySharedFilesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs are looked up by the tags "iPicture", "iVideo", "iMusic" and "iFolder", which must match
 * between tab creation in MainHandler and onCheckedChanged.
 */
public class DeviceContentActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * The wake lock is acquired in onResume and released in onPause, so it is held only while this
	 * activity is resumed; onCreate replaces this instance with a new one.
	 */
	MyPowerManager myPowerManager = new MyPowerManager(this); 
	private TabHost tabhost;
	/**
	 * iPicture, iVideo and iMusic are built only in MainHandler; iFolder is built either in
	 * onCreate for UPNP or in MainHandler.
	 */
	private Intent iPicture,iVideo,iMusic,iFolder;
	public static RadioGroup mainTab;
	private RadioButton pictureButton = null;
	private RadioButton videoButton = null;
	private RadioButton musicButton = null;
	private RadioButton folderButton = null;
	public static boolean isPrivate = false; // 如果true私有协议，否则UPNP协议
	private Bundle bd = null;
	private String deviceName = null;
	private String deviceUPNP = null;
	/**
	 * Static; read by LoadDataThread, MainHandler and the search receiver as the server IP, and
	 * used to build httpAndPort.
	 */
	public static String deviceIp = null;
	public static String httpAndPort;
	public static boolean isLocalDevice = false;
	public static String deviceType = null;
	public static String path = null;
	public static String fileType = null;
	/**
	 * Starts as pictureType and is changed only by onCheckedChanged, so it follows the last radio
	 * button chosen.
	 */
	public static int folderTyper = MyConstant.pictureType;
	/**
	 * Replaced with a new MainHandler on the main looper before each result is posted, so
	 * handleMessage always runs on the UI thread.
	 */
	private Handler handler;
	private ProgressDialog progressDialog = null;
	/**等待搜索＋加载数据*/
	public static boolean isSearchEnd = false;
	/**存储所有的当前目录下的所有文件*/
	private List<MyCurrentPathFilesTypeInfo> myCurrentPathPictureFilesInfoList = new ArrayList<MyCurrentPathFilesTypeInfo>();
	private List<MyCurrentPathFilesTypeInfo> myCurrentPathAudioFilesInfoList = new ArrayList<MyCurrentPathFilesTypeInfo>();
	private List<MyCurrentPathFilesTypeInfo> myCurrentPathVideoFilesInfoList = new ArrayList<MyCurrentPathFilesTypeInfo>();
	
	/**
	 * A new instance is created and registered in each onResume and unregistered in onPause.
	 */
	private MySearchMultiMediaFileBroadcastReciver mySearchMultiMediaFileBroadcastReciver = null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the end of onCreate; the key receiver stays
		// registered for the whole life of the activity.
		unregisterReceiver(myBroadcastReciver);
	}
	int poision = -1;
	public static List<MyFilesInfo> myCurrentPathAllFiles = null;
	private MyBroadcastReciver myBroadcastReciver = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicecontent);

		MyLog.v("DeviceContentActivity");
		
		myPowerManager = new MyPowerManager(this);
		
		Intent it = getIntent();
		if (it != null) {
			// If the bundle is missing, the static fields keep whatever values an earlier instance
			// left in them.
			bd = it.getBundleExtra("bundle");
			if (bd != null) {
				isPrivate = bd.getBoolean("isPrivate");
				deviceName = bd.getString("deviceName");
				deviceIp  = bd.getString("deviceIP");
				deviceUPNP  = bd.getString("deviceUPNP");
				isLocalDevice = bd.getBoolean("isLocalDevice");
				deviceType = bd.getString("deviceType");
			}
			MyLog.v("");
		}

		// Checked-change events go to onCheckedChanged, which switches tabs by tag.
		mainTab = (RadioGroup) this.findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		tabhost = getTabHost();

		pictureButton = (RadioButton) findViewById(R.id.radio_button0);
		videoButton = (RadioButton) findViewById(R.id.radio_button1);
		musicButton = (RadioButton) findViewById(R.id.radio_button2);
		folderButton = (RadioButton) findViewById(R.id.radio_button3);

		it.getStringExtra("deviceName");

		// Private protocol: tabs are not created here; the progress dialog stays up until
		// MainHandler receives SUCCESS or ERROR.
		if (isPrivate) {
			// 私有协议初始化数据
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("");
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
			
			LoadDataThread loadDataThread = new LoadDataThread();
			loadDataThread.start();

		} else {
			// UPNP协议
			iFolder = new Intent(this, MyFolderDLNAActivity.class);

			pictureButton.setEnabled(false);
			pictureButton.setClickable(false);

			videoButton.setEnabled(false);
			videoButton.setClickable(false);

			musicButton.setEnabled(false);
			musicButton.setClickable(false);

			pictureButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.transparent));
			folderButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.btn_press));
			// The only tab added on this path, so it sits at index 0.
			tabhost.addTab(tabhost
					.newTabSpec("iFolder")
					.setIndicator(getResources().getString(R.string.folder),
							getResources().getDrawable(R.drawable.icon_4_n))
					.setContent(iFolder));
			MainActivity.activityFlag = MyConstant.g_DeviceContentActivity;

			// 构造通用的ui
			if (isPrivate) { // 私有协议
				tabhost.setCurrentTab(0);
			} else { // UPNP协议
				tabhost.getChildAt(0).setClickable(false);
				tabhost.setCurrentTab(3);// set 4th tab
			}
		}
		
		//按键监听广播
		myBroadcastReciver = new MyBroadcastReciver();
		 // Listens for "keyEvent" broadcasts; MyBroadcastReciver handles them.
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("keyEvent");
		 registerReceiver(myBroadcastReciver, intentFilter);
		 // Built once from deviceIp with the fixed port 8348; it is static, so it keeps the last
		 // device's value.
		 httpAndPort = "http://" +deviceIp+":8348";
	}

	/** 异步加载数据 */
	private class LoadDataThread extends Thread implements Runnable {
		@Override
		public void run() {
			MySharedFilesInfo mySharedFilesInfo = new MySharedFilesInfo(
					DeviceContentActivity.this);
			String serciceIp = deviceIp;
			MyLog.v("serciceIp:" + serciceIp);
			/* 分享目录下的一级目录 */
			List<MyPathAndFolderInfo> mDirectoryFileInfos = null;
			
			/**判断是百度云 */
			if(isLocalDevice && MyConstant.isNewVersion && deviceType.equals(MyConstant.BAIDU) && MyConstant.isOpenBaidu){
				Looper mLooper = Looper.getMainLooper();
				handler = new MainHandler(mLooper);
				handler.removeMessages(0);
				// 通知主线程刷新界面表现
				Message msg = handler.obtainMessage();
				msg.what = MyConstant.SUCCESS;
				handler.sendMessage(msg);
				return;
			}
			
			// A local device reuses MainActivity's scan only after the search has ended; otherwise
			// the list stays null, no message is sent, and the search-end receiver builds the
			// lists later.
			if (DeviceContentActivity.isLocalDevice) {
				if (DeviceContentActivity.isSearchEnd) {
					mDirectoryFileInfos = MainActivity.myPathAndFolderInfoList;
				}
				MyLog.v("======>>LocalDevice!!");
			} else if (isPrivate) {
				MyLog.v("======>> Private!!");
				// A remote private device is queried over the network; a null or empty result
				// shows the load-error dialog instead of the tabs.
				mDirectoryFileInfos = mySharedFilesInfo
						.getSharedFilesInfo(serciceIp);
				/* 其他错误 */
				if (mDirectoryFileInfos == null
						|| mDirectoryFileInfos.size() <= 0) {
					Looper mLooper = Looper.getMainLooper();
					handler = new MainHandler(mLooper);
					handler.removeMessages(0);
					// 通知主线程显示加载错误
					Message msg = handler.obtainMessage();
					msg.what = MyConstant.ERROR;
					handler.sendMessage(msg);

					return;
				}
				
			}
			
			/**本地和私有设备---循环获得所有的有关文件信息*/
			if (mDirectoryFileInfos != null && mDirectoryFileInfos.size() > 0) {
				int n = mDirectoryFileInfos.size();
				for (int i = 0; i < n; i++) {
					MyPathAndFolderInfo map = mDirectoryFileInfos.get(i);
					if (map != null) {
						String key = map.getPath();
						MyCurrentPathAllFiles value = map.getMyCurrentPathAllFiles();
						List<MyFilesInfo> picList = value.getMyPicture();
						List<MyFilesInfo> videoList = value.getMyVideo();
						List<MyFilesInfo> MusicList = value.getMyAudio();
						
						// Only null is skipped; an empty list still produces an entry for its
						// folder.
						if (picList != null) {
							MyCurrentPathFilesTypeInfo myCurrentPathPictureFiles = new MyCurrentPathFilesTypeInfo();
							myCurrentPathPictureFiles.setCurrentPath(key);
							myCurrentPathPictureFiles.setCurrentPathAllFiles(picList);
							myCurrentPathPictureFilesInfoList.add(myCurrentPathPictureFiles);
						}

						if (videoList != null) {
							MyCurrentPathFilesTypeInfo myCurrentPathVideoFiles = new MyCurrentPathFilesTypeInfo();
							myCurrentPathVideoFiles.setCurrentPath(key);
							myCurrentPathVideoFiles.setCurrentPathAllFiles(videoList);
							myCurrentPathVideoFilesInfoList.add(myCurrentPathVideoFiles);
						}

						if (MusicList != null) {
							MyCurrentPathFilesTypeInfo myCurrentPathAudioFiles = new MyCurrentPathFilesTypeInfo();
							myCurrentPathAudioFiles.setCurrentPath(key);
							myCurrentPathAudioFiles.setCurrentPathAllFiles(MusicList);
							myCurrentPathAudioFilesInfoList.add(myCurrentPathAudioFiles);
						}
					}									
				}
				
				// 加载完毕，通知主线程刷新界面表现
				Looper mLooper = Looper.getMainLooper();
				handler = new MainHandler(mLooper);
				handler.removeMessages(0);
				Message msg = handler.obtainMessage();
				msg.what = MyConstant.SUCCESS;
				handler.sendMessage(msg);
				
				return;
			}
		}

	}
	
	/**
	 * Runs on the main looper; it is the only place where private-protocol tabs are added.
	 */
	private class MainHandler extends Handler {
		public MainHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Dismisses the progress dialog, then shows an alert; no tabs are added, so the screen
			// stays empty.
			case MyConstant.ERROR:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				final AlertDialog.Builder builder = new AlertDialog.Builder(DeviceContentActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(getString(R.string.loaderror));
				// The listener does nothing; AlertDialog closes itself when the button is pressed.
				builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int whichButton) {
					}
				});
				builder.create().show();
				break;
			case MyConstant.SUCCESS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				/**判断是百度云 */
				if(isLocalDevice && MyConstant.isNewVersion && deviceType.equals(MyConstant.BAIDU) && MyConstant.isOpenBaidu){
					String serciceIp = deviceIp;
					MyLog.v("serciceIp:" + serciceIp);
					// Each intent carries a parcelable pairing one type list with the server IP
					// under the key "parcelable".
					MyPrivateProtocolParcelable pictureParcelable = new MyPrivateProtocolParcelable(
							MainActivity.myCurrentPathPictureFilesInfoList, serciceIp);
					Bundle pictureBundle = new Bundle();
					pictureBundle.putParcelable("parcelable", pictureParcelable);
					iPicture = new Intent(DeviceContentActivity.this,
							MyPrivateProtocloPictureActivity.class);
					iPicture.putExtras(pictureBundle);
					
					MyPrivateProtocolParcelable videoParcelable = new MyPrivateProtocolParcelable(
							MainActivity.myCurrentPathVideoFilesInfoList, serciceIp);
					Bundle videoBundle = new Bundle();
					videoBundle.putParcelable("parcelable", videoParcelable);
					iVideo = new Intent(DeviceContentActivity.this,
							MyPrivateProtocloVideoActivity.class);
					iVideo.putExtras(videoBundle);
					
					MyPrivateProtocolParcelable musicParcelable = new MyPrivateProtocolParcelable(
							MainActivity.myCurrentPathAudioFilesInfoList, serciceIp);
					Bundle musicBundle = new Bundle();
					musicBundle.putParcelable("parcelable", musicParcelable);
					iMusic = new Intent(DeviceContentActivity.this,
							MyPrivateProtocolMusicActivity.class);
					iMusic.putExtras(musicBundle);
					
					iFolder = new Intent(DeviceContentActivity.this,
							BaiduAllFileActivity.class);
					
					// Insertion order fixes the tab indexes: picture 0, video 1, music 2, folder
					// 3.
					tabhost.addTab(tabhost
							.newTabSpec("iPicture")
							.setIndicator(
									getResources().getString(R.string.picture),
									getResources().getDrawable(R.drawable.icon_1_n))
							.setContent(iPicture));

					tabhost.addTab(tabhost
							.newTabSpec("iVideo")
							.setIndicator(
									getResources().getString(R.string.video),
									getResources().getDrawable(R.drawable.icon_2_n))
							.setContent(iVideo));

					tabhost.addTab(tabhost
							.newTabSpec("iMusic")
							.setIndicator(
									getResources().getString(R.string.music),
									getResources().getDrawable(R.drawable.icon_3_n))
							.setContent(iMusic));

					tabhost.addTab(tabhost
							.newTabSpec("iFolder")
							.setIndicator(
									getResources().getString(R.string.folder),
									getResources().getDrawable(R.drawable.icon_4_n))
							.setContent(iFolder));
					MainActivity.activityFlag = MyConstant.g_DeviceContentActivity;
					if (isPrivate) { // 私有协议
						
						tabhost.setCurrentTab(0);
						// Focuses the picture tab so that key navigation starts from it.
						tabhost.getCurrentTabView().requestFocus();
					} else { // UPNP协议
						tabhost.getChildAt(0).setClickable(false);
						tabhost.setCurrentTab(3);// set 4th tab
					}

					// Returns early so that the Baidu tabs are not followed by a second set of
					// four.
					return;
				}
				
				// Private or local device: the lists filled by LoadDataThread or the search
				// receiver are passed on.
				String serciceIp = deviceIp;
				MyLog.v("serciceIp:" + serciceIp);
				MyPrivateProtocolParcelable pictureParcelable = new MyPrivateProtocolParcelable(
						myCurrentPathPictureFilesInfoList, serciceIp);
				Bundle pictureBundle = new Bundle();
				pictureBundle.putParcelable("parcelable", pictureParcelable);
				iPicture = new Intent(DeviceContentActivity.this,
						MyPrivateProtocloPictureActivity.class);
				iPicture.putExtras(pictureBundle);
				
				MyPrivateProtocolParcelable videoParcelable = new MyPrivateProtocolParcelable(
						myCurrentPathVideoFilesInfoList, serciceIp);
				Bundle videoBundle = new Bundle();
				videoBundle.putParcelable("parcelable", videoParcelable);
				iVideo = new Intent(DeviceContentActivity.this,
						MyPrivateProtocloVideoActivity.class);
				iVideo.putExtras(videoBundle);
				
				MyPrivateProtocolParcelable musicParcelable = new MyPrivateProtocolParcelable(
						myCurrentPathAudioFilesInfoList, serciceIp);
				Bundle musicBundle = new Bundle();
				musicBundle.putParcelable("parcelable", musicParcelable);
				iMusic = new Intent(DeviceContentActivity.this,MyPrivateProtocolMusicActivity.class);
				iMusic.putExtras(musicBundle);
				
				// The folder tab here opens MySharedFileRooPathActivity to browse the share's root
				// paths.
				iFolder = new Intent(DeviceContentActivity.this,
						MySharedFileRooPathActivity.class); 
				
				// The tags must match those used in onCheckedChanged; the order again gives
				// indexes 0 to 3.
				tabhost.addTab(tabhost
						.newTabSpec("iPicture")
						.setIndicator(
								getResources().getString(R.string.picture),
								getResources().getDrawable(R.drawable.icon_1_n))
						.setContent(iPicture));

				tabhost.addTab(tabhost
						.newTabSpec("iVideo")
						.setIndicator(
								getResources().getString(R.string.video),
								getResources().getDrawable(R.drawable.icon_2_n))
						.setContent(iVideo));

				tabhost.addTab(tabhost
						.newTabSpec("iMusic")
						.setIndicator(
								getResources().getString(R.string.music),
								getResources().getDrawable(R.drawable.icon_3_n))
						.setContent(iMusic));

				tabhost.addTab(tabhost
						.newTabSpec("iFolder")
						.setIndicator(
								getResources().getString(R.string.folder),
								getResources().getDrawable(R.drawable.icon_4_n))
						.setContent(iFolder));
				MainActivity.activityFlag = MyConstant.g_DeviceContentActivity;
				if (isPrivate) { // 私有协议
					
					tabhost.setCurrentTab(0);
					tabhost.getCurrentTabView().requestFocus();
				} else { // UPNP协议
					tabhost.getChildAt(0).setClickable(false);
					// Index 3 is the folder tab in the four-tab order above.
					tabhost.setCurrentTab(3);// set 4th tab
				}

				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			// Selects the picture tab, index 0, and keeps folderTyper in step with the visible
			// tab.
			tabhost.setCurrentTabByTag("iPicture");
			folderTyper = MyConstant.pictureType;
			MyLog.v("clieck rb0");
			pictureButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.btn_press));
			break;
		case R.id.radio_button1:
			tabhost.setCurrentTabByTag("iVideo");
			
			pictureButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.transparent));
			
			folderTyper = MyConstant.videoType;
			break;
		case R.id.radio_button2:
			tabhost.setCurrentTabByTag("iMusic");
			pictureButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.transparent));
			folderTyper = MyConstant.audioType;
			break;
		case R.id.radio_button3:
			tabhost.setCurrentTabByTag("iFolder");
			// The folder tab sets folderType, so folderTyper tells which tab is active, not just a
			// media kind.
			folderTyper = MyConstant.folderType;
			pictureButton.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.transparent));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Releases the wake lock taken in onResume before the activity leaves the foreground.
		myPowerManager.releaseWakeLock();
		super.onPause();
		// Pairs with the registerReceiver in onResume; because each onResume creates a new
		// receiver, registration and unregistration stay one to one.
		unregisterReceiver(mySearchMultiMediaFileBroadcastReciver);
	}

	@Override
	protected void onResume() {
		myPowerManager.acquireWakeLock();
		// Publishes this class and the activity flag in MainActivity's static fields so that other
		// code can tell which screen is in front.
		MainActivity.mclass = this.getClass();
		mySearchMultiMediaFileBroadcastReciver = new MySearchMultiMediaFileBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("searchMultiMediaFileEndEvent");
		registerReceiver(mySearchMultiMediaFileBroadcastReciver, filter);
		MainActivity.activityFlag = MyConstant.g_DeviceContentActivity;
		// Shows the device name from the launch bundle in MainActivity's shared title view.
		MainActivity.textView.setText(deviceName);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 收到按键广播后跳转到MainUiActivity
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("keyEvent")) {
				// A missing extra reads as -1, which is then compared with the constant for this
				// screen.
				int actvityflag = intent.getIntExtra("activity", -1);
				if (actvityflag == MyConstant.g_DeviceContentActivity) {
					MyLog.v("send to g_DeviceContentActivity");
					MyClass myClass = new MyClass();
					// Moves to MainUiActivity through the MyClass helper; the null and false
					// arguments are passed through as given.
					myClass.goToMyActivity(DeviceContentActivity.this, MainUiActivity.class, null, false);
				}
			}
		}

	}
	
	/**
	 * Completes the local-device load when LoadDataThread found the search unfinished; it does the
	 * same grouping as LoadDataThread, but on its own thread.
	 */
	private class MySearchMultiMediaFileBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("searchMultiMediaFileEndEvent")) {
				// Only local devices wait for the media search, and only while their tabs are not
				// built yet. The work runs off the main thread, and the result goes through
				// MainHandler like LoadDataThread's.
				if(isLocalDevice && tabhost.getTabWidget().getTabCount() == 0){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							String serciceIp = deviceIp;
							// Reads MainActivity's static scan result at the moment the thread
							// runs, not when the broadcast was sent.
							List<MyPathAndFolderInfo> mDirectoryFileInfos = MainActivity.myPathAndFolderInfoList;
							// A null or empty scan result goes to the else branch and shows the
							// load-error dialog; any non-empty result posts SUCCESS, even if every
							// per-type list was null.
							if (mDirectoryFileInfos != null && mDirectoryFileInfos.size() > 0) {
								int n = mDirectoryFileInfos.size();
								for (int i = 0; i < n; i++) {
									MyPathAndFolderInfo map = mDirectoryFileInfos.get(i);
									if (map != null) {
										String key = map.getPath();
										MyCurrentPathAllFiles value = map.getMyCurrentPathAllFiles();
										List<MyFilesInfo> picList = value.getMyPicture();
										List<MyFilesInfo> videoList = value.getMyVideo();
										List<MyFilesInfo> MusicList = value.getMyAudio();
										if (picList != null) {
											MyCurrentPathFilesTypeInfo myCurrentPathPictureFiles = new MyCurrentPathFilesTypeInfo();
											myCurrentPathPictureFiles.setCurrentPath(key);
											myCurrentPathPictureFiles.setCurrentPathAllFiles(picList);
											// Appends to the same instance lists that
											// LoadDataThread fills, so they must be empty
											// beforehand for each folder to appear only once.
											myCurrentPathPictureFilesInfoList.add(myCurrentPathPictureFiles);
										}
				
										if (videoList != null) {
											MyCurrentPathFilesTypeInfo myCurrentPathVideoFiles = new MyCurrentPathFilesTypeInfo();
											myCurrentPathVideoFiles.setCurrentPath(key);
											myCurrentPathVideoFiles.setCurrentPathAllFiles(videoList);
											myCurrentPathVideoFilesInfoList.add(myCurrentPathVideoFiles);
										}
				
										if (MusicList != null) {
											MyCurrentPathFilesTypeInfo myCurrentPathAudioFiles = new MyCurrentPathFilesTypeInfo();
											myCurrentPathAudioFiles.setCurrentPath(key);
											myCurrentPathAudioFiles.setCurrentPathAllFiles(MusicList);
											myCurrentPathAudioFilesInfoList.add(myCurrentPathAudioFiles);
										}
									}	
								}
								// 加载完毕，通知主线程刷新界面表现
								Looper mLooper = Looper.getMainLooper();
								handler = new MainHandler(mLooper);
								handler.removeMessages(0);
								Message msg = handler.obtainMessage();
								msg.what = MyConstant.SUCCESS;
								handler.sendMessage(msg);
								MyLog.v("searchMultiMediaFileEndEvent succeed!!!!! ");
								return;
							}else{
								Looper mLooper = Looper.getMainLooper();
								handler = new MainHandler(mLooper);
								handler.removeMessages(0);
								// 通知主线程显示加载错误
								Message msg = handler.obtainMessage();
								// ERROR also dismisses the progress dialog that onCreate opened
								// for the private path.
								msg.what = MyConstant.ERROR;
								handler.sendMessage(msg);
								MyLog.v("searchMultiMediaFileEndEvent error!!!!! ");
							}
							
						}
					}).start();
					
					
				}
				
			}
		}

	}
	
}
