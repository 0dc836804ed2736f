/*
 * Runs a bound Android service that downloads one file over HTTP into a folder on external
 * storage, resuming from a byte offset saved through DBHelper, and shows progress in a status-bar
 * notification. A client binds, passes the path with SetDownLoadPath, then calls start, which
 * stops any earlier worker and launches a DownloadThread. The worker appends chunks to the file,
 * saves its offset, and sends messages to a Handler on the main thread, which redraws the
 * notification. Broadcasts on the control action resume, pause or cancel by changing flags that
 * the worker checks after each chunk, so these fields are shared between threads.
 */
package com.ralsadex.familycloud.privateProtocol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyURLCode;
import com.ralsadex.familycloud.download.DBHelper;
import com.ralsadex.familycloud.download.LoadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyDownloadService extends Service 
{
	/**
	 * Values of Message.what understood by handler; DOWNLOAD is also the message number each
	 * worker is started with.
	 */
	private static final int DOWNLOADCANCEL=0;
	private static final int DOWNLOAD=1;
	private static final int DOWNLOADFAIL=3;
	public static final int NOTIFY_ID=2;
	/**
	 * Subfolder of the external storage root that receives every downloaded file.
	 */
	private static String downloadDir="TCLCloud"+"/";
	/**
	 * Last percentage computed by the worker, returned by the binder's getProgress.
	 */
	private int progress=0;
	/**
	 * Set by the binder's cancel or broadcast 3; the worker checks it after each chunk and then
	 * posts DOWNLOADCANCEL.
	 */
	private boolean cancelled;
	private LoadInfo loadinfo;
	private DBHelper helper;
	private NotificationManager mNotificationManager;//发送通知的类
	private Notification mNotification;
	private Context mContext=this;
	private ServiceReceiver serviceReceiver;
	private DownloadBinder binder = new DownloadBinder();
	private boolean pausestatus=false;//控制暂停另一个线程
	/**
	 * Stops the worker's read loop when true; onDestroy and start set it, and
	 * SetProgressNotification skips its database query while it is set.
	 */
	private boolean exitFlag=false;
	private File downloadFolder=null;
	private File downloadedFile=null;
	/**
	 * Path or URL given through SetDownLoadPath; it is the database key and the source of the
	 * saved file's name.
	 */
	private String m_downloadpath="";
	private DownloadThread downloadThread=null;
	private Intent controlIntent=null;
	private int drawables=0;
	/**
	 * Only index 4 is read, as the icon of the starting and finished notifications.
	 */
	private int[] drawableIds={R.drawable.bootanimation1,R.drawable.bootanimation2,R.drawable.bootanimation3,R.drawable.bootanimation4
							,R.drawable.bootanimation5,R.drawable.bootanimation6,R.drawable.bootanimation7,R.drawable.bootanimation8,
							R.drawable.bootanimation9,R.drawable.bootanimation10,R.drawable.bootanimation11,R.drawable.bootanimation12
							,R.drawable.bootanimation13,R.drawable.bootanimation14,R.drawable.bootanimation15,R.drawable.bootanimation16
							,R.drawable.bootanimation17,R.drawable.bootanimation18,R.drawable.bootanimation19,R.drawable.bootanimation20
							};
	
	@Override
	public void onCreate() 
	{		
		super.onCreate();
		Log.v("Service---------OnCreate","MyonCreate");
		//NotificationManager是一个系统Service，必须这样通过getSystemService方法获取。
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Registered here and unregistered in onDestroy, so broadcasts reach the service only
		// while it exists.
		serviceReceiver=new ServiceReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.ralsadex.familycloud.control");
		registerReceiver(serviceReceiver,filter);
		helper=new DBHelper(getApplicationContext());
		loadinfo=new LoadInfo();
		// Gives handler code a non-null notification before start builds the real one with
		// setUpNotification.
		mNotification=new Notification();
	}
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		Log.v("ServiceOnBind","onBind");
		// The same binder is returned to every client; all direct control goes through it.
		return this.binder;
	}
	
	@Override
	public void onDestroy() 
	{
		unregisterReceiver(serviceReceiver);
		// The running worker leaves its loop after its current chunk instead of writing on after
		// the service is gone.
		exitFlag=true;
		mNotificationManager.cancel(NOTIFY_ID);
		helper.Close();
		Log.v("Service---------OnCreate","MyonDestory");
		super.onDestroy();
	}
	
	public class DownloadBinder extends Binder
	{
		/**
		 * SetDownLoadPath must be called first; the worker reads m_downloadpath when it is
		 * constructed here.
		 */
		public void start()
		{
			progress=0;
			pausestatus=false;
			cancelled=false;
			// An earlier worker is stopped and awaited with join before a new one starts, so two
			// threads never write the same file; its saved record is then deleted, so the new
			// worker starts at byte zero.
			if(downloadThread!=null)
			{
				if(mNotification!=null&&mNotificationManager!=null)
					mNotificationManager.cancel(NOTIFY_ID);
				exitFlag=true;
				downloadThread.interrupt();
				if(downloadThread.isAlive())
					downloadThread.interrupt();
				try{downloadThread.join();}catch(InterruptedException e){}
				downloadThread=null;
				helper.Delete(m_downloadpath);	
			}
			// Must be cleared after the join, or the new worker's loop would exit on its first
			// check.
			exitFlag=false;
			// The notification with its RemoteViews is built before the thread starts, so the
			// first progress message has a contentView to update.
			mNotification=setUpNotification(m_downloadpath,NOTIFY_ID);
			downloadThread=new DownloadThread(m_downloadpath, DOWNLOAD);
			downloadThread.start();
			Log.v("downloadThread","downloadThread start!");
		}

		public int getProgress()
		{
			return progress;
		}

		/**
		 * Only raises the flag; the worker notices it after writing its next chunk.
		 */
		public void cancel()
		{
			cancelled = true;
		}

		public boolean isCancelled()
		{
			return cancelled;
		}
		public boolean GetPauseFlag()
		{
			return pausestatus;
		}
		public void SetDownLoadPath(String downloadpath)
		{
			m_downloadpath=downloadpath;
		}
		public String GetDownloadPath()
		{
			return m_downloadpath;
		}
		public DBHelper GetDBHelper()
		{
			return helper;
		}
		public boolean threadNotEmpty()
		{
			return downloadThread!=null;
		}
		public void SetExitFlag(boolean exitflag)
		{
			exitFlag =exitflag;
		}

	}
	/**
	 * Runs on the main thread from handler. Below 100 it updates the custom progress layout; at
	 * 100 it swaps in a standard auto-cancelling notification, deletes the database record and
	 * drops the thread reference.
	 */
	public void SetProgressNotification(String downloadpath,int notify_id,Message msg,Notification mNotification) 
	{
		int rate=msg.arg1;
		if(rate <100)
		{	
			// Refreshes loadinfo from the database unless the service is shutting down.
			if(!exitFlag)
				loadinfo=helper.Query(downloadpath);			
			RemoteViews contentView=mNotification.contentView;
			contentView.setTextViewText(R.id.rate, rate +"%");// 显示进度百分比
			contentView.setProgressBar(R.id.progress, 100, rate, false);
			mNotification.icon=R.drawable.download_anim;
			contentView.setTextViewText(R.id.fileName, getFileName(downloadpath));
		}
		else
		{
			// Reached when arg1 is 100, for example 2,000,000 bytes written of a 2,000,000-byte
			// total.
			mNotification.flags=Notification.FLAG_AUTO_CANCEL;
			mNotification.contentView=null;
			mNotification.icon=drawableIds[4];
			controlIntent=new Intent(mContext,MyDownloadControl.class);
			controlIntent.putExtra("compeleted", "success");
			PendingIntent contentIntent=PendingIntent.getActivity(mContext,0,controlIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setLatestEventInfo(mContext, getFileName(downloadpath), getString(R.string.loadfinish), contentIntent);
			helper.Delete(downloadpath);		
			if(downloadThread!=null)
				downloadThread=null;			
		}
		mNotificationManager.notify(notify_id, mNotification);		
	}
	/**
	 * Builds an ongoing notification with the custom layout, stores it in mNotification as well as
	 * returning it; the NOTIFY_ID parameter hides the constant of the same name.
	 */
	private Notification setUpNotification(String downloadPath,int NOTIFY_ID)
	{
		int icon = drawableIds[4];
		CharSequence tickerText = getString(R.string.beginload);
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		// 设定状态栏的标题
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.fileName, getFileName(downloadPath));    
		/* 这里比较关键，需要使用RemoteViews来显示ProgressBar，如果使用notification.setLatestEventInfo()
	       * 是不可以的，事实上也可以写一个View然后通过setLatestEventInfo()的第四个参数contentIntent传入进行
	       * 显示，但是这样会导致无法显示ProgressBar */
		mNotification.contentView = contentView;
		controlIntent=new Intent(this,MyDownloadControl.class);
		PendingIntent contentIntent =PendingIntent.getActivity(mContext,0, controlIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent=contentIntent;
		//将此通知放到通知栏的"Ongoing"即"正在运行"组中
        mNotificationManager.notify(NOTIFY_ID, mNotification);
		return mNotification;
	}
	
	/**
	 * Built with no Looper argument, so it is bound to the thread that creates the service, and
	 * every handleMessage runs there while the worker only sends messages.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case DOWNLOAD:
				{					
					SetProgressNotification(m_downloadpath, NOTIFY_ID,msg, mNotification);
					break;
				}
				// Cancel and failure build the same auto-cancelling warning notification and
				// delete the record; DOWNLOADFAIL alone adds the storage message, since it comes
				// from an unmounted card or too little free space.
				case DOWNLOADCANCEL:
				{
					mNotification.flags=Notification.FLAG_AUTO_CANCEL;
					mNotification.contentView=null;
					mNotification.icon=R.drawable.warning;
					Intent intent=new Intent(mContext,MyDownloadControl.class);
					intent.putExtra("compeleted", "failed");
					PendingIntent contentIntent=PendingIntent.getActivity(mContext,0,intent,	PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.setLatestEventInfo(mContext, getFileName(m_downloadpath), getString(R.string.loadfail), contentIntent);
					mNotificationManager.notify(NOTIFY_ID, mNotification);
					helper.Delete(m_downloadpath);
					if(downloadThread!=null)
						downloadThread=null;	
					break;
				}
				case DOWNLOADFAIL:
				{
					mNotification.flags=Notification.FLAG_AUTO_CANCEL;
					mNotification.contentView=null;
					mNotification.icon=R.drawable.warning;
					Intent intent=new Intent(mContext,MyDownloadControl.class);
					intent.putExtra("compeleted", "failed");
					PendingIntent contentIntent=PendingIntent.getActivity(mContext,0,intent,	PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.setLatestEventInfo(mContext, getFileName(m_downloadpath),getString(R.string.SDmessage)+" "+getString(R.string.loadfail), contentIntent);
					mNotificationManager.notify(NOTIFY_ID, mNotification);
					helper.Delete(m_downloadpath);
					if(downloadThread!=null)
						downloadThread=null;
					break;
				}
			}
		};
	};
	/**
	 * Each instance runs one call of startDownload off the main thread.
	 */
	public class DownloadThread extends Thread
	{
		private String downloadpath;
		private int messagenumber;
		public DownloadThread()
		{			
		}
		public DownloadThread(String downloadpath,int messagenumber)
		{
			this.downloadpath=downloadpath;
			this.messagenumber=messagenumber;
		}
		@Override
		public void run() 
		{
			startDownload(downloadpath, messagenumber);
		}
	}
	 private void startDownload(String downpath,int MessageNumber) {
	      cancelled = false;
	      // Without mounted storage there is nowhere to save, so the failure message is sent and
	      // nothing is opened.
	      if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
	       downloadFolder = new File(Environment.getExternalStorageDirectory(), downloadDir);
	       downloadedFile = new File(downloadFolder.getPath(), getFileName(downpath));
	      }else{
	       handler.sendEmptyMessage(DOWNLOADFAIL);
	       return;
	      }
	      if (!downloadFolder.exists()) {
	       downloadFolder.mkdirs();
	      }
	      // A failure to create the file is only logged; the download is still attempted.
	      if (!downloadedFile.exists()){
	        try {
	            downloadedFile.createNewFile();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	      }
	      // Exceptions that are not IOException, such as an interrupt during Thread.sleep, end the
	      // download here with only a log entry.
	      try {
	          downloadToFile(downpath, downloadedFile,MessageNumber);
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
		}
	/**
	 * Resumes or starts one HTTP download into saveFile, saving the offset as it goes and
	 * reporting failures through the notification or handler.
	 */
	public void downloadToFile(String downloadUrl,File saveFile,int MessageNumber)throws Exception{
		int downloadCount=0;
		int currentSize=0;
		int totalSize=0;
		long compeleteSize=0;
		int updateTotalSize=0;
		HttpURLConnection httpConnection=null;
		InputStream in=null;
		RandomAccessFile randomAccessFile=null;
		// A stored URL is preferred; a path never written to the database is used directly as the
		// URL.
		String m_downloadUrl=helper.Query(downloadUrl).GetUrl();
		if(m_downloadUrl==null)
			m_downloadUrl=downloadUrl;//如果是直接输入的下载地址，而不是调用DBhelper的写函数写到数据库的
		// Resume state: bytes already saved and the stored end position of the whole file.
		if(helper.isHasInfo(downloadUrl))
		{
			loadinfo=helper.Query(downloadUrl);
			compeleteSize=loadinfo.GetCompeleteSize();
			currentSize=loadinfo.GetCompeleteSize();
			totalSize=loadinfo.GetEndPos();
		}		
		// With no record both values are 0; a record whose saved count equals its end also resets
		// currentSize, so no Range header is sent and the file is requested from its start.
		if(totalSize==currentSize)
			currentSize=0;
		try
		{
				URL url=null;
				String getURL=MyURLCode.getEnCode(m_downloadUrl);
				url=new URL(getURL);
				httpConnection=(HttpURLConnection)url.openConnection();
				// Asks only for the remaining bytes, for example "bytes=400000-" after 400,000
				// bytes were saved.
				if(currentSize>0)
					httpConnection.setRequestProperty("RANGE", "bytes="+currentSize+"-");
				httpConnection.setConnectTimeout(10000);
				httpConnection.setRequestMethod("GET");
				httpConnection.setRequestProperty("Accept",
				"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				httpConnection.setRequestProperty("Accept-Language", "zh-CN");
				httpConnection.setRequestProperty("Referer", m_downloadUrl);
				httpConnection.setRequestProperty("Charset", "UTF-8");
				httpConnection.setRequestProperty("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				httpConnection.setRequestProperty("Connection", "Keep-Alive");
				httpConnection.connect();
				httpConnection.setReadTimeout(20000);
				// For a ranged request this is the size of the remaining part, not of the whole
				// file.
				updateTotalSize = httpConnection.getContentLength();
			// A 404 or a missing length shows the failure notification from this worker thread;
			// the toast is posted to handler because it needs a Looper thread.
			if(httpConnection.getResponseCode()==404||updateTotalSize<=0) 
			{
				mNotification.flags=Notification.FLAG_AUTO_CANCEL;
				mNotification.icon=R.drawable.warning;
				mNotification.contentView=null;
				Intent intent=new Intent(mContext,MyDownloadControl.class);
				intent.putExtra("compeleted", "failed");
				PendingIntent contentIntent=PendingIntent.getActivity(mContext,0,intent,	PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.setLatestEventInfo(mContext, getFileName(m_downloadpath), getString(R.string.loadfail), contentIntent);
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				cancelled = true;
				helper.Delete(m_downloadpath);
				if(downloadThread!=null)
					downloadThread=null;
				handler.post(new Runnable() { public void run() { Toast.makeText(mContext, getString(R.string.timeout), Toast.LENGTH_SHORT).show(); } });
				return;
			}
			in = httpConnection.getInputStream();
			// "rwd" writes file content through to storage on each write; seeking to the saved
			// count appends after the bytes already there.
			randomAccessFile =new RandomAccessFile(saveFile,"rwd");
			randomAccessFile.seek(compeleteSize);
			byte[] buffer = new byte[4*1024];
			int readsize=0;
			loadinfo.SetStartPos(currentSize);
			loadinfo.SetUrl(m_downloadUrl);
			loadinfo.SetCompeleteSize((int)compeleteSize);
			// The end position is recorded only on a fresh start, keeping the whole-file size of a
			// resumed download.
			if(currentSize==0)
				loadinfo.SetEndPos(updateTotalSize);
			// Keeps percentages based on the whole file: saved 400,000 of 1,000,000 and the server
			// reports 600,000 remaining, so 1,000,000 is used.
			if(totalSize>updateTotalSize)
				updateTotalSize=totalSize;
			float getfilesize = updateTotalSize;
			float avail_size=GetSDCardAvailSize();
			// Both sides are in megabytes; a 5,242,880-byte file needs at least 5 MB free.
			if(avail_size<getfilesize/1024/1024)
			{
				Log.v("MyService","sdcard avail size is not enough");
				Message msg=handler.obtainMessage();
				msg.what=DOWNLOADFAIL;
				handler.sendMessage(msg);
				return;
			}
			// The record is inserted once; later progress goes through helper.Update.
			if(!helper.isHasInfo(downloadUrl))
				 helper.Insert(loadinfo);
			// Ends at end of stream, when read returns -1, or as soon as exitFlag is set.
			while(((readsize=in.read(buffer))>0)&&!exitFlag) 
			{
				randomAccessFile.write(buffer,0,readsize);
				compeleteSize+=readsize;
				// Progress is saved and reported less often for smaller files. Over 10 MB a report
				// comes about every percent; from 2 to 10 MB about every two; at most 2 MB about
				// every five: downloadCount goes 5, 10, 15 as the percentage reaches 1, 10, 15. A
				// chunk reaching 100 percent always reports.
				if(getfilesize/1024/1024>10)
				{
					if(downloadCount==0||(int)(100*compeleteSize/updateTotalSize)-1>downloadCount|| 100*compeleteSize/updateTotalSize==100)
					{
						// helper.Update is keyed by the caller's path, so the stored URL is
						// replaced by it before each save.
						m_downloadUrl=downloadUrl;
						downloadCount++;
						// The saved offset is where a later resume continues after a pause.
						helper.Update(currentSize,(int)compeleteSize,m_downloadUrl);
						Message msg=handler.obtainMessage();
						msg.what=MessageNumber;
						msg.arg1=(int) (100*compeleteSize/updateTotalSize);
						progress=(int) (100*compeleteSize/updateTotalSize);
						handler.sendMessage(msg);
						Thread.sleep(2);
					}				
				}
				else if(getfilesize/1024/1024>2&&getfilesize/1024/1024<=10)
				{
					if(downloadCount==0||(int)(100*compeleteSize/updateTotalSize)-2>downloadCount|| 100*compeleteSize/updateTotalSize==100)
					{
						m_downloadUrl=downloadUrl;
						downloadCount+=2;
						helper.Update(currentSize,(int)compeleteSize,m_downloadUrl);
						Message msg=handler.obtainMessage();
						msg.what=MessageNumber;
						msg.arg1=(int) (100*compeleteSize/updateTotalSize);
						progress=(int) (100*compeleteSize/updateTotalSize);
						handler.sendMessage(msg);
						Thread.sleep(2);
					}
				}
				else if(getfilesize/1024/1024<=2 && (downloadCount==0||(int)(100*compeleteSize/updateTotalSize)-4>downloadCount|| 100*compeleteSize/updateTotalSize==100))
				{
						m_downloadUrl=downloadUrl;
						downloadCount+=5;
						helper.Update(currentSize,(int)compeleteSize,m_downloadUrl);
						Message msg=handler.obtainMessage();
						msg.what=MessageNumber;
						msg.arg1=(int) (100*compeleteSize/updateTotalSize);
						progress=(int) (100*compeleteSize/updateTotalSize);
						handler.sendMessage(msg);
						Thread.sleep(2);
				}
				// Queued DOWNLOAD messages are removed first, so no progress update redraws over
				// the cancel notification.
				if(cancelled)
				{
					Message msg=handler.obtainMessage();
					msg.what=DOWNLOADCANCEL;
					handler.removeMessages(DOWNLOAD);
					handler.sendMessage(msg);
					return;
				}
				// Pause leaves the record at its last saved offset and sends no message; broadcast
				// 1 later resumes from it.
				if(pausestatus)
				{break;}
			}				
		}
		catch(IOException e)
		{
			mNotification.flags=Notification.FLAG_AUTO_CANCEL;
			mNotification.icon=R.drawable.warning;
			mNotification.contentView=null;
			Intent intent=new Intent(mContext,MyDownloadControl.class);
			intent.putExtra("compeleted", "failed");
			PendingIntent contentIntent=PendingIntent.getActivity(mContext,0,intent,	PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setLatestEventInfo(mContext, getFileName(m_downloadpath), getString(R.string.loadfail), contentIntent);
			mNotificationManager.notify(NOTIFY_ID, mNotification);
			cancelled = true;
			helper.Delete(m_downloadpath);
			if(downloadThread!=null)
				downloadThread=null;
			handler.post(new Runnable() { public void run() { Toast.makeText(mContext, getString(R.string.timeout), Toast.LENGTH_SHORT).show(); } });
			e.printStackTrace();
		}
		finally
		{
			if(httpConnection!=null)
				httpConnection.disconnect();
			if(in!=null)
				in.close();
			if(randomAccessFile!=null)
				randomAccessFile.close();
		}
	}

	/**
	 * Free space in whole megabytes, truncated: 4096-byte blocks × 512,000 available gives 2000.
	 */
	private float GetSDCardAvailSize() {
		File filepath=Environment.getExternalStorageDirectory();
		StatFs staf=new StatFs(filepath.getPath());
		long blocksize=staf.getBlockSize();
		long availsize=blocksize*staf.getAvailableBlocks()/1024/1024;//可用空间，单位MB
		return availsize;
	}

	/**
	 * Text after the last '/'; with no slash lastIndexOf gives -1 and the whole string is
	 * returned.
	 */
	public String getFileName(String downloadpath)
	{
		return downloadpath.substring(downloadpath.lastIndexOf('/')+1);
	}
	/**
	 * Reads the int extra "control": 1 resumes, 2 pauses, 3 cancels, and any other value,
	 * including a missing extra (-1), is ignored.
	 */
	public class ServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context arg0, Intent arg1) 
		{
			int action=arg1.getIntExtra("control", -1);

			switch(action)
			{
				case 1:
				{
					pausestatus=false;
					cancelled=false;
					// The old worker is interrupted but not joined before the replacement starts;
					// the new one continues from the saved record.
					if(downloadThread!=null)
					{
						downloadThread.interrupt();
						downloadThread=null;
					}
						
					downloadThread=new DownloadThread(m_downloadpath, DOWNLOAD);
					downloadThread.start();
					break;
				}	
				case 2:
				{
					pausestatus=true;
					break;
				}
				case 3:
				{
					// The worker stops after its next chunk, while the failure notification and
					// record deletion happen here at once.
					cancelled=true;
					mNotification.flags=Notification.FLAG_AUTO_CANCEL;
					mNotification.contentView=null;
					mNotification.icon=R.drawable.warning;
					Intent intent=new Intent(mContext,MyDownloadControl.class);
					intent.putExtra("compeleted", "failed");
					PendingIntent contentIntent=PendingIntent.getActivity(mContext,0,intent,	PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.setLatestEventInfo(mContext, getFileName(m_downloadpath), getString(R.string.loadfail), contentIntent);
					mNotificationManager.notify(NOTIFY_ID, mNotification);
					helper.Delete(m_downloadpath);
					if(downloadThread!=null)
						downloadThread=null;
					break;
				}
			}
		}		
	}
}
