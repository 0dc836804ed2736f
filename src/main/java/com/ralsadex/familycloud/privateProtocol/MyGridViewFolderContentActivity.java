/*
 * Shows the pictures of the folder open in DeviceContentActivity as a thumbnail grid, and lets the
 * user pick items in a selection mode, then share, delete or download them. The file list and the
 * folder path are static fields of DeviceContentActivity. The adapter reads that list, and the
 * parallel hookFlag array records which positions are picked, so the two must stay the same
 * length. A long press, or the menu key delivered as a "keyEvent" broadcast, opens and closes
 * selection mode, and onResume resets it. Sharing goes to a local viewer, a private socket device
 * or a remote renderer; the renderer play call and file deletion run on worker threads and report
 * back through mHandler, while downloads go through a bound MyDownloadService.
 */
package com.ralsadex.familycloud.privateProtocol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsadex.familycloud.DeleteFile;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.common.MySharedDeviceAdapter;
import com.ralsadex.familycloud.common.MyURLCode;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.download.DBHelper;
import com.ralsadex.familycloud.local.picture.ShowPictureActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.send.picture.SendPictureActivity;
import com.ralsadex.familycloud.sharedFilesInfo.MyFilesInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs inside a parent activity: dialogs, most toasts, the download service binding and the
 * MediaStore delete all go through getParent(), so it needs a parent activity to work.
 */
public class MyGridViewFolderContentActivity extends Activity {

    private GridView myGridViewFolderContent = null;
    private MyGridViewFolderContentAdapter myGridViewFolderContentAdapter = null;
    private URL url = null;
    private MyBroadcastReciver myBroadcastReciver = null;

