/*
 * Decides how to begin downloading one remote path into a folder on external storage. It checks
 * whether the file is already on disk, whether the DBHelper holds a record for the path, and
 * whether the binder reports a running thread. From these it shows a toast, asks the user through
 * AlertDialogs, or passes the path to the binder with SetDownLoadPath and then calls start. The
 * binded flag, set from outside through SetBinded, must be true before anything is started, and
 * the helper is closed in onDestory. Smaller helpers find the local file name, the free storage
 * and the remote content length.
 */
package com.ralsadex.familycloud.privateProtocol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.download.DBHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyDownload {
	private static final String TAG = "MyDownload";
	/**
	 * Supplied by the caller. It is keyed by the full remote path, which is passed to isHasInfo
	 * and Delete.
	 */
	private DBHelper helper;
	/**
	 * Remote path of the file to fetch. The last segment after '/' becomes the local file name.
	 */
	private String filepath;
	private Context mContext;
	private MyDownloadService.DownloadBinder binder;
	/**
	 * Last content length in bytes read by getRequestFileSize. It is kept between calls, so a
	 * failed request returns the previous value.
	 */
	private float filesize = 0;
	/**
	 * Starts false, so StartDownload starts nothing until SetBinded(true) has been called.
	 */
	private boolean binded = false ;
	/**
	 * Folder relative to the external storage root where FindFileName looks for an existing copy.
	 */
	public static String downloadDir = "TCLCloud/";
	/**
	 * Leaves filepath null, so SetDownloadPath must be called before StartDownload, or GetFileName
	 * throws a NullPointerException.
	 */
	public MyDownload(Context context,DBHelper helper,MyDownloadService.DownloadBinder binder){
		this.mContext = context;
		this.helper = helper;
		this.binder = binder;
	}
	public MyDownload(Context context,String path,DBHelper helper,MyDownloadService.DownloadBinder binder){
		this.mContext = context;
		this.filepath = path;
		this.helper = helper;
		this.binder = binder;
	}
	
	public void SetDownloadPath(String downloadpath){
		this.filepath = downloadpath;
	}
	
	/**
	 * Every path that starts a download first calls binder.SetDownLoadPath(filepath) and then
	 * binder.start(), so the binder always receives the path before it starts. When binded is
	 * false, the file-absent branch and the has-record branch do nothing at all.
	 */
	public void StartDownload(){
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			if(FindFileName(GetFileName(filepath),downloadDir) == false){
				// No local copy yet: start right away unless a download is already running
				if(binded){
					if(binder.threadNotEmpty() == true){
						Toast.makeText(mContext, mContext.getString(R.string.Toastmessage), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, GetFileName(filepath)+mContext.getString(R.string.beginload)+"\n"+mContext.getString(R.string.savedir), Toast.LENGTH_LONG).show();
						binder.SetDownLoadPath(filepath);
						binder.start();
					}
				}
			}else{
				// The file already exists locally, so the helper's record decides what happens
				// next. A null or closed helper only shows the downerror toast.
				if(helper != null && helper.isOpen()){
					if(helper.isHasInfo(filepath)){
						// A record exists for this path. If binded is false, the user sees
						// nothing.
						if(binded){
							if(binder.threadNotEmpty() == true){
								// The running thread is fetching this same path. Only the Yes
								// choice clears the record and restarts the download; the No
								// choice leaves everything as it is.
								if(binder.GetDownloadPath().equals(filepath)){
									final AlertDialog m_dialog = new AlertDialog.Builder(this.mContext)   
						       		.setTitle(mContext.getString(R.string.prompt))
						       		.setMessage(mContext.getString(R.string.promptmessage2))
						       		.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {   
						             	public void onClick(DialogInterface dialog, int which) {   		
						             	    
						             		Toast.makeText(mContext, GetFileName(filepath)+mContext.getString(R.string.beginload)+"\n"+mContext.getString(R.string.savedir), Toast.LENGTH_LONG).show();
						             		helper.Delete(filepath);
						             		binder.SetDownLoadPath(filepath);
						             		binder.start();
						             		Log.v(TAG,"binded-------redownload");
						             	}   
						       		}).setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
						       			public void onClick(DialogInterface dialog, int which) {
						       			}
						       		}).create();       
						    
						       		m_dialog.show();
								}else{
									Toast.makeText(mContext, mContext.getString(R.string.Toastmessage), Toast.LENGTH_SHORT).show();
								}
							}else{
					        	// No thread is running, so both buttons start the download. Yes
					        	// keeps the stored record, and No deletes it before starting.
					        	AlertDialog dialog = new AlertDialog.Builder(this.mContext)   
					        		.setTitle(mContext.getString(R.string.prompt))
					        		.setMessage(mContext.getString(R.string.promptmessage1))
					        		.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {   
					              	public void onClick(DialogInterface dialog, int which) {   		
					              	    
					              		Toast.makeText(mContext, GetFileName(filepath)+mContext.getString(R.string.beginload)+"\n"+mContext.getString(R.string.savedir), Toast.LENGTH_LONG).show();
					              		binder.SetDownLoadPath(filepath);
					              		binder.start();
					              	}   
					        		}).setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
					    	    		public void onClick(DialogInterface dialog, int which) {
					    	    			helper.Delete(filepath);
					    	    			Toast.makeText(mContext, GetFileName(filepath)+mContext.getString(R.string.beginload)+"\n"+mContext.getString(R.string.savedir), Toast.LENGTH_LONG).show();
					    	    			binder.SetDownLoadPath(filepath);
					    	    			binder.start();
					    	    		}
					    			}).create();       
					   					    
					        	dialog.show();
							}
						}
					}else{
						// The file is on disk but no record exists. Yes repeats the same binded,
						// running-thread and same-path checks as the has-record branch. The one
						// difference is that when no thread is running, it starts at once without
						// asking again.
						AlertDialog dialog = new AlertDialog.Builder(this.mContext)   
			        		.setTitle(mContext.getString(R.string.prompt))
			        		.setMessage(mContext.getString(R.string.promptmessage3))
			        		.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {   
			              	public void onClick(DialogInterface arg0, int arg1) {   		
			              		
			              		if(binded == true){
									if(binder.threadNotEmpty() == true){
										if(binder.GetDownloadPath().equals(filepath)){
											// The outer dialog's context is reached through
											// MyDownload.this because this code runs inside the
											// anonymous listener.
											final AlertDialog m_dialog = new AlertDialog.Builder(MyDownload.this.mContext)   
								       		.setTitle(mContext.getString(R.string.prompt))
								       		.setMessage(mContext.getString(R.string.promptmessage2))
								       		.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {   
								             	public void onClick(DialogInterface dialog, int which) {   		
								             	    
								             		helper.Delete(filepath);
								             		Toast.makeText(mContext, GetFileName(filepath)+mContext.getString(R.string.beginload)+"\n"+mContext.getString(R.string.savedir), Toast.LENGTH_LONG).show();
								             		binder.SetDownLoadPath(filepath);
								             		binder.start();
								             	}   
								       		}).setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
								       			public void onClick(DialogInterface dialog, int which) {
								       			}
								       		}).create();       
								    
								       		m_dialog.show();
										}else{
											Toast.makeText(MyDownload.this.mContext, mContext.getString(R.string.Toastmessage), Toast.LENGTH_SHORT).show();
										}
									}else{
							    		Toast.makeText(mContext, GetFileName(filepath)+mContext.getString(R.string.beginload)+"\n"+mContext.getString(R.string.savedir), Toast.LENGTH_LONG).show();
							    		binder.SetDownLoadPath(filepath);
							    		binder.start();
									}
				    				}
			              	}   
			        		}).setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
			    	    		public void onClick(DialogInterface dialog, int which) {
			    	    			Log.v("bindservice000000003","bindService");
			    	    		}
			    			}).create();       							
			   				// Any exception thrown by show() is printed and swallowed, so
			   				// StartDownload returns normally.
			   				try{    
			        			dialog.show();
			       			 }catch(Exception e){
			       				 e.printStackTrace();
			       			 }   	
						
					}
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.downerror), Toast.LENGTH_SHORT).show();
				}				
				
			}
		}else{
			// External storage is not mounted. A single OK button only dismisses the message.
			AlertDialog dialog = new AlertDialog.Builder(this.mContext)   
        		.setTitle(mContext.getString(R.string.prompt))
        		.setMessage(mContext.getString(R.string.SDmessage))
        		.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {   
              	public void onClick(DialogInterface dialog, int which) {       
         
              	}   							
        		}).create();   
				
        	dialog.show();
		}       
		
	}
	
	/**
	 * Builds the path from the external storage root, then strpath, then filename, and reports
	 * whether it exists. For example, "song.mp3" with downloadDir gives <root>/TCLCloud/song.mp3.
	 */
	public boolean FindFileName(String filename,String strpath){
		File fileDir = new File(Environment.getExternalStorageDirectory(),strpath);
		File file = new File(fileDir.getPath(), filename);
		boolean ishasfile;
		if(file.exists()){
			ishasfile = true;
		}else{
			ishasfile = false;
		}
		return ishasfile;
	}
	
	public String GetFileName(String downloadpath){
		return downloadpath.substring(downloadpath.lastIndexOf('/')+1);
	}
	
	private float GetSDCardAvailSize(){
		File filepath = Environment.getExternalStorageDirectory();
		StatFs staf = new StatFs(filepath.getPath());
		long blocksize = staf.getBlockSize();
		// Integer division truncates to whole MiB before the value becomes a float. For example,
		// 1000 blocks of 4096 bytes is 4096000 bytes, which becomes 4000 KiB and then 3 MiB, so
		// the method returns 3.0.
		long availsize = staf.getAvailableBlocks()*blocksize/1024/1024;
		return availsize;		
	}
	
	private float getRequestFileSize(String Url){
		URL url;
		int mfilesize = 0;
		try {
			url = new URL(Url);
			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();
			httpConnection.setConnectTimeout(10000);
			httpConnection.setRequestMethod("GET");
			httpConnection
					.setRequestProperty(
							"Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			httpConnection.setRequestProperty("Accept-Language", "zh-CN");
			httpConnection.setRequestProperty("Referer", Url);
			httpConnection.setRequestProperty("Charset", "UTF-8");
			httpConnection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			httpConnection.setRequestProperty("Connection", "Keep-Alive");
			httpConnection.connect();
			httpConnection.setReadTimeout(20000);
			// getContentLength gives the Content-Length header value in bytes, or -1 when the
			// length is unknown.
			mfilesize = httpConnection.getContentLength();
			
		} catch (Exception e) {
			Log.v("HttpConnection", "request failed!");
			e.printStackTrace();
		} finally {
			// A failed request leaves mfilesize at 0, which shows the timeout toast and keeps the
			// previous filesize. Any nonzero result, including -1, is stored.
			if(mfilesize == 0 ){
				Toast.makeText(mContext, mContext.getString(R.string.timeout), Toast.LENGTH_SHORT).show();
			}else{
				filesize = mfilesize;
			}
		}
		// Float division converts bytes to MiB. For example, 5242880 bytes gives 5.0.
		return filesize / 1024 / 1024;
		
	}
	
	/**
	 * Closes the helper without a null check, so it must have been supplied. After this call,
	 * StartDownload reports downerror if the helper reports it is no longer open.
	 */
	public void onDestory(){
		if(binded){
			Log.v(TAG,"unBind");
		}
		helper.Close();
	}

	/**
	 * Returns false when no binder was supplied. Otherwise it returns what threadNotEmpty reports.
	 */
	public boolean GetDownloadThreadStatus(){
		boolean threadRunning = false;
		if(binder != null){
			if(binder.threadNotEmpty() == true){
				threadRunning = true;
			}
			else{
				threadRunning = false;
			}
		}
		return threadRunning;
	}

	/**
	 * Must be called with true by the owner once the binder is usable. Every start in
	 * StartDownload depends on this flag.
	 */
	public void SetBinded(boolean value) {

		this.binded = value;
		
	}
	
	
	
}
