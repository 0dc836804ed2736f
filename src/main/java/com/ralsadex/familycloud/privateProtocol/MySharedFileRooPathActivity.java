/*
 * Shows the root folder that a device shares and lets the user open it. On each resume a worker
 * thread fetches the listing: it reads local devices directly, while for remote devices it opens a
 * socket first when the device is private, fetches an XML listing and parses it into a MyFolder.
 * The worker reports to the UI thread through MainHandler with a message code: 0 means the
 * connection failed, 1 means the path is ready to show, and 2 means loading failed. Tapping the
 * layout opens MySharedFileActivity once rootPath is set. onResume and onPause pair up the key
 * broadcast receiver, the wake lock and the socket.
 */
package com.ralsadex.familycloud.privateProtocol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.folder.MyFolder;
import com.ralsadex.familycloud.folder.MyPathInfo;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.sharedFilesInfo.MySharedPath;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用来获取根目录
 */
public class MySharedFileRooPathActivity extends Activity {
    private static String TAG = "MySharedFileRooPathActivity";
    private RelativeLayout rootfolderlayout;// 点击根目录布局
    private TextView tv;// 用来显示根目录
    private Handler handler;
    /**
     * Created in onCreate and used both by the worker thread and by the lifecycle methods to open
     * and close the socket and to stop the service.
     */
    private MySharedPath mySharedPath = null;
    /**
     * Shared between threads: the worker assigns it before posting code 1, and the handler reads
     * it on the main thread.
     */
    private MyFolder myFolder = null;
    /**
     * Stays null until the handler processes code 1, so taps on the layout before that do nothing.
     */
    private String rootPath = null;
    private MyBroadcastReciver myBroadcastReciver = null;// 广播
    private ShowSharedFileThread showSharedFileThread = null;
    private MyPowerManager myPowerManager = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPowerManager = new MyPowerManager(this);
        MyLog.i(TAG + "   onCreate()");
        Log.v(TAG, "onCreate()");
        setContentView(R.layout.root_path);
        rootfolderlayout = (RelativeLayout) findViewById(R.id.rootfolderlayout);
        tv = (TextView) findViewById(R.id.rootPathId);
        mySharedPath = new MySharedPath(MySharedFileRooPathActivity.this);

        rootfolderlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rootPath != null) {
                    MyClass myClass = new MyClass();
                    Bundle bd = new Bundle();
                    bd.putString("rootpath", rootPath);
                    // Passes the loaded root path under the key "rootpath" to the next screen.
                    myClass.goToMyActivity(MySharedFileRooPathActivity.this,
                            MySharedFileActivity.class, bd, true);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops the shared service when the activity is destroyed, after onPause has already
        // closed the socket.
        mySharedPath.stopShardService();// 停止共享服务
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Closes the connection when the screen leaves the foreground; the next onResume starts a
        // new worker, which opens the socket again for private remote devices.
        if (mySharedPath != null) {
            // 关闭Socket
            mySharedPath.closeSocket();
        }
        // Unregisters the receiver that onResume registered, so each resume and pause pair
        // registers and releases exactly one receiver.
        unregisterReceiver(myBroadcastReciver);
        myPowerManager.releaseWakeLock();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // When the device is local and all three MyConstant/device-type flags hold, no worker is
        // started, so this activity does not load the root path in that case.
        if (!(DeviceContentActivity.isLocalDevice && MyConstant.isNewVersion
                && DeviceContentActivity.deviceType.equals(MyConstant.BAIDU) && MyConstant.isOpenBaidu)) {
            // Starts a new worker only if there is none or the previous one has finished, so
            // overlapping resumes never run two fetches at once.
            if (showSharedFileThread == null
                    || (!showSharedFileThread.isAlive())) {
                showSharedFileThread = new ShowSharedFileThread(
                        MyConstant.getSharedPath);
                showSharedFileThread.start();
            }
        }

        // A fresh receiver is registered on every resume to match the unregister call in onPause.
        myBroadcastReciver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("keyEvent");
        registerReceiver(myBroadcastReciver, intentFilter);

        // Marks this screen as the current one; MyBroadcastReciver only acts on broadcasts whose
        // "activity" extra equals this same constant.
        MainActivity.activityFlag = MyConstant.g_MySharedFileRooPathActivity;
        myPowerManager.acquireWakeLock();
        super.onResume();
        Log.v(TAG, "onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 将byte[]转换为InputStream
    private InputStream byteTOInputStream(byte[] in) throws Exception {

        // Wraps the XML bytes from the service so they can be fed to the pull parser.
        return new ByteArrayInputStream(in);
    }

    /**
     * 将xml文件信息解析出来
     * 
     * @param inputStream
     * @return
     * @throws Exception
     */
    private MyFolder parseFilesInfoXml(InputStream inputStream)
            throws Exception {
        // Expects a "classes" element that carries the path at attribute index 0 and the root flag
        // at index 1, containing "attribute" elements with a name at index 0 and a format at index
        // 1. Attributes are read by position, so their order in the XML matters.
        MyFolder myFolder = new MyFolder();
        MyPathInfo myPathInfo = null;
        List<MyPathInfo> myPathInfos = new ArrayList<MyPathInfo>();

        // A null stream gives a null folder, which run() reports as failure with code 2.
        if (inputStream == null) {
            Log.v("lyr", "recommendList.xml is null");
            myFolder = null;
        } else {
            XmlPullParser parser = Xml.newPullParser();// 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(inputStream, "utf-8");// 设置输入流 并指明编码方式

            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_TAG:
                    if ("classes".equals(parser.getName())) {
                        String path = parser.getAttributeValue(0);
                        String isRootPath = parser.getAttributeValue(1);
                        myFolder.setIsRootPath(isRootPath);
                        myFolder.setPath(path);
                    } else if ("attribute".equals(parser.getName())) {
                        myPathInfo = new MyPathInfo();
                        String name = parser.getAttributeValue(0);
                        String format = parser.getAttributeValue(1);
                        myPathInfo.name = name;
                        myPathInfo.format = format;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Each closing "attribute" tag appends the entry built at its start tag. For
                    // example, a "classes" element with two "attribute" children yields a list of
                    // two entries, which is attached to the folder at the closing "classes" tag.
                    if (parser.getName().equals("attribute")) {
                        myPathInfos.add(myPathInfo);
                    } else if (parser.getName().equals("classes")) {
                        myFolder.setPathInfos(myPathInfos);
                    }
                    break;
                }
                if (parser != null) {
                    type = parser.next();
                }

            }
        }
        return myFolder;
    }

    /**
     * Bound to the main looper, so each branch below runs on the UI thread even though the worker
     * thread posts the messages.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Connection failure: the dialog cannot be cancelled, so the user must press OK, which
            // returns to MainUiActivity.
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MySharedFileRooPathActivity.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.remoteDisconnected);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                MyClass myClass = new MyClass();

                                myClass.goToMyActivity(
                                        MySharedFileRooPathActivity.this,
                                        MainUiActivity.class, null, false);
                            }
                        });
                builder.create();
                builder.show();
                break;
            case 1:
                // Shows the parsed path, and setting rootPath is what enables the click on the
                // layout.
                tv.setText(myFolder.getPath());
                rootPath = myFolder.getPath();
                break;
            case 2:
                // Shows the load error text and leaves rootPath null, so the layout stays inert.
                tv.setText(R.string.loaderror);
                break;
            }
        }

    }

    /**
     * 获取根目录的线程
     */
    private class ShowSharedFileThread extends Thread implements Runnable {
        private String path = null;
        private String sTemp = null;
        public ShowSharedFileThread(String path) {
            // The activity always passes MyConstant.getSharedPath, so this thread always asks for
            // the configured shared root.
            this.path = path;
        }

        public void run() {
            InputStream is = null;
            // Only remote private devices need a socket; if it cannot be created, the thread posts
            // code 0 and ends without fetching anything.
            if (!DeviceContentActivity.isLocalDevice
                    && DeviceContentActivity.isPrivate) {
                // 创建连接
                if (!mySharedPath.creatSocket(DeviceContentActivity.deviceIp)) {
                    Looper mainLooper = Looper.getMainLooper();
                    handler = new MainHandler(mainLooper);
                    handler.removeMessages(0);
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    return;
                }
            }

            if (DeviceContentActivity.isLocalDevice && MyConstant.isNewVersion
                    && DeviceContentActivity.deviceType.equals(MyConstant.BAIDU)
                    && MyConstant.isOpenBaidu) {
                myFolder = mySharedPath.getLocalCurrentPathSharedInfo(path);
            }
            // 本地设备直接读取，远程设备从服务端获取
            if (DeviceContentActivity.isLocalDevice) {
                myFolder = mySharedPath.getLocalCurrentPathSharedInfo(path);
            } else {
                byte[] sharedInfoXml = mySharedPath
                        .getServiceCurrentPathSharedInfo(path);
                try {
                    // A null reply from the service is reported as code 2, and the thread returns
                    // before parsing.
                    if (sharedInfoXml == null) {
                        Looper mainLooper = Looper.getMainLooper();
                        handler = new MainHandler(mainLooper);
                        handler.removeMessages(0);
                        Message msg = handler.obtainMessage();
                        msg.what = 2; // 获取失败
                        handler.sendMessage(msg);
                        return;
                    }
                    is = byteTOInputStream(sharedInfoXml);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // If the stream was never set, the parser receives null and returns null,
                    // which falls through to the failure branch below.
                    myFolder = parseFilesInfoXml(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (myFolder != null) {
                MyLog.v("  path" + myFolder.getPath());
            }
            // Success requires at least one entry, so a root whose path was parsed but whose list
            // is empty is still reported as failure with code 2.
            if (myFolder != null && myFolder.getPathInfos().size() > 0) {
                for (int i = 0; i < myFolder.getPathInfos().size(); i++) {
                    MyLog.v("name" + myFolder.getPathInfos().get(i).name);
                    MyLog.v("format" + myFolder.getPathInfos().get(i).format);
                }
                // Posts code 1 only after myFolder has been assigned, so the handler reads the
                // finished result.
                Looper mainLooper = Looper.getMainLooper();
                handler = new MainHandler(mainLooper);
                handler.removeMessages(0);
                Message msg = handler.obtainMessage();
                msg.what = 1; // 获取成功
                handler.sendMessage(msg);
            } else {
                Looper mainLooper = Looper.getMainLooper();
                handler = new MainHandler(mainLooper);
                handler.removeMessages(0);
                Message msg = handler.obtainMessage();
                msg.what = 2; // 获取失败
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 获取返回键广播
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        /**
         * Only the back key sent for this screen's constant navigates to MainUiActivity; missing
         * extras default to -1 and fall into the ignored default case.
         */
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("keyEvent")) {
                int cmd = intent.getIntExtra("activity", -1);
                int keycode = intent.getIntExtra("keyCode", -1);
                switch (cmd) {
                case MyConstant.g_MySharedFileRooPathActivity:
                    if (keycode == KeyEvent.KEYCODE_BACK) {
                        MyClass myClass = new MyClass();
                        myClass.goToMyActivity(MySharedFileRooPathActivity.this,
                                MainUiActivity.class, null, false);
                    }
                    break;
                default:
                    break;
                }
            }

        }
    }
}