    /**
     * One flag per entry of DeviceContentActivity.myCurrentPathAllFiles, matched by index; true
     * means the item is picked. It is rebuilt at the list's size in onResume and after a delete,
     * and the share, delete and download loops all walk it to find the picked files.
     */
    private boolean[] hookFlag;
    private RelativeLayout selectTitle = null;
    private LinearLayout bottomMenu = null;
    private ImageView shared = null;
    private ImageView delete = null;
    /**
     * True while selection mode is on. The adapter then draws the select frame and the per-item
     * hook, and an item tap toggles a flag instead of opening the picture.
     */
    private boolean isShowMenu = false;
    /**
     * True while the select-all mark in the title is shown; the title tap uses it to choose
     * between selecting and clearing everything.
     */
    private boolean isShowHook = false;
    private ImageView hook = null;
    private boolean isClickShard = false;
    private int scrollState = 0; // 滑屏状态
    private MySharedDeviceAdapter mySharedDeviceAdapter;
    private ListView sharedDeviceListView = null;
    /**
     * Number of picked items as kept by the select-all tap and the item taps; the item tap
     * compares it with the list size to decide whether to show the select-all mark. It is static,
     * so one value is shared by every instance of this class.
     */
    private static int checkedCount = 0;
    private Context mContext = this;
    private MyDownload mydownload;
    /**
     * True until a download object has been created. The download tap then builds a MyDownload,
     * and later taps reuse that object. It is set back to true when the service reports busy or no
     * object exists, so the next tap starts over.
     */
    private boolean isFirstDownload = true;
    /**
     * Set once the service connection arrives; onCreate reads it before binding.
     */
    private boolean avtivity_binded = false;
    private ProgressDialog progressDialog = null;
    private ProgressDialog deleteProgressDialog = null;
    /**
     * Holds the encoded URLs picked for a remote-controller share, from the device choice until
     * SENDSUCCESS hands them to SendPictureActivity.
     */
    private ArrayList<String> listurl=null;
    /**
     * Message codes for mHandler: the end of a delete, and a failed or successful play on a
     * renderer.
     */
    private static final int FINISHDELETE = 1;
    private static final int SENDFAILURE = 2;
    private static final int SENDSUCCESS = 3;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until the bind
     * completes; the download tap checks it before use.
     */
    private MyDownloadService.DownloadBinder binder;
    private DBHelper helper;
    private MyPowerManager myPowerManager = null;
    /**
     * Display settings shared by every thumbnail request: the same placeholder drawable stands for
     * loading, an empty URI and a failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions options = null;
    private ImageLoader image_load = null;

    /**
     * Sets up the image loader and the service binding, finds the views, and wires the select-all,
     * share, delete/download, long-press, scroll and item-tap listeners. The grid's adapter and
     * hookFlag are only created in onResume, which runs after onCreate and before any of these
     * listeners can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        image_load = ImageLoader.getInstance();
         options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.filepicture)
                .showImageForEmptyUri(R.drawable.filepicture)
                .showImageOnFail(R.drawable.filepicture).cacheInMemory()
                .cacheOnDisc().build();

        listurl=new ArrayList<String>();
        // The download service is bound through the parent activity, and onDestroy unbinds through
        // the same parent. The binder only becomes usable in gridView_conn.onServiceConnected,
        // which runs later on the main thread.
        if (!avtivity_binded){
            Intent service_intent=new Intent(this,MyDownloadService.class);
            getParent().bindService(service_intent, gridView_conn, Context.BIND_AUTO_CREATE);
        }
        helper = new DBHelper(mContext);
        myPowerManager = new MyPowerManager(this);
        // Starts in the touch-scroll state until the first onScrollStateChanged call replaces it.
        scrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        setContentView(R.layout.gridview_folder_content);
        MyLog.v("MyGridViewFolderContentActivity onCreate");
        myGridViewFolderContent = (GridView) this
                .findViewById(R.id.gridViewfolderContentId);
        selectTitle = (RelativeLayout) this.findViewById(R.id.selecttitle);
        bottomMenu = (LinearLayout) this.findViewById(R.id.bottomMenu);
        hook = (ImageView) this.findViewById(R.id.hook);
        sharedDeviceListView = (ListView) this
                .findViewById(R.id.sharedDeviceId);

        selectTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyLog.v("select click");

                // Select all sets every flag and makes checkedCount equal the list size. A second
                // tap clears them all and sets it back to 0.
                if (!isShowHook) {
                    // 选择所有
                    hook.setVisibility(View.VISIBLE);
                    isShowHook = true;
                    for (int i = 0; i < hookFlag.length; i++) {
                        hookFlag[i] = true;
                    }

                    checkedCount = hookFlag.length;
                    myGridViewFolderContentAdapter.notifyDataSetChanged();
                } else {
                    // 取消选择
                    hook.setVisibility(View.GONE);
                    isShowHook = false;
                    for (int i = 0; i < hookFlag.length; i++) {
                        hookFlag[i] = false;
                    }
                    checkedCount = 0;
                    myGridViewFolderContentAdapter.notifyDataSetChanged();

                }
            }
        });

        shared = (ImageView) this.findViewById(R.id.shared);
        // Checks that something is picked, then lists the known renderer devices in a dialog. The
        // chosen device decides whether the pictures open locally, go over the private socket
        // protocol, or are played through the remote controller.
        shared.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyLog.v("click shared");
                // Counts picked items afresh from hookFlag instead of reading checkedCount; zero
                // picks shows a toast and stops.
                int selectedCount = 0;
                for (int i = 0; i < hookFlag.length; i++) {
                    if (hookFlag[i]) {
                        selectedCount++;
                    }
                }
                if (selectedCount == 0) {
                    Toast.makeText(getParent(), getString(R.string.sharedError),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // When MainUiActivity.rendererDeviceInfoList has no entry, the dialog is
                    // skipped and a no-device toast is shown.
                    if ((MainUiActivity.rendererDeviceInfoList != null)
                            && (MainUiActivity.rendererDeviceInfoList.size() != 0)) {
                        mySharedDeviceAdapter = new MySharedDeviceAdapter(
                                MyGridViewFolderContentActivity.this,
                                MainUiActivity.rendererDeviceInfoList);

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getParent());
                        builder.setTitle(getString(R.string.playersetup));
                        // which is the row index of the chosen device in the adapter. It is used
                        // directly as an index into rendererDeviceInfoList, the same list the
                        // adapter was built from, so the rows keep that list's order.
                        builder.setAdapter(mySharedDeviceAdapter,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        sharedDeviceListView
                                                .setVisibility(View.INVISIBLE);
                                        String s = null;
                                        ArrayList<String> liststr = new ArrayList<String>();
                                        // Each picked item becomes DeviceContentActivity.path plus
                                        // its file name, passed through MyURLCode.getEnCode. The
                                        // list keeps grid order, so for picks at positions 2 and
                                        // 5, liststr holds their two encoded URLs in that order.
                                        for (int i = 0; i < hookFlag.length; i++) {
                                            if (hookFlag[i]) {
                                                s = DeviceContentActivity.path
                                                        + DeviceContentActivity.myCurrentPathAllFiles
                                                                .get(i)
                                                                .getFileName();
                                                Log.v("22222222222", " s=" + s);
                                                liststr.add(MyURLCode
                                                        .getEnCode(s));
                                                Log.v("22222222222",
                                                        "MyURLCode s="
                                                                + MyURLCode
                                                                        .getEnCode(s));
                                            }
                                        }
                                        // s becomes the first picked URL, which the single-picture
                                        // socket send uses.
                                        if (liststr.size() > 0) {
                                            s = liststr.get(0);
                                        }
                                        Log.v("6",
                                                "name="
                                                        + MainUiActivity.rendererDeviceInfoList
                                                                .get(which)
                                                                .getDeviceName()
                                                        + "        ip"
                                                        + MainUiActivity.rendererDeviceInfoList
                                                                .get(which)
                                                                .getDeviceIp());
                                        // A device whose name contains the localized local text is
                                        // treated as this phone, and the picked URLs open in
                                        // ShowPictureActivity.
                                        if (MainUiActivity.rendererDeviceInfoList
                                                .get(which).getDeviceName()
                                                .indexOf(getString(R.string.local)) > -1) {
                                            // 分享到本地播放器
                                            if (liststr.size() > 0) {
                                                // The viewer is started with the action string
                                                // "image", position 0 and the picked URLs under
                                                // urilist, the same extras the grid tap uses with
                                                // its own position.
                                                Intent imageIntent = new Intent(
                                                        "image");
                                                imageIntent.putExtra(
                                                        "position", 0);
                                                imageIntent
                                                        .putStringArrayListExtra(
                                                                "urilist",
                                                                liststr);
                                                imageIntent
                                                        .setClass(
                                                                MyGridViewFolderContentActivity.this,
                                                                ShowPictureActivity.class);
                                                startActivity(imageIntent);
                                            }
                                        } else {
                                            // 私有设备播放
                                            if (MainUiActivity.rendererDeviceInfoList
                                                    .get(which)
                                                    .getIsPrivateDevice()) {
                                                // Private devices first get a socket connection to
                                                // their IP. The send only runs if that connect
                                                // returns true, and isconnect then carries the send
                                                // result as well.
                                                String ip = MainUiActivity.rendererDeviceInfoList
                                                        .get(which)
                                                        .getDeviceIp();
                                                // 向下建立socket链接
                                                boolean isconnect = MainUiActivity.m_api
                                                        .NewNetSocket(ip);
                                                if (isconnect) {
                                                    // One pick sends just that picture; two or more send
                                                    // the whole list starting at index 0.
                                                    if (liststr.size() == 1) {
                                                        // 向下单张图片
                                                        isconnect = MainUiActivity.m_api
                                                                .sendimage(s);
                                                    } else {
                                                        // 向下传输图片列表
                                                        isconnect = MainUiActivity.m_api
                                                                .sendimagelist(
                                                                        0,
                                                                        liststr);
                                                    }

                                                }
                                                // On success SendPictureActivity opens with the
                                                // list, position 0 and net_type private; a false
                                                // connect or send shows the send-failed toast
                                                // instead.
                                                if (isconnect) {
                                                    if (liststr.size() > 0) {
                                                        Intent intent = new Intent();
                                                        intent.setClass(
                                                                MyGridViewFolderContentActivity.this,
                                                                SendPictureActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(
                                                                "media_type",
                                                                "image");
                                                        bundle.putString(
                                                                "net_type",
                                                                "private");
                                                        bundle.putInt(
                                                                "position", 0);
                                                        bundle.putStringArrayList(
                                                                "list",
                                                                liststr);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(
                                                                mContext,
                                                                getString(R.string.upLoadError),
                                                                200).show();
                                                    }

                                                } else {
                                                    Toast.makeText(
                                                            mContext,
                                                            getString(R.string.send_not_ok),
                                                            200).show();

                                                }
                                            }

                                            else
                                            {
                                                // Other devices go through the remote controller.
                                                // The picked URLs are copied into listurl here
                                                // because the SENDSUCCESS handler reads them later
                                                // from this field.
                                                listurl.clear();
                                                listurl.addAll(liststr);

                                                // Without a remote controller the click ends here;
                                                // listurl has already been replaced by then.
                                                if (MainActivity.remoteController == null) {
                                                    return;
                                                }
                                                // The device's UPnP identifier addresses the stop
                                                // and play calls on the worker thread; it is final
                                                // so the Runnable can capture it.
                                                final String uuid = MainUiActivity.rendererDeviceInfoList
                                                        .get(which)
                                                        .getDeviceUPNP();
                                                // 没有任何选择项时视为未选择
                                                boolean noneSelected = hookFlag.length == 0;
                                                // Finds the first picked item and builds its URL;
                                                // only that one picture is played. noneSelected ends
                                                // true when the array is empty or the loop reaches
                                                // the last index without a pick. For example, flags
                                                // [false,false] set it at i=1, while [false,true]
                                                // breaks at i=1 with url set.
                                                for (int i = 0; i < hookFlag.length; i++) {
                                                    if (hookFlag[i]) {
                                                        // 找到选择的第一张图片
                                                        s = DeviceContentActivity.path
                                                                + DeviceContentActivity.myCurrentPathAllFiles
                                                                        .get(i)
                                                                        .getFileName();

                                                        // A URL that cannot be built only logs the stack
                                                        // trace, and url then keeps the value the field held
                                                        // before.
                                                        try {
                                                            url = new URL(
                                                                    MyURLCode
                                                                            .getEnCode(s));
                                                        } catch (MalformedURLException e) {
                                                            e.printStackTrace();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        break;
                                                    } else {
                                                        if ((i + 1) == hookFlag.length) {
                                                            noneSelected = true;
                                                        }
                                                    }
                                                }
                                                if (noneSelected) {
                                                    MyLog.v("no select!!!");
                                                } else {
                                                    // The field is copied into a final local, so the
                                                    // worker thread plays the URL chosen now even if the
                                                    // field changes later.
                                                    final URL url2 = url;
                                                    MyLog.v("@@@@@@@@@@paly url:"
                                                            + String.valueOf(url2));
                                                    // 显示进度框
                                                    progressDialog = new ProgressDialog(
                                                            getParent());
                                                    progressDialog.setTitle("");
                                                    progressDialog
                                                            .setMessage(getString(R.string.loading));
                                                    progressDialog.show();

                                                    // The stop and play calls run off the main thread
                                                    // behind a progress dialog. The result comes back
                                                    // only as a message to mHandler, which dismisses the
                                                    // dialog on the main thread.
                                                    new Thread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            Looper.prepare();
                                                            Log.i("zhaoqing", "start to stop uuid");

                                                            // Stops whatever the renderer is playing before the
                                                            // new play request is sent.
                                                            MainActivity.remoteController.stop(uuid);// stop 前一个播放
                                                            Log.i("zhaoqing", "start to play");

                                                            // Asks the renderer to play the single picked URL as
                                                            // an image item, while listurl carries the full pick
                                                            // list to the next screen.
                                                            int successflag = MainActivity.remoteController.play(uuid,
                                                                    url2, "object.item.imageItem");// 控制设备播放图片
                                                            // uuid,url,DIDL-LITE类型
                                                            Log.i("zhaoqing", "%%%%%%%%%%%%%start to play");

                                                            // The code treats 0 from play as success: any other
                                                            // value sends SENDFAILURE, and 0 sends SENDSUCCESS
                                                            // with the device uuid and the media type the
                                                            // handler checks.
                                                            if (successflag != 0) {
                                                                Message msg = new Message();
                                                                msg.what = SENDFAILURE;
                                                                mHandler.sendMessage(msg);
                                                            } else {

                                                                Message msg = new Message();
                                                                msg.what = SENDSUCCESS;
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("shareuuid", uuid);
                                                                bundle.putString("media_type", "image");
                                                                msg.setData(bundle);
                                                                mHandler.sendMessage(msg);
                                                            }
                                                            Looper.myLooper().quit();
                                                            Looper.loop();
                                                        }
                                                    }).start();

                                                }

                                            }

                                        }

                                    }
                                });
                        builder.create().show();
                    }

                    else {
                        Toast.makeText(getParent(),
                                getString(R.string.nofounddevice),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        // For a local device this button deletes. For any other device its icon becomes the
        // download image, and the same listener downloads.
        delete = (ImageView) this.findViewById(R.id.delete);
        if(!DeviceContentActivity.isLocalDevice)
            delete.setImageResource(R.drawable.download);
        // 下载或删除
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除
                if (DeviceContentActivity.isLocalDevice) {
                    // indexList records each picked position in ascending order, sList the full
                    // path as filePath/fileName, and thumbnailsList the thumbnail path, all at the
                    // same index. Only the first index slots of indexList are filled.
                    final int[] indexList = new int[hookFlag.length];
                    int index = 0;
                    final List<String> sList = new ArrayList<String>();
                    final List<String> thumbnailsList = new ArrayList<String>();
                    for (int i = 0; i < hookFlag.length; i++) {
                        if (hookFlag[i]) {
                            String path = DeviceContentActivity.myCurrentPathAllFiles
                                    .get(i).getFilePath()
                                    + "/"
                                    + DeviceContentActivity.myCurrentPathAllFiles
                                            .get(i).getFileName();
                            MyLog.v("detete:" + path);
                            sList.add(path);
                            String thumbnailspath = DeviceContentActivity.myCurrentPathAllFiles
                                    .get(i).getFileThumbnailsPath();
                            MyLog.v("detete:" + thumbnailspath);
                            thumbnailsList.add(thumbnailspath);
                            indexList[index] = i;
                            index++;
                        }
                    }
                    // If nothing is picked, the delete error toast is shown. Otherwise the user
                    // must confirm before anything is removed.
                    if (sList.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getParent());
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle(R.string.deleteWarn);
                        builder.setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                    }
                                });
                        // Confirming shows the deleting dialog and does the removal on a new
                        // thread; cancel does nothing.
                        builder.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        Log.i("zhaoqing",
                                                "000size="
                                                        + DeviceContentActivity.myCurrentPathAllFiles
                                                                .size());
                                        // The progress dialog stays up until the FINISHDELETE
                                        // message reaches mHandler.
                                        deleteProgressDialog = new ProgressDialog(
                                                getParent());
                                        deleteProgressDialog.setTitle("");
                                        deleteProgressDialog
                                                .setMessage(getString(R.string.deleting));
                                        deleteProgressDialog.show();
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Files are deleted first, then their thumbnails,
                                                // then the media database rows. The rows, the list
                                                // and hookFlag change on the UI thread the grid reads on.
                                                DeleteFile deleteFile = new DeleteFile();
                                                // Deletes through DeleteFile on the worker thread;
                                                // the thumbnail files go in a second call with their
                                                // own list.
                                                deleteFile.deleteFile(sList);
                                                deleteFile
                                                        .deleteFile(thumbnailsList);
                                                runOnUiThread(new Runnable() { public void run() {
                                                // Removes picked entries from myCurrentPathAllFiles
                                                // one by one. Each removal shifts later items down
                                                // by one, so before the next step that item's saved
                                                // index is lowered by the number removed so far.
                                                for (int j = 0; j < sList
                                                        .size(); j++) {
                                                    Log.i("zhaoqing", "path="
                                                            + sList.get(j));
                                                    String where = "_data=?";
                                                    // Drops the gallery's MediaStore row whose _data
                                                    // column equals the deleted path. deletedRows is the number
                                                    // of rows removed and is only logged.
                                                    int deletedRows = getParent()
                                                            .getContentResolver()
                                                            .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                    where, new String[] { sList.get(j) });
                                                    Log.i("zhaoqing", "delete flag="+deletedRows);
                                                    Log.i("zhaoqing",
                                                            "indexList[" + j
                                                                    + "]"
                                                                    + indexList[j]);
                                                    DeviceContentActivity.myCurrentPathAllFiles
                                                            .remove(indexList[j]);
                                                    // For example, with picks at 1, 3 and 5: j=0 removes
                                                    // 1 and turns 3 into 3-0-1=2; j=1 removes 2 (the old
                                                    // 3) and turns 5 into 5-1-1=3; j=2 removes 3 (the
                                                    // old 5). Each entry is adjusted once, from its
                                                    // original value, so subtracting j+1 gives the full
                                                    // shift.
                                                    if (j + 1 < sList.size()) {
                                                        indexList[j + 1] = indexList[j + 1]
                                                                - j - 1;
                                                    }
                                                }
                                                // The flags are recreated at the new list size, all
                                                // false, so hookFlag lines up with the shortened
                                                // list again.
                                                hookFlag = new boolean[DeviceContentActivity.myCurrentPathAllFiles
                                                        .size()];
                                                for (int hookIndex = 0; hookIndex < hookFlag.length; hookIndex++) {
                                                    hookFlag[hookIndex] = false;
                                                }
                                                // FINISHDELETE is posted, so the dialog dismissal
                                                // and the grid refresh run in mHandler after this
                                                // Runnable returns.
                                                Message msg = new Message();
                                                msg.what = FINISHDELETE;
                                                mHandler.sendMessage(msg);
                                                }});
                                            }
                                        }).start();

                                    }
                                });
                        builder.create().show();
                    } else {
                        Toast.makeText(
                                getParent(),
                                getString(R.string.deleteError),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 下载
                	Log.v("6",
                            "DeviceContentActivity.deviceIp="
                                    + DeviceContentActivity.deviceIp);
            		ArrayList<String> liststr=new ArrayList<String>();
            		for(int i=0;i<hookFlag.length;i++)
            		{
            			if(hookFlag[i])
            			{
            				String s = DeviceContentActivity.path
                                    + DeviceContentActivity.myCurrentPathAllFiles
                                            .get(i)
                                            .getFileName();
                            liststr.add(MyURLCode
                                    .getEnCode(s));
            			}
            		}
                	if(liststr.size()>0){
                    String s = liststr.get(0);
                	}
                    // Only exactly one pick is accepted for download. downloadnumber counts picks,
                    // and downloadpath keeps the path of the last picked item, which is the only
                    // one when the count is 1.
                    int downloadnumber = 0;
                    String downloadpath = "";
                    for (int i = 0; i < hookFlag.length; i++) {
                        if (hookFlag[i]) {
                            downloadpath = DeviceContentActivity.path
                                    + DeviceContentActivity.myCurrentPathAllFiles
                                            .get(i).getFileName();
                            downloadnumber++;
                        }
                    }
                    Log.v("downloadpath___1", downloadpath);
                    // Zero picks asks the user to choose a file; more than one shows the
                    // multi-download toast at the end of this chain.
                    if(downloadnumber==0)
                    {
                    	Toast.makeText(
            					getApplicationContext(),
            					getString(R.string.choosefile),
            					Toast.LENGTH_SHORT).show();
                    }
                    else if(downloadnumber==1)
                    {	
                        Log.v("downloadpath", downloadpath);
                        // binder is null until the service connection arrives: nothing can start yet.
                        if(binder==null)
                        {
                            Toast.makeText(mContext, getString(R.string.downerror), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The first download creates the MyDownload object, marks it bound and
                        // starts it with the chosen path. isFirstDownload is cleared before the
                        // busy check and restored on the busy path.
                        if(isFirstDownload){
                			isFirstDownload=false;
                			// While binder.threadNotEmpty() returns true, the downloading toast is
                			// shown and nothing new is created.
                			if(binder.threadNotEmpty())
                			{
                				Toast.makeText(getApplicationContext(), getString(R.string.downloading),
                						Toast.LENGTH_SHORT).show();
                				isFirstDownload=true;
                				return;
                			}
                			mydownload = new MyDownload(mContext, helper,binder);
                			mydownload.SetBinded(true);
                			mydownload.SetDownloadPath(downloadpath);

                			mydownload.StartDownload();

                		}
                		else {
                			
                			// Later taps reuse the same MyDownload and only change its path before
                			// starting again. If the object is missing, an error toast is shown
                			// and the next tap takes the creation path.
                			if(mydownload==null)
                			{
                				Toast.makeText(mContext, getString(R.string.downerror), Toast.LENGTH_SHORT)
                				.show();
                				isFirstDownload=true;
                			}
                			else
                			{
                				mydownload.SetDownloadPath(downloadpath);
                				mydownload.StartDownload();
                			}
                		}
                    }
                    
                    else if (downloadnumber > 1) {
						// Several picks are refused with a toast, and nothing is downloaded.
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.mutildownload),
								Toast.LENGTH_SHORT).show();
					}
                }
            }
        });

        // A long press toggles selection mode for the whole grid, not just the pressed item.
        // Closing slides the title up 70 pixels and the bottom menu down 100, then hides them and
        // clears every flag along with the share list view.
        myGridViewFolderContent
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {

                        if (isShowMenu) {
                            Animation translate = new TranslateAnimation(0, 0,
                                    0, -70); // 平移
                            translate.setDuration(MyConstant.showTime);
                            selectTitle.startAnimation(translate);

                            Animation translate2 = new TranslateAnimation(0, 0,
                                    0, 100); // 平移
                            translate2.setDuration(MyConstant.showTime);
                            bottomMenu.startAnimation(translate2);
                            hook.setVisibility(View.GONE);
                            selectTitle.setVisibility(View.GONE);
                            bottomMenu.setVisibility(View.GONE);
                            isShowMenu = false;
                            isShowHook = false;
                            sharedDeviceListView.setVisibility(View.GONE);
                            isClickShard = false;
                            for (int i = 0; i < hookFlag.length; i++) {
                                hookFlag[i] = false;
                            }
                            myGridViewFolderContentAdapter
                                    .notifyDataSetChanged();

                        } else {
                            // Opening runs the reverse slide, bringing the title in from 70 pixels
                            // above and the menu from 100 below, then redraws so every row shows
                            // its select frame.
                            Animation translate = new TranslateAnimation(0, 0,
                                    -70, 0); // 平移
                            translate.setDuration(MyConstant.showTime);
                            selectTitle.startAnimation(translate);

                            Animation translate2 = new TranslateAnimation(0, 0,
                                    100, 0); // 平移
                            translate2.setDuration(MyConstant.showTime);
                            bottomMenu.startAnimation(translate2);
                            selectTitle.setVisibility(View.VISIBLE);
                            bottomMenu.setVisibility(View.VISIBLE);
                            isShowMenu = true;
                            myGridViewFolderContentAdapter
                                    .notifyDataSetChanged();
                        }
                        return false;
                    }
                });

        // Pauses the image loader while the grid is dragged or flung and resumes it once scrolling
        // stops, so new thumbnail loads wait until the grid settles.
        myGridViewFolderContent
                .setOnScrollListener(new AbsListView.OnScrollListener() {

                    /**
                     * 在滚动状态的更改时调用回调。
                     */
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int m_scrollState) {
                        // The state is stored in scrollState before the switch; any other state
                        // leaves the loader as it is.
                        scrollState = m_scrollState; // 保存当前滑屏状态码
                        // 更换解析或终止解析
                        switch (scrollState) {
                        // 滑屏停止时恢复解析图片
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            if (image_load != null)
                                image_load.resume(); // 开启解析
                            break;
                        // 滑动时暂停解析图片，当scrollState=SCROLL_STATE_TOUCH_SCROLL时，表示图片因外部触动在滑屏
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            if (image_load != null) // 暂停解析
                                image_load.pause();
                            break;
                        // 快速惯性滑屏时暂停解析图片
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            if (image_load != null) // 暂停解析
                                image_load.pause(); 
                            break;
                        default:
                            break;
                        }

                    }

                    /**
                     * 滚动期间调用回调。当滚动的视图正在滚动时，此回调可以被多次调用。
                     */
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {

                    }
                });

        // Outside selection mode a tap opens the picture viewer; inside it, the tap toggles the
        // item's pick.
        myGridViewFolderContent
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                    	
                    	 // Outside the streaming case (local device, new version, matching
                    	 // deviceType and open flag), a local file must exist on disk. A missing
                    	 // file shows an error toast and ends the tap, in either mode.
                    	 if(!(DeviceContentActivity.isLocalDevice&&MyConstant.isNewVersion&&DeviceContentActivity.deviceType.equals(MyConstant.BAIDU)&&MyConstant.isOpenBaidu))
                    		 {
                    		 if (DeviceContentActivity.isLocalDevice) {
                    		 
                    		 // The on-disk path is filePath/fileName, the same form the delete
                    		 // branch builds.
                    		 String name = DeviceContentActivity.myCurrentPathAllFiles.get(position).getFilePath()+"/"+DeviceContentActivity.myCurrentPathAllFiles.get(position).getFileName();
                             if (name == null) {
                                     Toast.makeText(getParent(),getString(R.string.fileerror),Toast.LENGTH_SHORT).show();
                             return;
                             }
                             File f = new File(name);
                             if (!f.exists()) {
                                     Toast.makeText(getParent(),getString(R.string.fileerror),Toast.LENGTH_SHORT).show();
                             return;
                             }
                             MyLog.v("click:"+name);
                    	}
                    		 }

                        if (!isShowMenu) {
                        	
                            // In the streaming case, each entry's file path goes through the
                            // streamUrl helper, and the viewer opens with the full list at the
                            // tapped position.
                            if((DeviceContentActivity.isLocalDevice&&MyConstant.isNewVersion&&DeviceContentActivity.deviceType.equals(MyConstant.BAIDU)&&MyConstant.isOpenBaidu)){
                            	ArrayList<String> liststr=new ArrayList<String>();
                            	 String s = null;
                            	for(int i=0;i<DeviceContentActivity.myCurrentPathAllFiles.size();i++)
                            		{
                                	String filePath=DeviceContentActivity.myCurrentPathAllFiles.get(i).getFilePath();
                                	 s = com.ralsadex.familycloud.baidu.BaiduPCSAPIConfig.streamUrl(filePath); 
                                	 Log.v("sunmei:", "baidu src path:" + filePath);
                                    liststr.add(s);
                                    }
                            // s becomes the tapped item's URL and is only used for the log line.
                            if(liststr.size()>position){
                                    s = liststr.get(position);
                            }
                            MyLog.v("src click:" + s);
                            if (liststr.size() > 0) {
                                    Intent imageIntent = new Intent("image");
                                    imageIntent.putExtra("position", position);
                                    imageIntent.putStringArrayListExtra("urilist",
                                                    liststr);
                                    imageIntent.setClass(
                                                    MyGridViewFolderContentActivity.this,
                                                    ShowPictureActivity.class);
                                    startActivity(imageIntent);
                            }	
                            }
                            else
                            {
                            
                            // 播放器
                            MainActivity.isRemotePlay = false;
                            // Otherwise URLs are built for every file in the folder, not only the
                            // tapped one, and position is passed as the starting index. For
                            // position 2 in a folder of five, ShowPictureActivity gets five
                            // encoded URLs with position 2.
                            ArrayList<String> liststr=new ArrayList<String>();
                            String s = null;
                        	for(int i=0;i<DeviceContentActivity.myCurrentPathAllFiles.size();i++)
                        		{
                        		 s = DeviceContentActivity.path
                                          + DeviceContentActivity.myCurrentPathAllFiles
                                                  .get(i)
                                                  .getFileName();
                                 Log.v("22222222222", " s=" + s);
                                 liststr.add(MyURLCode
                                                 .getEnCode(s));
                                 Log.v("22222222222",
                                                 "MyURLCode s="
                                                                 + s);
                                 }
                        if(liststr.size()>position){
                        	 s = liststr.get(position);
                        }
                        
                            MyLog.e("src click:" + s);
                            if (liststr.size() > 0) {
                                Intent imageIntent = new Intent("image");
                                imageIntent.putExtra("position", position);
                                imageIntent.putStringArrayListExtra("urilist",
                                                liststr);
                                imageIntent.setClass(
                                                MyGridViewFolderContentActivity.this,
                                                ShowPictureActivity.class);
                                startActivity(imageIntent);
                            }
                          }
                        } else {
                            // hook菜单选项
                            View v = view.findViewById(R.id.itemHookId);
                            // In selection mode a tap toggles the item's flag and keeps checkedCount
                            // in step. Select-all is shown once every item is selected and hidden
                            // as soon as one is cleared.
                            if ((hookFlag != null) && !hookFlag[position]) {
                                // A pick shows the item's hook at once, sets its flag and raises
                                // checkedCount. When checkedCount reaches the list size, as with
                                // the third pick in a folder of three, the select-all mark
                                // appears.
                                v.setVisibility(View.VISIBLE);
                                hookFlag[position] = true;
                                myGridViewFolderContentAdapter
                                        .notifyDataSetChanged();
                                checkedCount++;

                                if (checkedCount == DeviceContentActivity.myCurrentPathAllFiles
                                        .size()) {
                                    hook.setVisibility(View.VISIBLE);
                                    isShowHook = true;

                                }
                            } else if (hookFlag != null) {

                                // An unpick clears the flag, hides the select-all mark and lowers
                                // checkedCount. The size check that follows hides the mark again
                                // whenever the count is below the list size.
                                v.setVisibility(View.GONE);
                                hookFlag[position] = false;
                                isShowHook = false;
                                hook.setVisibility(View.GONE);
                                isShowHook = false;
                                myGridViewFolderContentAdapter
                                        .notifyDataSetChanged();
                                checkedCount--;
                                if (checkedCount < DeviceContentActivity.myCurrentPathAllFiles
                                        .size()) {
                                    hook.setVisibility(View.GONE);
                                    isShowHook = false;
                                }
                            }
						}
                    }
                });
    }

    /**
     * unbindService must use the same Context that bound the connection, so it goes through
     * getParent() just like onCreate; an unknown connection makes unbindService throw
     * IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        getParent().unbindService(gridView_conn);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        MyLog.v("MyGridViewFolderContentActivity onPause");
        // The receiver is created and registered in onResume, so it is unregistered here; the wake
        // lock taken there is released here too.
        if (myBroadcastReciver != null)
            unregisterReceiver(myBroadcastReciver);
        myPowerManager.releaseWakeLock();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        MyLog.v("MyGridViewFolderContentActivity onRestart");
        super.onRestart();
    }

    /**
     * Each time the screen comes back, it leaves selection mode, zeroes checkedCount, rebuilds
     * hookFlag at the current list size and installs a new adapter on the shared list, so changes
     * made elsewhere to the folder list show up.
     */
    @Override
    protected void onResume() {

        MyLog.v("MyGridViewFolderContentActivity onResume");
        // mclass here and activityFlag at the end mark this screen as the current one in
        // MainActivity's static state.
        MainActivity.mclass = getClass();
        // Key presses reach this screen as "keyEvent" broadcasts, which MyBroadcastReciver handles
        // while the screen is resumed.
        myBroadcastReciver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("keyEvent");
        registerReceiver(myBroadcastReciver, intentFilter);
        myPowerManager.acquireWakeLock();
        hook.setVisibility(View.GONE);
        selectTitle.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.GONE);
        isClickShard = false;
        isShowMenu = false;
        isShowHook = false;
        sharedDeviceListView.setVisibility(View.GONE);
        checkedCount = 0;
        // When the folder list is null, hookFlag keeps its previous array and the adapter reports
        // zero items.
        if (DeviceContentActivity.myCurrentPathAllFiles != null) {
            hookFlag = new boolean[DeviceContentActivity.myCurrentPathAllFiles
                    .size()];
            for (int i = 0; i < hookFlag.length; i++) {
                // 赋初始值为false
                hookFlag[i] = false;
            }
        }

        myGridViewFolderContentAdapter = new MyGridViewFolderContentAdapter(
                DeviceContentActivity.myCurrentPathAllFiles, this);
        myGridViewFolderContent.setAdapter(myGridViewFolderContentAdapter);
        super.onResume();
        MainActivity.activityFlag = MyConstant.g_MyGridViewFolderContentActivity;
    }

    @Override
    protected void onStart() {
        MyLog.v("MyGridViewFolderContentActivity onStart");

        super.onStart();
    }

    @Override
    protected void onStop() {
        MyLog.v("MyGridViewFolderContentActivity onStop");
        super.onStop();
    }

    /**
     * Sub content adapter
     */
    public class MyGridViewFolderContentAdapter extends BaseAdapter {

        /**
         * Keeps the list reference it was given, which is
         * DeviceContentActivity.myCurrentPathAllFiles when built in onResume, so removals made by
         * the delete flow show after notifyDataSetChanged.
         */
        private List<MyFilesInfo> myCurrentPathAllFiles = null;
        private Context ct = null;
        private LayoutInflater layoutInflater = null;

        public MyGridViewFolderContentAdapter(
                List<MyFilesInfo> myCurrentPathAllFiles, Context ct) {
            this.myCurrentPathAllFiles = myCurrentPathAllFiles;
            this.ct = ct;
            layoutInflater = LayoutInflater.from(this.ct);
        }

        /**
         * A null list is shown as an empty grid.
         */
        public int getCount() {
            int myCurrentCount = 0;
            if (myCurrentPathAllFiles != null) {
                myCurrentCount = myCurrentPathAllFiles.size();
            }
            return myCurrentCount;
        }

        /**
         * Returns the position itself rather than a file entry; getItemId below returns 0 for
         * every row.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through ViewHolder, picks the thumbnail source by device type, and
         * draws the selection frame and hook from isShowMenu and hookFlag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.gridview_content_item, null);
                holder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.folderContentIamgeId);
                holder.hook = (ImageView) convertView
                        .findViewById(R.id.itemHookId); // 团标角
                holder.selectFrame = (ImageView) convertView
                        .findViewById(R.id.itemSelectBoxId);// 选择框
                // 进度条
                ProgressBar bar = (ProgressBar) convertView
                        .findViewById(R.id.gridViewContentProgressBarId); // 加载进度条
                // The holder is stored as the view's tag, so a recycled row skips the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 图片显示域名地址
            if(DeviceContentActivity.isLocalDevice&&MyConstant.isNewVersion&&DeviceContentActivity.deviceType.equals(MyConstant.BAIDU)&&MyConstant.isOpenBaidu)
        	{
            	
        		// In the streaming case the thumbnail path is passed to the image loader
        		// unchanged.
        		String path=myCurrentPathAllFiles.get(position).getFileThumbnailsPath();
        		image_load.displayImage(path, holder.thumbnail, options);
            	
        	} else
            if (DeviceContentActivity.isLocalDevice) {
                String path = myCurrentPathAllFiles.get(position)
                        .getFileThumbnailsPath();

                image_load.displayImage(
                        "file://" + path, holder.thumbnail, options);
                
            } else {

                // Remote devices serve thumbnails over HTTP: httpAndPort is joined with the
                // thumbnail path, and the whole string is encoded by MyURLCode.getEnCode before
                // loading.
                String url = DeviceContentActivity.httpAndPort
                        + myCurrentPathAllFiles.get(position)
                                .getFileThumbnailsPath();

                image_load.displayImage(MyURLCode.getEnCode(url),
                            holder.thumbnail, options);
            }

            if (isShowMenu) {
                holder.selectFrame.setVisibility(View.VISIBLE);
                // An index outside hookFlag, as when the list and the flag array differ in length,
                // is caught and logged, and the recycled hook keeps its old visibility.
                try {
                    if (hookFlag[position]) {

                        holder.hook.setVisibility(View.VISIBLE);

                    } else
                        holder.hook.setVisibility(View.GONE);
                } catch (Exception e) {
                    MyLog.v("hookFlag[position] error:" + e.getMessage());
                }

            } else {
                // Outside selection mode neither the frame nor the hook is drawn, whatever
                // hookFlag holds.
                holder.selectFrame.setVisibility(View.GONE);
                holder.hook.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Caches the views of one grid row; getView fills thumbnail, hook and selectFrame.
     */
    static class ViewHolder {

        public ImageView thumbnail;
        public ImageView hook;
        public ImageView selectFrame;
        public ProgressBar pb;
    }

    /**
     * Handles key events forwarded as broadcasts. Back and menu only act when the activity extra
     * names this screen, and missing extras default to -1.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("keyEvent")) {

                int cmd = intent.getIntExtra("activity", -1);
                int keycode = intent.getIntExtra("keyCode", -1);
                if (cmd == MyConstant.g_MyGridViewFolderContentActivity) {// 来自于该界面
                    if (keycode == KeyEvent.KEYCODE_BACK) {
                        // Back while selecting only closes selection mode, with the same
                        // slide-out, flag reset and zeroed checkedCount as the menu key, and
                        // returns without leaving the screen.
                        if (isShowMenu) {
                            Animation translate = new TranslateAnimation(0, 0,
                                    0, -70); // 平移
                            translate.setDuration(MyConstant.showTime);
                            selectTitle.startAnimation(translate);

                            Animation translate2 = new TranslateAnimation(0, 0,
                                    0, 100); // 平移
                            translate2.setDuration(MyConstant.showTime);
                            bottomMenu.startAnimation(translate2);
                            hook.setVisibility(View.GONE);
                            selectTitle.setVisibility(View.GONE);
                            bottomMenu.setVisibility(View.GONE);
                            isClickShard = false;
                            isShowMenu = false;
                            isShowHook = false;
                            sharedDeviceListView.setVisibility(View.GONE);
                            for (int i = 0; i < hookFlag.length; i++) {
                                hookFlag[i] = false;
                            }
                            checkedCount = 0;
                            myGridViewFolderContentAdapter
                                    .notifyDataSetChanged();
                            return;
                        }
                    // Back outside selection mode navigates to DeviceContentActivity through
                    // MyClass.goToMyActivity.
                    MyClass myClass = new MyClass();
                        myClass.goToMyActivity(
                                MyGridViewFolderContentActivity.this,
                                DeviceContentActivity.class, null, false);
                    } else

                    if (keycode == KeyEvent.KEYCODE_MENU) {
                        // The menu key toggles selection mode the same way as a long press, and
                        // also resets checkedCount when closing.
                        if (isShowMenu) {
                            Animation translate = new TranslateAnimation(0, 0,
                                    0, -70); // 平移
                            translate.setDuration(MyConstant.showTime);
                            selectTitle.startAnimation(translate);

                            Animation translate2 = new TranslateAnimation(0, 0,
                                    0, 100); // 平移
                            translate2.setDuration(MyConstant.showTime);
                            bottomMenu.startAnimation(translate2);
                            hook.setVisibility(View.GONE);
                            selectTitle.setVisibility(View.GONE);
                            bottomMenu.setVisibility(View.GONE);
                            isShowMenu = false;
                            isShowHook = false;
                            isClickShard = false;
                            sharedDeviceListView.setVisibility(View.GONE);
                            for (int i = 0; i < hookFlag.length; i++) {
                                hookFlag[i] = false;
                            }
                            checkedCount = 0;
                            myGridViewFolderContentAdapter
                                    .notifyDataSetChanged();
                        } else {
                            // Opening slides the title and the bottom menu in, sets isShowMenu and
                            // redraws, so every row gets its select frame.
                            Animation translate = new TranslateAnimation(0, 0,
                                    -70, 0); // 平移
                            translate.setDuration(MyConstant.showTime);
                            selectTitle.startAnimation(translate);

                            Animation translate2 = new TranslateAnimation(0, 0,
                                    100, 0); // 平移
                            translate2.setDuration(MyConstant.showTime);
                            bottomMenu.startAnimation(translate2);
                            selectTitle.setVisibility(View.VISIBLE);
                            bottomMenu.setVisibility(View.VISIBLE);
                            isShowMenu = true;
                            myGridViewFolderContentAdapter
                                    .notifyDataSetChanged();
                        }
                    }
                }
            }
        }

    }
	
	/**
	 * Receives the download binder once the bind started in onCreate completes.
	 * onServiceDisconnected clears it, so the download tap shows an error until a connection
	 * arrives again.
	 */
	private ServiceConnection gridView_conn= new ServiceConnection(){
    	
    	@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (MyDownloadService.DownloadBinder) service;
			avtivity_binded=true;
			Log.v("MyGridView", "serviceConnection!");
			

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v("MyGridViewFold", "unBind");
    		binder=null;
		}

    };
    
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * its messages run on the main thread's Looper; the worker threads use it to get back to the
     * UI.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// The list was already shortened before this message, so this only refreshes the
			// grid. When nothing is left, it sets
			// MyPrivateProtocloPictureActivity.delete_all_flag.
			case FINISHDELETE:
				if (deleteProgressDialog != null) {
					deleteProgressDialog.dismiss();
				}
				Log.i("zhaoqing", "11111size="
						+ DeviceContentActivity.myCurrentPathAllFiles
								.size());
				// The adapter shares the list that was shortened, so notifying it is enough to
				// redraw the grid.
				myGridViewFolderContentAdapter.notifyDataSetChanged();
				hook.setVisibility(View.GONE);
				if (DeviceContentActivity.myCurrentPathAllFiles.size() == 0)
				{
					 MyPrivateProtocloPictureActivity.delete_all_flag=true;
				}
				break;
			
			// The play call failed: the loading dialog is closed, and a non-cancelable dialog with
			// a single acknowledge button reports it.
			case SENDFAILURE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				} new AlertDialog.Builder(getParent())
						.setTitle(R.string.sorry)
						.setMessage(
								R.string.failure_sendto)
						.setPositiveButton(
								R.string.known,
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								}).setCancelable(false).show();
				break;
			case SENDSUCCESS:
				Log.i("zhaoqing", "@@@@@@@@@@sendsuccess!!!!!!!!!!!!!!!");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Only image shares are handled; the play thread always puts "image" here, so this
				// branch runs on every success.
				String mediatype = msg.getData().getString("media_type");
				if (mediatype.equals("image")) {
					Intent intent = new Intent();
					intent.setClass(MyGridViewFolderContentActivity.this,
							SendPictureActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("media_type", "image");
					bundle.putString("net_type", "dlna");

					// listurl was filled in the device-choice click before the play thread
					// started, so it holds the picked URLs; the uuid comes back from the message
					// bundle.
					bundle.putStringArrayList("list", listurl);
					bundle.putString("uuid",
							msg.getData().getString("shareuuid"));
					intent.putExtras(bundle);
					// Opened with request code 0 and net_type dlna, while the private share path
					// puts net_type private.
					startActivityForResult(intent, 0);
				}
				break;
			default:
				break;
			}
		}

	};

}
