/*
 * Shows one device's shared media in a tab host whose tabs each host a separate activity for
 * pictures, videos, music or folders, switched by a radio group. onCreate copies the device's
 * settings from the launching intent's "bundle" extra into static fields. For a private device it
 * then shows a progress dialog and starts LoadDataThread; otherwise it adds only a folder tab. The
 * directory listing comes either from that worker thread or, for a local device, from MainActivity
 * when the "searchMultiMediaFileEndEvent" broadcast arrives; in both cases it is split per path
 * into picture, video and audio lists. A MainHandler bound to the main looper then receives
 * SUCCESS, which builds the four tabs from those lists, or ERROR, which shows a load-error alert.
 */
package com.ralsadex.familycloud.baidu;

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

import com.baidu.oauth.BaiduOAuth;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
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
 * The activity is also the radio group's listener, so checking a radio button switches the tab
 * host through onCheckedChanged.
 */
public class BaiduNetStorageActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Its wake lock is acquired in onResume and released in onPause; onCreate replaces this
     * instance with a new one before either runs.
     */
    MyPowerManager myPowerManager = new MyPowerManager(this);

    /**
     * These static fields are shared by every instance and are set from the launching bundle in
     * onCreate. LoadDataThread compares deviceType with MyConstant.BAIDU to choose the OAuth path.
     */
    public static String deviceType = "";
    public static boolean isPrivate = false;
    public static boolean isLocalDevice = false;
    public static String deviceIp = null;
    public static List<MyFilesInfo> myCurrentPathAllFiles = null;
    public static String httpAndPort;

    public static String path = null;
    public static String fileType = null;
    /**
     * Media type of the selected tab, updated in onCheckedChanged; it starts as the picture type
     * to match tab 0.
     */
    public static int folderTyper = MyConstant.pictureType;
    /**
     * LoadDataThread reads this to decide whether MainActivity's local search results can be used
     * yet; nothing in this class sets it.
     */
    public static boolean isSearchEnd = false;

    private RadioButton pictureButton = null;
    private RadioButton videoButton = null;
    private RadioButton musicButton = null;
    private RadioButton folderButton = null;

    private TabHost tabhost;
    private RadioGroup mainTab;
    private Bundle bd = null;
    private String deviceName = null;
    private String deviceUPNP = null;

    /**
     * Content intents for the tabs. The picture, video and music intents are built only in
     * MainHandler on SUCCESS; iFolder is also built in the non-private branch of onCreate.
     */
    private Intent iPicture;
    private Intent iVideo;
    private Intent iMusic;
    private Intent iFolder;

    /**
     * A worker thread replaces this with a new main-looper MainHandler each time it posts a
     * result, so result handling runs on the UI thread.
     */
    private Handler handler;

    /**
     * Per-type lists of path-plus-files entries. Worker threads fill them, and MainHandler wraps
     * them into the tab intents on SUCCESS. Entries are only ever appended; nothing in this class
     * clears them.
     */
    private List<MyCurrentPathFilesTypeInfo> myCurrentPathPictureFilesInfoList = new ArrayList<MyCurrentPathFilesTypeInfo>();
    private List<MyCurrentPathFilesTypeInfo> myCurrentPathAudioFilesInfoList = new ArrayList<MyCurrentPathFilesTypeInfo>();
    private List<MyCurrentPathFilesTypeInfo> myCurrentPathVideoFilesInfoList = new ArrayList<MyCurrentPathFilesTypeInfo>();

    int poision = -1;
    private MyBroadcastReciver myBroadcastReciver = null;
    private ProgressDialog progressDialog = null;
    /**
     * Registered in onResume and unregistered in onPause, so the search-end broadcast is handled
     * only while the activity is in the foreground.
     */
    private MySearchMultiMediaFileBroadcastReciver mySearchMultiMediaFileBroadcastReciver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.devicecontent);
        MyLog.v("DeviceContentActivity");

        myPowerManager = new MyPowerManager(this);

        Intent it = getIntent();
        if (it != null) {
            // All device settings come from the nested "bundle" extra. Without it, the static
            // fields keep whatever values they last held, because they are shared across
            // instances.
            bd = it.getBundleExtra("bundle");
            if (bd != null) {
                isPrivate = bd.getBoolean("isPrivate");
                deviceName = bd.getString("deviceName");
                deviceIp = bd.getString("deviceIP");
                deviceUPNP = bd.getString("deviceUPNP");
                isLocalDevice = bd.getBoolean("isLocalDevice");
                deviceType = bd.getString("deviceType");
            }
            MyLog.v("");
        }

        mainTab = (RadioGroup) findViewById(R.id.main_tab);
        mainTab.setOnCheckedChangeListener(this);
        tabhost = getTabHost();

        pictureButton = (RadioButton) findViewById(R.id.radio_button0);
        videoButton = (RadioButton) findViewById(R.id.radio_button1);
        musicButton = (RadioButton) findViewById(R.id.radio_button2);
        folderButton = (RadioButton) findViewById(R.id.radio_button3);

        it.getStringExtra("deviceName");
        // A private device gets its tabs later, from MainHandler, once LoadDataThread reports. The
        // progress dialog stays up until that message dismisses it.
        if (isPrivate) {
            progressDialog = new ProgressDialog(BaiduNetStorageActivity.this);
            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            LoadDataThread loadDataThread = new LoadDataThread();
            loadDataThread.start();
        } else {
            // A non-private device shows only the DLNA folder tab. The three media buttons are
            // disabled and not clickable, and the folder button is drawn as pressed.
            iFolder = new Intent(this, MyFolderDLNAActivity.class); // folder
            pictureButton.setEnabled(false);
            pictureButton.setClickable(false);
            videoButton.setEnabled(false);
            videoButton.setClickable(false);
            musicButton.setEnabled(false);
            musicButton.setClickable(false);
            pictureButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
            folderButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press));
            tabhost.addTab(tabhost
                    .newTabSpec("iFolder")
                    .setIndicator(getResources().getString(R.string.folder),
                            getResources().getDrawable(R.drawable.icon_4_n))
                    .setContent(iFolder));

            MainActivity.activityFlag = MyConstant.g_DeviceContentActivity;
            if (isPrivate) {
                tabhost.setCurrentTab(0);
            } else {
                tabhost.getChildAt(0).setClickable(false);
                tabhost.setCurrentTab(3);
            }
        }

        // This receiver is registered in onCreate rather than in onResume, so onPause does not
        // remove it.
        myBroadcastReciver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("keyEvent");
        registerReceiver(myBroadcastReciver, intentFilter);

        httpAndPort = "http://" + deviceIp + ":" + MyConstant.httpServicePort;

    }

    /**
     * Each case selects a tab by the tag it was added under, so the tags here must match those
     * passed to newTabSpec. Only pictureButton has its background toggled.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tags are the ones used when tabs are added: all four in MainHandler's SUCCESS
        // branch, and only "iFolder" in the non-private branch of onCreate.
        switch (checkedId) {
            case R.id.radio_button0:
                tabhost.setCurrentTabByTag("iPicture");
                folderTyper = MyConstant.pictureType;
                MyLog.v("clieck rb0");
                pictureButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press));
                break;
            case R.id.radio_button1:
                tabhost.setCurrentTabByTag("iVideo");
                pictureButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                folderTyper = MyConstant.videoType;
                break;
            case R.id.radio_button2:
                tabhost.setCurrentTabByTag("iMusic");
                pictureButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                folderTyper = MyConstant.audioType;
                break;
            case R.id.radio_button3:
                tabhost.setCurrentTabByTag("iFolder");
                folderTyper = MyConstant.folderType;
                pictureButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Releases the wake lock taken in onResume, before calling the superclass.
        myPowerManager.releaseWakeLock();
        super.onPause();
        // Pairs with the registration in onResume. A fresh receiver is created on each resume, so
        // the one removed here is the one most recently registered.
        unregisterReceiver(mySearchMultiMediaFileBroadcastReciver);
    }

    @Override
    protected void onResume() {
        myPowerManager.acquireWakeLock();
        // On every resume, this screen records itself in MainActivity's static state. The keyEvent
        // receiver compares the broadcast's "activity" extra against the same
        // g_DeviceContentActivity value.
        MainActivity.mclass = getClass();
        mySearchMultiMediaFileBroadcastReciver = new MySearchMultiMediaFileBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("searchMultiMediaFileEndEvent");
        registerReceiver(mySearchMultiMediaFileBroadcastReciver, intentFilter);
        MainActivity.activityFlag = MyConstant.g_DeviceContentActivity;
        // MainActivity.textView shows the device name, which is null if the bundle lacked it.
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
     * Started only from onCreate's private branch. It fetches and groups the directory listing off
     * the UI thread and reports the outcome through a MainHandler.
     */
    private class LoadDataThread extends Thread implements Runnable {
        public void run() {
            MySharedFilesInfo mySharedFilesInfo = new MySharedFilesInfo(BaiduNetStorageActivity.this);
            String serciceIp = deviceIp;
            MyLog.v("serciceIp:" + serciceIp);

            List<MyPathAndFolderInfo> mDirectoryFileInfos = null;
            // isLocalDevice is checked first, so a local device never reaches the fetch below,
            // even when isPrivate is set. MainActivity's list is used only once isSearchEnd is
            // true; otherwise mDirectoryFileInfos stays null and the thread returns at the empty
            // check, leaving the search-end broadcast to supply the data.
            if (isLocalDevice) {
                if (isSearchEnd) {
                    mDirectoryFileInfos = MainActivity.myPathAndFolderInfoList;
                }
                MyLog.v("======>>LocalDevice!!");
            } else if (isPrivate) {
                MyLog.v("======>> Private!!");
                // When this Baidu condition holds, the thread only constructs a BaiduOAuth object.
                // mDirectoryFileInfos remains null, so the thread returns below without posting
                // any message.
                if (MyConstant.isNewVersion && deviceType.equals(MyConstant.BAIDU) && MyConstant.isOpenBaidu) {
                    new BaiduOAuth();
                } else {
                    mDirectoryFileInfos = mySharedFilesInfo.getSharedFilesInfo(serciceIp);
                    // A null or empty listing from the device is reported as ERROR at once. The
                    // handler then dismisses the progress dialog and shows the load-error alert.
                    if (mDirectoryFileInfos == null || mDirectoryFileInfos.size() <= 0) {
                        Looper mainLooper = Looper.getMainLooper();
                        handler = new MainHandler(mainLooper);
                        handler.removeMessages(0);
                        Message msg = handler.obtainMessage();
                        msg.what = MyConstant.ERROR;
                        handler.sendMessage(msg);
                        return;
                    }
                }
            }

            // The no-data cases from the local and Baidu paths end here without sending a message,
            // so this thread does not dismiss the progress dialog.
            if (mDirectoryFileInfos == null || mDirectoryFileInfos.size() <= 0) {
                return;
            }
            int n = mDirectoryFileInfos.size();
            // Each path entry is split into up to three per-type entries that share the same path.
            // A type whose list is null is skipped, while an empty but non-null list still adds an
            // entry. For example, entries /a (pictures and videos) and /b (audio only) give
            // picture [/a], video [/a] and audio [/b].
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

            // SUCCESS is sent only after all three lists are filled, so the main thread reads
            // complete lists when it builds the tab intents.
            Looper mainLooper = Looper.getMainLooper();
            handler = new MainHandler(mainLooper);
            handler.removeMessages(0);
            Message msg = handler.obtainMessage();
            msg.what = MyConstant.SUCCESS;
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the looper it is given, which is always the main looper here, so dialog and tab work
     * happens on the UI thread. Only ERROR and SUCCESS are handled; any other message code is
     * ignored.
     */
    private class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MyConstant.ERROR:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaiduNetStorageActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(R.string.loaderror);
                    // The OK button only closes the alert. On this path the activity stays open
                    // with no tabs added.
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    builder.create().show();
                    break;
                case MyConstant.SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String serciceIp = deviceIp;
                    MyLog.v("serciceIp:" + serciceIp);

                    // Each media tab receives its list and the device IP wrapped in one parcelable
                    // under the "parcelable" extra key. The folder intent built below carries no
                    // extras.
                    MyPrivateProtocolParcelable pictureParcelable = new MyPrivateProtocolParcelable(myCurrentPathPictureFilesInfoList,
                            serciceIp);
                    Bundle pictureBundle = new Bundle();
                    pictureBundle.putParcelable("parcelable", pictureParcelable);
                    iPicture = new Intent(BaiduNetStorageActivity.this, MyPrivateProtocloPictureActivity.class);
                    iPicture.putExtras(pictureBundle);

                    MyPrivateProtocolParcelable videoParcelable = new MyPrivateProtocolParcelable(
                            myCurrentPathVideoFilesInfoList, serciceIp);
                    Bundle videoBundle = new Bundle();
                    videoBundle.putParcelable("parcelable", videoParcelable);
                    iVideo = new Intent(BaiduNetStorageActivity.this, MyPrivateProtocloVideoActivity.class);
                    iVideo.putExtras(videoBundle);

                    MyPrivateProtocolParcelable musicParcelable = new MyPrivateProtocolParcelable(myCurrentPathAudioFilesInfoList,
                            serciceIp);
                    Bundle musicBundle = new Bundle();
                    musicBundle.putParcelable("parcelable", musicParcelable);
                    iMusic = new Intent(BaiduNetStorageActivity.this, MyPrivateProtocolMusicActivity.class);
                    iMusic.putExtras(musicBundle);

                    iFolder = new Intent(BaiduNetStorageActivity.this, MySharedFileRooPathActivity.class); // folder

                    // Tabs are added in the order picture, video, music, folder, giving indexes 0
                    // to 3. Their tags must match the ones used in onCheckedChanged.
                    tabhost.addTab(tabhost
                            .newTabSpec("iPicture")
                            .setIndicator(getResources().getString(R.string.picture),
                                    getResources().getDrawable(R.drawable.icon_1_n))
                            .setContent(iPicture));
                    tabhost.addTab(tabhost
                            .newTabSpec("iVideo")
                            .setIndicator(getResources().getString(R.string.video),
                                    getResources().getDrawable(R.drawable.icon_2_n))
                            .setContent(iVideo));
                    tabhost.addTab(tabhost
                            .newTabSpec("iMusic")
                            .setIndicator(getResources().getString(R.string.music),
                                    getResources().getDrawable(R.drawable.icon_3_n))
                            .setContent(iMusic));

                    tabhost.addTab(tabhost
                            .newTabSpec("iFolder")
                            .setIndicator(getResources().getString(R.string.folder),
                                    getResources().getDrawable(R.drawable.icon_4_n))
                            .setContent(iFolder));

                    MainActivity.activityFlag = MyConstant.g_DeviceContentActivity;
                    // A private device opens on the picture tab and gives its indicator focus; the
                    // else branch selects index 3, the folder tab.
                    if (isPrivate) {
                        tabhost.setCurrentTab(0);
                        tabhost.getCurrentTabView().requestFocus();
                    } else {
                        tabhost.getChildAt(0).setClickable(false);
                        tabhost.setCurrentTab(3);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private class MySearchMultiMediaFileBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only for local devices. The data comes from
            // MainActivity.myPathAndFolderInfoList rather than a fetch, and is grouped on a new
            // thread so the receiver returns quickly.
            if (intent.getAction().equals("searchMultiMediaFileEndEvent")) {

                if (isLocalDevice) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            String serciceIp = deviceIp;
                            List<MyPathAndFolderInfo> mDirectoryFileInfos = MainActivity.myPathAndFolderInfoList;
                            // An empty or null search result is reported as ERROR, which appears
                            // as the load-error alert.
                            if (mDirectoryFileInfos == null || mDirectoryFileInfos.size() <= 0) {
                                Looper mainLooper = Looper.getMainLooper();
                                handler = new MainHandler(mainLooper);
                                handler.removeMessages(0);
                                Message msg = handler.obtainMessage();
                                msg.what = MyConstant.ERROR;
                                handler.sendMessage(msg);
                                MyLog.v("searchMultiMediaFileEndEvent error!!!!! ");
                                return;
                            }

                            int n = mDirectoryFileInfos.size();
                            // Same per-path split as in LoadDataThread, appended to the same three
                            // lists before SUCCESS is posted.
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

                            Looper mainLooper = Looper.getMainLooper();
                            handler = new MainHandler(mainLooper);
                            handler.removeMessages(0);
                            Message msg = handler.obtainMessage();
                            msg.what = MyConstant.SUCCESS;
                            handler.sendMessage(msg);

                            MyLog.v("searchMultiMediaFileEndEvent succeed!!!!! ");
                            return;

                        }
                    });
                    thread.start();

                }
            }
        }

    }

    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Navigation happens only for keyEvent broadcasts whose "activity" extra equals
            // g_DeviceContentActivity; a missing extra reads as -1.
            if (intent.getAction().equals("keyEvent")) {
                if (intent.getIntExtra("activity", -1) == MyConstant.g_DeviceContentActivity) {
                    MyLog.v("send to g_DeviceContentActivity");
                    MyClass myClass = new MyClass();
                    // Opens MainUiActivity, passing null and false as the last two arguments.
                    myClass.goToMyActivity(BaiduNetStorageActivity.this, MainUiActivity.class, null, false);
                }
            }
        }

    }

}
