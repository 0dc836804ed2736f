/*
 * Shows an update prompt, downloads the new APK and opens the system installer for it.
 * checkUpdateInfo opens a notice dialog, and accepting it opens a progress dialog and starts a
 * worker thread that streams the APK into the app's private files directory. The thread reports
 * progress, completion or failure as messages to mHandler, which updates the bar, launches the
 * installer, or shows a toast and finishes the activity. The worker and the UI share progress and
 * interceptFlag. The static UpgradeActivity.instance must be set before any of this runs, because
 * file access, installing and finishing all go through it.
 */
package com.ralsadex.familycloud.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralsadex.familycloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
    /**
     * Null until showDownloadDialog inflates the progress layout, so the handler skips progress
     * updates while it is null.
     */
    private ProgressBar mProgress;
    
    /**
     * Bare file name inside the app's files directory; getApkFromServer writes it and installApk
     * rebuilds the same path to read it, so both depend on this one name.
     */
    private static final String saveFileName = "UpdateRelease.apk";

    /* 下载保存路径 */
    String savePath = null;

    /* 记录进度条数量 */
    private int progress = 0;
    /* 是否取消更新 */
    private boolean interceptFlag = false;

    private Thread downLoadThread;

    private Context mContext;
    private String updateMsg = "";
    private String apkUrl = "";
    private String mNewVer= "";
    private Dialog noticeDialog;
    private Dialog downloadDialog;
    
    /**
     * Connect timeout in milliseconds, so 5000 is five seconds.
     */
    private static int mHttpTimeOut =  5000;//HTTP头中的连接时间/

    /**
     * Message codes sent to mHandler as msg.what from the download thread.
     */
    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;
    
    private static final int DOWN_ERR = 3;
										
    /**
     * Only stores the values; nothing is shown until checkUpdateInfo is called.
     */
    public UpdateManager(Context context, String mUpTips, String mNewVer,String mApkURL) {
        this.mContext = context;
        this.apkUrl = mApkURL;
        this.updateMsg = mUpTips;
        this.mNewVer = mNewVer;
    }

    public void checkUpdateInfo() {
        showNoticeDialog();
    }
    
    /** 
     * getSDPath 获取SD卡路径。
     * @return  SD卡路径
     */
    public String getSDPath(){ 
        // When external storage is mounted, the external storage root is returned.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
        if   (sdCardExist)  
        {                               
          return Environment.getExternalStorageDirectory().toString();//获取根目录 
        }else
        {
        	// Otherwise the parent of the app's files directory is used, which is the app's own
        	// data directory.
        	return UpgradeActivity.instance.getFilesDir().getParent().toString();
        }
    } 

    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.SW_upgrade));
        builder.setMessage(updateMsg);
        // The back key cannot dismiss this dialog, so the user has to pick one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getString(R.string.upgrade),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Choosing later ends the whole upgrade screen, not just the dialog.
                        UpgradeActivity.instance.finish();
                    }
                });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.SW_upgrade));

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.progress, null);
        // The bar is bound before downloadApk starts the thread, so early DOWN_UPDATE messages
        // already have a target.
        mProgress = (ProgressBar) v.findViewById(R.id.progress);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setView(v);
        builder.setNegativeButton(mContext.getString(R.string.cancal),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The worker stops after its current chunk and sends no DOWN_OVER, so the
                        // installer is not launched and the partial file stays on disk.
                        interceptFlag = true;
                        UpgradeActivity.instance.finish();
                    }
                });
        downloadDialog = builder.create();
        downloadDialog.show();
        // The download begins as soon as the dialog is visible; no further confirmation is asked.
        downloadApk();
    }
    
    private void start_update_thread(String apkurl,String apksavepath)
    {
    	// The network work runs off the main thread. It reads the apkUrl and savePath fields
    	// rather than this method's parameters.
    	Thread mUpdateRun = new Thread(){
			public void run(){
	    	    try{
	    	        File file = getApkFromServer(apkUrl, savePath);
	                // A null result means the connection or its input stream could not be opened;
	                // on success getApkFromServer has already sent DOWN_OVER itself.
	                if (file == null) 
	                {
	                	Log.d("update_dev", "download faild:create file err");
	                	mHandler.sendEmptyMessage(DOWN_ERR);
	    	        }
	    	    }
	    	    catch (Exception e)
	    	    {
	    	    	e.printStackTrace();
	    	    	Log.d("update_dev", "download faild:download err");
    	        	mHandler.sendEmptyMessage(DOWN_ERR);
	    	    }
	    	    
			}
    	};
    	mUpdateRun.start();
    }

    /**
     * Built in the constructor, which runs from the activity's onCreate, so it is bound to the
     * main looper and may touch the dialogs and views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            case DOWN_UPDATE:                   //进度条刷新
                if (mProgress != null)
                {
                    mProgress.setProgress(progress);
                }

                break;
            case DOWN_OVER:                     //传完成
            	downloadDialog.dismiss();
            	// The dialog is dismissed before the installer is started.
            	installApk();
                break;
            case DOWN_ERR:                      //下载失败
            	downloadDialog.dismiss();
            	Toast.makeText(mContext, mContext.getString(R.string.download_err),Toast.LENGTH_LONG).show();
            	// After an error the upgrade screen closes instead of offering a retry.
            	UpgradeActivity.instance.finish();
            	break;
            default:
                break;
            }
        }
    };
    /**
     * 从服务端下载apk文件。
     * @param apkurl  apk 下载地址。
     * @param savepath  apk 保存路径。
     * @throws Exception 
     */
    private File getApkFromServer(String apkurl, String savepath) throws Exception {
        InputStream in = null;
        FileOutputStream fout=null;
        URL url = new URL(apkurl);
        File file = null;
        HttpURLConnection conn=null;
        int s_apk_total=0;
        int downtotal=0;
        try 
        {
        	conn = (HttpURLConnection) url.openConnection();
        	// getContentLength is -1 when the server sends no length, and this value is the
        	// divisor for the progress percentage.
        	s_apk_total = conn.getContentLength();
        	Log.d("update_dev", "the apk filelength = " + s_apk_total);                                                                                  
        } 
        catch (Exception e)
        {
        	// file is still null here, so the caller reports DOWN_ERR.
        	return file;       	
        }
        
        // The timeout is set before getInputStream, which is the call that actually connects.
        conn.setConnectTimeout(mHttpTimeOut);
        try 
        {
        	in = conn.getInputStream();	
        } 
        catch (Exception e)
        {
        	Log.i("update_dev", "null--null");
        	return null;
        }

        fout = UpgradeActivity.instance.openFileOutput(saveFileName, Context.MODE_WORLD_READABLE);

        // One progress message is posted for each 1 KB chunk read.
        byte[] buffer = new byte[1024];
        int len = 0;
        // Download finishes with DOWN_OVER only at end of stream; a cancel stops silently
        do
        {
            len = in.read(buffer);
        	downtotal+=len;
              
            // For example, 1024000 bytes read out of 2048000 gives 100.0 * 0.5 = 50.
            progress = (int) (100.0 * (downtotal * 1.0 / s_apk_total));
            mHandler.sendEmptyMessage(DOWN_UPDATE);
            // read returns -1 at end of stream, which is when completion is reported.
            if (len <= 0)
            {
                mHandler.sendEmptyMessage(DOWN_OVER);
                break;
            }
            fout.write(buffer, 0, len);
        } while (!interceptFlag);

        // This point is reached both at end of stream and after a cancel, so the streams are
        // closed in both cases unless a read or write throws first.
        fout.flush();
        in.close();
        fout.close();
        // This File holds only the bare name; the caller just checks it for null, and installApk
        // rebuilds the full path.
        file = new File(saveFileName);
        
        return file;
    }

    /**
     * 下载apk
     */

    private void downloadApk() {
        start_update_thread(apkUrl, savePath);
    }

    /**
     * 安装apk
     */
    private void installApk() 
    {
    	// getFilesDir is where openFileOutput wrote the download.
    	String apkname=UpgradeActivity.instance.getFilesDir()+"/"+saveFileName;
    	File apkfile = new File(apkname);
        // If the file is missing, the method returns without any message and the activity stays
        // open.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // This MIME type makes the system route the intent to the package installer.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        UpgradeActivity.instance.startActivity(i);
        // The upgrade screen closes once the installer has been launched.
        UpgradeActivity.instance.finish();
    }
}
