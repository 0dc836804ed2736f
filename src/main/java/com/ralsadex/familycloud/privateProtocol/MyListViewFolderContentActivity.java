/*
 * Lists the files of the current folder, held in DeviceContentActivity.myCurrentPathAllFiles, and
 * lets the user play, select, share, delete or download them. A tap outside selection mode builds
 * a playlist from every row and opens the local music or video player at the tapped position. A
 * long press or the menu key toggles a selection mode, in which hookFlag records the checked rows.
 * The share button sends the checked rows to a renderer over the private protocol or DLNA, and the
 * delete button either deletes local files or downloads one remote file through the bound
 * MyDownloadService. Worker threads report back through mHandler, and onResume must run first
 * because it builds hookFlag and the adapter.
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
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.familycloud.DeleteFile;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.common.MySharedDeviceAdapter;
import com.ralsadex.familycloud.common.MyURLCode;
import com.ralsadex.familycloud.control.VideoControlActivity;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.download.DBHelper;
import com.ralsadex.familycloud.local.music.Serialmilist;
import com.ralsadex.familycloud.local.music.milist;
import com.ralsadex.familycloud.local.music.musicplayer;
import com.ralsadex.familycloud.local.video.VideoPlayerActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.sharedFilesInfo.MyFilesInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity state lives in instance fields that the listeners registered in onCreate, the broadcast
 * receiver, the adapter and mHandler all read and write. Row positions, hookFlag indexes and the
 * indexes of DeviceContentActivity.myCurrentPathAllFiles must stay aligned.
 */
public class MyListViewFolderContentActivity extends Activity{
	private ListView myListViewFolderContent = null;		//显示内容的ListView
	private MyListViewFolderContentAdapter myListViewFolderContentAdapter = null;		//Adapter	
	private URL url = null;		//URL
	
	private MyBroadcastReciver myBroadcastReciver = null;
	
	private RelativeLayout selectTitle = null;		//选择栏头部
	private LinearLayout bottomMenu = null;			//播放栏下部
	private ImageView shared = null;					//发送选项
	private ImageView delete = null;					//删除选项		
	
	/**
	 * True while the select-all title and bottom menu are shown. The adapter reads it to show a
	 * selection box on each row, and the tap, long-press and key handlers read it to choose their
	 * branch.
	 */
	private boolean isShowMenu = false;			//是否已经显示播放栏菜单
	private boolean isShowHook = false;			//是否已经显示全选是对勾
	
	/**
	 * One flag per row, at the same index as in DeviceContentActivity.myCurrentPathAllFiles.
	 * onResume rebuilds it with every flag false, and so does a finished delete, because removing
	 * rows shifts every later index.
	 */
	private boolean[] hookFlag = null;
	/**
	 * Static, so every instance of this activity shares the count. The select-all, tap, back-key
	 * and menu-key handlers and onResume set it.
	 */
	private static int checkedCount = 0;			//已选中的数量
	
	private ImageView hook = null;		//全选的对勾
	
	private boolean isClickShard = false;	//是否显示发送的设备
	private ListView sharedDeviceListView = null;	//发送设备的list
	private MySharedDeviceAdapter mySharedDeviceAdapter = null;			//发送的Adapter
	
	private MyPowerManager myPowerManager = null;
	/**
	 * Points at this activity itself. The service is bound through its application context so the
	 * binding is not tied to this activity's own context.
	 */
	private Context mContext = this;
	private DBHelper helper;
	private MyDownload mydownload;
	/**
	 * Decides whether the next single-file download must create mydownload first or can reuse the
	 * existing one.
	 */
	private boolean isFirstDownload = true;
	/**
	 * These three values are the msg.what codes that the worker threads send and that mHandler
	 * switches on.
	 */
	private static final int FINISHDELETE = 1;
	private static final int SENDFAILURE = 2;
	private static final int SENDSUCCESS = 3;
	/**
	 * Becomes true only once onServiceConnected runs. onDestroy unbinds only when it is set.
	 */
	private boolean avtivity_binded = false;
	private ProgressDialog progressDialog = null;
	private ProgressDialog deleteProgressDialog = null;
	/**
	 * Hold copies of the URI and name lists for the last DLNA share. The SENDSUCCESS case in
	 * mHandler passes them to VideoControlActivity, because the worker thread that reports success
	 * does not carry them.
	 */
	private ArrayList<String> uri_list = null;
	private ArrayList<String> dlnaname_list = null;

	/**
	 * Fills binder when MyDownloadService connects and clears it on disconnect. The download
	 * branch of the delete button checks binder for null before it uses it.
	 */
	private ServiceConnection listView_conn = new ServiceConnection() {

		//与服务的连接断开时调用
		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null; // 这个回调函数是必须实现的
			Log.v("MyListViewFold", "unBind");
		}

		//Android系统在与服务连接成功时会调用该函数
		@Override
		public void onServiceConnected(ComponentName name, IBinder service_bind) {
			// The cast requires the service's onBind to return a MyDownloadService.DownloadBinder.
			binder = (MyDownloadService.DownloadBinder) service_bind;
			Log.v("MylistView", "bindService");
			avtivity_binded = true;
		}

	};
	private MyDownloadService.DownloadBinder binder ;
	/**
	 * Binds the download service, finds the views and installs every listener. The row data,
	 * hookFlag and the adapter are not built here; onResume builds them, and it always runs before
	 * the user can touch the list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_folder_content); 
		uri_list = new ArrayList<String>();
		dlnaname_list = new ArrayList<String>();
		myPowerManager = new MyPowerManager(this);
		
		myListViewFolderContent = (ListView)findViewById(R.id.listViewfolderContentId);
		
		
		// Binding through the application context with BIND_AUTO_CREATE starts the service if it
		// is not running. onDestroy has to unbind through the same application context.
		if(!avtivity_binded){
			Intent service_intent= new Intent(this,MyDownloadService.class);	
			mContext.getApplicationContext().bindService(service_intent, listView_conn, Context.BIND_AUTO_CREATE);		//绑定服务	
		}
		// helper is handed to MyDownload together with the binder when the first single-file
		// download starts.
		helper = new DBHelper(mContext);
		selectTitle = (RelativeLayout)findViewById(R.id.listViewSelectTitle);
		bottomMenu = (LinearLayout)findViewById(R.id.listViewBottomMenu);
		hook = (ImageView)findViewById(R.id.listViewHook);
		sharedDeviceListView = (ListView)findViewById(R.id.listViewSharedDeviceId);
		
		//设置全选功能的监听器, 选中全部图片和没选的图片
		selectTitle.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				
				MyLog.v("select click");
				
				// Select-all sets every flag and checkedCount to the row count, or clears both to 0.
				// hookFlag must already have been built in onResume.
				if(isShowHook == false){
					hook.setVisibility(View.VISIBLE);
					isShowHook = true;
					for(int i = 0; i < hookFlag.length; i++){
						hookFlag[i] = true;
					}
					checkedCount = hookFlag.length;
					myListViewFolderContentAdapter.notifyDataSetChanged();
				}else{
					hook.setVisibility(View.GONE);
					isShowHook = false;
					for(int i = 0; i < hookFlag.length; i++){
						hookFlag[i] = false;
					}
					checkedCount = 0;
					myListViewFolderContentAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		//发送分享接口
		shared = (ImageView)findViewById(R.id.listViewShared);
		// Flow of a share: the checked rows are counted, a device picker is shown from
		// MainUiActivity.rendererDeviceInfoList, and the chosen device's type decides between the
		// private-protocol commands and DLNA playback.
		shared.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View arg0) {
				
				
					int selectedCount = 0;	//判断有没有选择
					for(int i = 0; i < hookFlag.length; i++){
						if(hookFlag[i] == true){
							selectedCount++;
						}
					}
					
					// selectedCount counts checked rows; zero shows a toast instead of the device picker.
					if(selectedCount == 0){
						Toast.makeText(getParent(),
								getString(R.string.sharedError), Toast.LENGTH_SHORT).show();
					}else{
						// The picker appears only when at least one renderer is known; a null or
						// empty list shows the nofounddevice toast instead.
						if(MainUiActivity.rendererDeviceInfoList != null && MainUiActivity.rendererDeviceInfoList.size() != 0){
							mySharedDeviceAdapter = new MySharedDeviceAdapter(MyListViewFolderContentActivity.this, MainUiActivity.rendererDeviceInfoList);
							AlertDialog.Builder builder = new AlertDialog.Builder(getParent());  
							builder.setTitle(getString(R.string.playersetup));  
							builder.setAdapter(mySharedDeviceAdapter, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Runs when a device row is picked; which is its index in
									// MainUiActivity.rendererDeviceInfoList, the same list that
									// MySharedDeviceAdapter shows.
									sharedDeviceListView.setVisibility(View.INVISIBLE);	
									String uri = null;
									ArrayList<String> list = new ArrayList<String>();  
									ArrayList<String> list_name = new ArrayList<String>();  
									ArrayList<String> list_name_songer = new ArrayList<String>();  
									ArrayList<String> list_name_ablm = new ArrayList<String>();
									List<milist> fList = new ArrayList<milist>();
									// Builds four parallel lists in row order, one entry per
									// checked row. A null name, artist or album becomes an empty
									// string so that later index lookups line up. For example,
									// with rows 1 and 4 checked, index 0 of each list comes from
									// row 1 and index 1 from row 4.
									for(int i = 0; i < hookFlag.length; i++){
										if(hookFlag[i] == true){
											uri = DeviceContentActivity.path +DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileName();  
											list.add(MyURLCode.getEnCode(uri));
											if(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileName() == null){
												list_name.add("");  
											}else{
												list_name.add(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileName());  
											}
											if(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileArtis() == null){
												list_name_songer.add("");  
											}else{
												list_name_songer.add(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileArtis());  
											}
											if(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileAlbum() == null){
												list_name_ablm.add("");  
											}else{
												list_name_ablm.add(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileAlbum());							  
											}
										}
									}
									// uri is left holding the first encoded entry; the single-file
									// private sends below use it.
									if(list.size() >0)
									{
									     uri=list.get(0);
									}
									
									for(int i=0;i<list.size();i++)
									{
										milist ml_temp=new milist();
										String name_temp = list_name.get(i);
										ml_temp.setMusicpath(list.get(i));
										ml_temp.setMusicname(name_temp);
										ml_temp.setAlbume(list_name_ablm.get(i));
										Log.v("ablm", "list_name_ablm="+list_name_ablm.get(i));
										
										// The type is the text after the last dot, so "song.mp3"
										// gives "mp3" and "a.b.flac" gives "flac"; a name with no
										// dot gets a single space.
										if(name_temp.lastIndexOf(".")>-1)
										{
											ml_temp.setMusictype(name_temp.substring(name_temp.lastIndexOf(".")+1));
										}
										else 
											ml_temp.setMusictype(" ");
										ml_temp.setSonger(list_name_songer.get(i));
										fList.add(ml_temp);
									}
									
									Serialmilist sml=new Serialmilist(fList);
									// get(0) needs at least one checked row; this dialog is only
									// shown after selectedCount counted one.
									milist mt=sml.getMilist().get(0);
									
									
									// A device whose name contains the R.string.local text is
									// skipped entirely: neither branch runs, and the dialog simply
									// closes.
									if(!(MainUiActivity.rendererDeviceInfoList.get(which).getDeviceName().indexOf(getString(R.string.local))>-1 )){
										// Private-protocol devices get commands through
										// MainUiActivity.m_api. A new socket to the device's IP is
										// opened before any send.
										if(MainUiActivity.rendererDeviceInfoList.get(which).getIsPrivateDevice() == true){		//私有协议
											Intent intent = new Intent();
											intent.setClass(MyListViewFolderContentActivity.this, VideoControlActivity.class);
											String ip = MainUiActivity.rendererDeviceInfoList.get(which).getDeviceIp();
											MainUiActivity.m_api.NewNetSocket(ip);
											
											if(DeviceContentActivity.fileType.equals("audio")){
												// One checked row is sent as a single item with its
												// album, artist and name; two or more are sent as a
												// list that starts at index 0.
												if(list.size()==1){
													MyLog.v("music list_name=====>>>>>"+list_name.get(0));
													MyLog.v("music list_name_ablm=====>>>>>"+list_name_ablm.get(0));
													MyLog.v("music list_name_songer=====>>>>>"+list_name_songer.get(0));
													
													MainUiActivity.m_api.sendaudio(uri,list_name_ablm.get(0)
															,list_name_songer.get(0), list_name.get(0));
												}
												else{
													
													MainUiActivity.m_api.sendaudiolist(0, list,list_name_ablm,list_name_songer,list_name);
												}
												
												
												
												// VideoControlActivity receives the media type, the
												// "private" net type, the IP and the full URI and
												// name lists, so it can control the same device and
												// playlist.
												Bundle bundle = new Bundle();
												bundle.putString("media_type", "audio");
												bundle.putString("net_type", "private");
												bundle.putStringArrayList("list_name", list_name);
												bundle.putString("ip", ip);
												bundle.putStringArrayList("list", list);
												intent.putExtras(bundle);
												startActivityForResult(intent, 0);
											}else{
												if(list.size()==1){
													MainUiActivity.m_api.sendvideo(uri);
												}
												else{
													MainUiActivity.m_api.sendvideolist(0, list);
												
												}
												
												Bundle bundle = new Bundle();
												bundle.putString("media_type", "video");
												bundle.putString("net_type", "private");
												bundle.putString("ip", ip);
												bundle.putStringArrayList("list", list);
												bundle.putStringArrayList("list_name", list_name);
												intent.putExtras(bundle);
												startActivityForResult(intent, 0);
											}
										}
										else{		//DLNA
											// The lists are copied into fields because the
											// SENDSUCCESS case of mHandler, which runs later,
											// builds the control screen from them.
											uri_list.clear();
											uri_list.addAll(list);
											dlnaname_list.clear();
											dlnaname_list.addAll(list_name);
											// Without MainActivity.remoteController nothing is
											// sent and no dialog appears.
											if(MainActivity.remoteController !=null){
												final String uuid = MainUiActivity.rendererDeviceInfoList.get(which).getDeviceUPNP();
												int i = 0;
												// Only the first checked row is played on the DLNA
												// renderer: each branch starts its worker and
												// returns at once. The whole list still reaches the
												// control screen on success. The check after the
												// loop is reached only when no flag is set.
												for(i = 0; i < hookFlag.length; i++){
													if(hookFlag[i] == true){
														try {
															uri = DeviceContentActivity.path +DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileName();  
															// The URL is built from the same encoded path used
															// by the private branch. If the constructor throws,
															// url keeps whatever value it held before.
															url = new URL(MyURLCode.getEnCode(uri));
														} catch (MalformedURLException e) {
															e.printStackTrace();
														}catch(Exception e){
															e.printStackTrace();
														}
														// The worker thread needs a final copy of the URL,
														// because the field url can be reassigned.
														final URL url2 = url;
														MyLog.v("paly url:" + String.valueOf(url));
														// The progress dialog stays open until mHandler gets
														// SENDSUCCESS or SENDFAILURE and dismisses it.
														if(DeviceContentActivity.fileType.equals("audio")){
															progressDialog = new ProgressDialog(getParent());
															progressDialog.setTitle("");
															progressDialog.setMessage(getString(R.string.loading));
															progressDialog.show();
															new Thread(new Runnable() {
																
																@Override
																public void run() {
																	// prepare() gives this worker thread its own message
																	// queue. It is quit once the result is posted to
																	// mHandler, so loop() returns and the thread ends.
																	Looper.prepare();
																	MainActivity.remoteController.stop(uuid);
																	// A return value of 0 counts as success; any other
																	// value reports SENDFAILURE. On success the bundle
																	// carries the device UUID and "audio" so mHandler
																	// can open the control screen.
																	int sucessflag = MainActivity.remoteController.play(uuid, url2, "object.item.audioItem");
																	if(sucessflag != 0)
																	{
																		Message msg = new Message();
																		msg.what = SENDFAILURE;
																		mHandler.sendMessage(msg);
																	}else{
																		Message msg = new Message();
																		msg.what = SENDSUCCESS;
																		Bundle bundle = new Bundle();
																		bundle.putString("shareuuid", uuid);
																		bundle.putString("media_type", "audio");
																		msg.setData(bundle);
																		mHandler.sendMessage(msg);
																	}
																	Looper.myLooper().quit();
																	Looper.loop();
																}
															}).start();
															return;
														}else{
															progressDialog = new ProgressDialog(getParent());
															progressDialog.setTitle("");
															progressDialog.setMessage(getString(R.string.loading));
															progressDialog.show();
															new Thread(new Runnable() {
																
																@Override
																public void run() {
																	Looper.prepare();
																	// Unlike the audio branch, the video branch calls
																	// play without a stop first, with the video item
																	// class. Its result is reported the same way, with
																	// "video" as the media type.
																	int sucessflag = MainActivity.remoteController.play(uuid, url2, "object.item.videoItem");
																	if(sucessflag != 0)
																	{
																		Message msg = new Message();
																		msg.what = SENDFAILURE;
																		mHandler.sendMessage(msg);
																	}else{
																		Message msg = new Message();
																		msg.what = SENDSUCCESS;
																		Bundle bundle = new Bundle();
																		bundle.putString("shareuuid", uuid);
																		bundle.putString("media_type", "video");
																		msg.setData(bundle);
																		mHandler.sendMessage(msg);
																	}
																	Looper.myLooper().quit();
																	Looper.loop();
																}
															}).start();
															return;
														}
													}
												}
												if(i == hookFlag.length){
													MyLog.v("no select!!!");
												}
											}
										}
									}
								}
							});
							// The dialog is built on getParent(), the activity that embeds this
							// one, as are the toasts and dialogs that use getParent() elsewhere.
							builder.create().show();
						}else{
							Toast.makeText(getParent(),
									getString(R.string.nofounddevice), Toast.LENGTH_SHORT).show();
						}
					}
				
				
			}
		});
		
		delete = (ImageView)findViewById(R.id.listViewDelete);

		// On a remote device the same button shows the download icon and its click downloads
		// instead of deleting.
		if(!DeviceContentActivity.isLocalDevice)
		{
			delete.setImageResource(R.drawable.download);
		}
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Local branch: collects the full path, thumbnail path and row index of each
				// checked row. It asks for confirmation before deleting anything.
				if(DeviceContentActivity.isLocalDevice)
				{

						// Sized to the row count, but only the first index entries are filled, in
						// ascending row order. The removal loop relies on that order.
						int[]indexList=new int[hookFlag.length];
						int index=0;
						List<String> sList = new ArrayList<String>();
						List<String> thumbnailsList = new ArrayList<String>();
						for(int i = 0; i < hookFlag.length; i++){
							if(hookFlag[i] == true){
								String path=DeviceContentActivity.myCurrentPathAllFiles.get(i).getFilePath()+"/"+DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileName();
								MyLog.v("detete:" + path);
								sList.add(path);
								String thumbnailspath=DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileThumbnailsPath();
								MyLog.v("detete:" + thumbnailspath);
								thumbnailsList.add(thumbnailspath);
								indexList[index++]=i;
							}
						}
					// With nothing checked, the deleteError toast is shown and no dialog appears.
					if(sList.size()>0){
	
							AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setTitle(R.string.deleteWarn);
							builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
		
										}
									});
							builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								
									Log.i("ListFolder","000size="+DeviceContentActivity.myCurrentPathAllFiles.size());
									deleteProgressDialog = new ProgressDialog(getParent());
									deleteProgressDialog.setTitle("");
									deleteProgressDialog.setMessage(getString(R.string.deleting));
									deleteProgressDialog.show();
									// File deletion runs on a new thread while
									// deleteProgressDialog stays on screen. The list changes and
									// FINISHDELETE happen back on the UI thread.
									new Thread(new Runnable() {

										@Override
										public void run() {
											DeleteFile deleteFile=new DeleteFile();
											// Files and their thumbnails go first, then the
											// matching MediaStore rows, each matched by exact
											// path. The rows, the list and hookFlag change on
											// the UI thread the list view reads on.
											deleteFile.deleteFile(sList);
											deleteFile.deleteFile(thumbnailsList);
											runOnUiThread(new Runnable() { public void run() {
											
											for(int j=0;j<sList.size();j++)
											{
												Log.i("ListFolder", "path="+ sList.get(j));
												if(DeviceContentActivity.fileType.equals("audio"))
												{
													String where=MediaStore.Audio.Media.DATA+"=?";
													int deletedRows=getParent().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, new String[]{sList.get(j)});
													
													Log.i("ListFolder","delete flag="+deletedRows);
													
												}
												else
												{
													String where=MediaStore.Images.Media.DATA+"=?";
													int deletedRows=getParent().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[]{sList.get(j)});
													Log.i("ListFolder","delete flag="+deletedRows);
												}
												Log.i("ListFolder","indexList["+j+"]"+indexList[j]);
												// Removing a row shifts every later row left by one,
												// so the next stored index is lowered by the number
												// of rows already removed. For example, with rows 2,
												// 5 and 7 checked: remove 2, then 5 becomes 4;
												// remove 4, then 7 becomes 5; remove 5. Each index
												// is adjusted only just before it is used.
												DeviceContentActivity.myCurrentPathAllFiles.remove(indexList[j]);
												int k=j+1;
												if(k<sList.size())
												{
													indexList[k]=indexList[k]-j-1;
												}
											}
											//刷新数组hookFlag
											hookFlag = new boolean[DeviceContentActivity.myCurrentPathAllFiles.size()];
											for(int i = 0; i < hookFlag.length; i++){
												hookFlag[i] = false;
											}
											// mHandler is on the main thread, so FINISHDELETE is
											// handled after this runnable returns, and that is
											// where the adapter is refreshed.
											Message msg=new Message();
											msg.what=FINISHDELETE;
											mHandler.sendMessage(msg);
											}});
										}
									}).start();	
								// Runs straight after the thread starts, so the size it logs is
								// usually the size before the delete.
								Log.i("ListFolder","11111size="+DeviceContentActivity.myCurrentPathAllFiles.size());
								}
							});
							builder.create().show();
						}
						else
					{
						Toast.makeText(getParent(),getString(R.string.deleteError), Toast.LENGTH_SHORT).show();
	
					}	
			}
				else{
			            // Remote branch: counts the checked rows and keeps the path of the last
			            // one. A download starts only when exactly one row is checked; zero shows
			            // choosefile and more than one shows mutildownload.
			            String downloadpath = "";
			            int downloadnumber = 0;
			            for(int i = 0; i < hookFlag.length; i++){
			                if(hookFlag[i] == true){
			                	downloadpath = DeviceContentActivity.path +DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileName();
			                	downloadnumber++;
			                }
			            }
			            if(downloadnumber == 0){
			            	Toast.makeText(getApplicationContext(), getString(R.string.choosefile), Toast.LENGTH_SHORT).show();
			            }else if(downloadnumber == 1){
			            	Log.v("downloadpath", downloadpath);
			            	// binder is null until the service connection arrives: nothing can start yet.
			            	if(binder == null){
			            		Toast.makeText(mContext, getString(R.string.downerror), Toast.LENGTH_SHORT).show();
			            		return;
			            	}
			            	// isFirstDownload is cleared before the busy check. When that check
			            	// returns early, the next click finds mydownload null, shows downerror
			            	// and sets isFirstDownload back to true, so the click after that tries
			            	// again.
			            	if(isFirstDownload){
								isFirstDownload = false;
								if(binder.threadNotEmpty()){
    								Toast.makeText(getApplicationContext(), 
    									getString(R.string.downloading),Toast.LENGTH_SHORT).show();
	    							return;
	    						}
								// One MyDownload is created on the first download and reused for
								// later ones, which only change the path and start again.
								mydownload = new MyDownload(mContext, helper, binder);
								mydownload.SetBinded(true);
								mydownload.SetDownloadPath(downloadpath);
								mydownload.StartDownload();
							}else{
								if(mydownload == null){
									Toast.makeText(mContext, getString(R.string.downerror), Toast.LENGTH_SHORT).show();
									isFirstDownload = true;
									return;
								}
								mydownload.SetDownloadPath(downloadpath);
								mydownload.StartDownload();
							}
			            }else if(downloadnumber > 1){
			            	Toast.makeText(getApplicationContext(), getString(R.string.mutildownload), Toast.LENGTH_SHORT).show();
			            }
			}
			}
		});
		// 设置长按监听器
		myListViewFolderContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// A long press on any row toggles selection mode. Hiding it clears every flag,
				// closes the share list and hides the select-all hook. Showing it leaves the flags
				// as they are.
				if(isShowMenu == true){
					
					// The title slides up 70 pixels and the bottom menu slides down 100 pixels
					// while both are set to GONE. Showing reverses the same offsets.
					TranslateAnimation translate1 = new TranslateAnimation(0, 0, 0, -70);
					translate1.setDuration(MyConstant.showTime);
					selectTitle.startAnimation(translate1);
				
					
					
					TranslateAnimation translate2 = new TranslateAnimation(0, 0, 0, 100);
					translate2.setDuration(MyConstant.showTime);
					bottomMenu.startAnimation(translate2);
				
					hook.setVisibility(View.GONE);
					selectTitle.setVisibility(View.GONE);
					bottomMenu.setVisibility(View.GONE);
					
					isShowMenu = false;
					isShowHook = false;
					sharedDeviceListView.setVisibility(View.GONE);
					isClickShard = false;
					
					for(int i = 0; i < hookFlag.length; i++){
						hookFlag[i] = false;
					}
					
					myListViewFolderContentAdapter.notifyDataSetChanged();
				}else{
					
					TranslateAnimation translate1 = new TranslateAnimation(0, 0, -70, 0);
					translate1.setDuration(MyConstant.showTime);
					selectTitle.startAnimation(translate1);
					
					
					
					TranslateAnimation translate2 = new TranslateAnimation(0, 0, 100, 0);
					translate2.setDuration(MyConstant.showTime);
					bottomMenu.startAnimation(translate2);
					
					
					selectTitle.setVisibility(View.VISIBLE);
					bottomMenu.setVisibility(View.VISIBLE);
					isShowMenu = true;
					myListViewFolderContentAdapter.notifyDataSetChanged();
					
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
			
		});
		
		// 设置点击事件监听器
		myListViewFolderContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

								
                // The condition reduces to a local device that is not in Baidu mode (isNewVersion,
                // a BAIDU device type and isOpenBaidu all true). Only in that case is the tapped
                // file checked on disk, and a missing file stops the click with the fileerror
                // toast.
                if(((!DeviceContentActivity.isLocalDevice)||!MyConstant.isNewVersion || !DeviceContentActivity.deviceType.equals(MyConstant.BAIDU)||!MyConstant.isOpenBaidu)
                		&& DeviceContentActivity.isLocalDevice){
						String name=DeviceContentActivity.myCurrentPathAllFiles.get(arg2).getFilePath()+"/"+DeviceContentActivity.myCurrentPathAllFiles.get(arg2).getFileName();
						if(name==null)
						{
							Toast.makeText(getParent(), getString(R.string.fileerror),Toast.LENGTH_SHORT).show();
							return;
						}
						if (!new File(name).exists()) {
							Toast.makeText(getParent(),getString(R.string.fileerror), Toast.LENGTH_SHORT).show();
							return;
						}
						MyLog.v("click:"+name);
                }
					// Outside selection mode a tap plays; inside it, a tap toggles the row's
					// check.
					if(isShowMenu == false){						
						// The Baidu-mode branch builds its playlist from each row's file path
						// converted by BaiduPCSAPIConfig.streamUrl, with names, artists, albums
						// and thumbnail paths added as they are, including nulls.
						if((DeviceContentActivity.isLocalDevice)&&MyConstant.isNewVersion && DeviceContentActivity.deviceType.equals(MyConstant.BAIDU)&& MyConstant.isOpenBaidu)
						{
							ArrayList<String> list = new ArrayList<String>();  
							ArrayList<String> list_name = new ArrayList<String>();  
							ArrayList<String> list_name_songer = new ArrayList<String>();  
							ArrayList<String> list_name_ablm = new ArrayList<String>();
							List<milist> fList = new ArrayList<milist>();
							ArrayList<String> list_ThumbnailsPath = new ArrayList<String>();
							for(int i=0;i<DeviceContentActivity.myCurrentPathAllFiles.size();i++)
							{
								String s = DeviceContentActivity.myCurrentPathAllFiles.get(i).getFilePath();
								Log.v("ListBaidu", "Baidu audeo path:"+s);
								// In Baidu mode each row is streamed from the Baidu PCS download
								// endpoint, its path URL-encoded as in the other branch.
								s=com.ralsadex.familycloud.baidu.BaiduPCSAPIConfig.streamUrl(s);
								list.add(s);
								list_name.add(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileName());
								list_name_songer.add(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileArtis());
								list_name_ablm.add(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileAlbum());
								list_ThumbnailsPath.add(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileThumbnailsPath());
							}
							String uri=null;
							if(list.size()>arg2)
							{
								uri=list.get(arg2);
							}
							// Audio plays only when the tapped name ends with one of the
							// R.array.fileEndingAudio entries. musicplayer receives the tapped
							// item, the whole serialized list and the position; other names show
							// the not-supported dialog.
							if(DeviceContentActivity.fileType.equals("audio"))
							{
								
								for(int i=0;i<list.size();i++)
								{
									milist ml_temp=new milist();
									String name_temp = list_name.get(i);
									ml_temp.setMusicpath(list.get(i));
									ml_temp.setMusicname(name_temp);
									ml_temp.setAlbume(list_name_ablm.get(i));
									ml_temp.setThumbnailsPath(list_ThumbnailsPath.get(i));
									if(name_temp.lastIndexOf(".")>-1)
										ml_temp.setMusictype(name_temp.substring(name_temp.lastIndexOf(".")+1));
									else 
										ml_temp.setMusictype(" ");
									ml_temp.setSonger(list_name_songer.get(i));
									fList.add(ml_temp);
								}
								
								Serialmilist sml=new Serialmilist(fList);
								// arg2 indexes fList directly because fList has one entry per row
								// in row order.
								milist mt=sml.getMilist().get(arg2);
								String musicname = mt.getMusicname();
								if(checkEndsWithInStringArray(musicname, getParent().getResources().getStringArray(R.array.fileEndingAudio))){
									Intent intent = new Intent();
									intent.setClass(MyListViewFolderContentActivity.this,musicplayer.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("serial", mt);
									bundle.putSerializable("allserial", sml);
									intent.putExtras(bundle);
									intent.putExtra("position", arg2);
									startActivityForResult(intent,0);
								}else{
									new AlertDialog.Builder(MyListViewFolderContentActivity.this)
									.setTitle(R.string.sorry).setMessage(R.string.wrong_FileNotSupport)
									.setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).setCancelable(false).show();
								}	
								
							}
							else
							{
								// Video opens VideoPlayerActivity with every row's URI and name
								// and the tapped position, so playback can move through the
								// folder.
								Intent intent = new Intent("video");    
				                intent.putExtra("position", arg2);
				                intent.putStringArrayListExtra("urilist", list);
				                intent.putStringArrayListExtra("video_name_list", list_name);
				                intent.setClass(MyListViewFolderContentActivity.this, VideoPlayerActivity.class);
				                startActivity(intent);
				                return;
							}
						}					
						else
						{
							// This branch plays on this device, so MainActivity.isRemotePlay is
							// cleared before the lists are built.
							MainActivity.isRemotePlay = false;
							ArrayList<String> list = new ArrayList<String>();  
							ArrayList<String> list_name = new ArrayList<String>();  
							ArrayList<String> list_name_songer = new ArrayList<String>();  
							ArrayList<String> list_name_ablm = new ArrayList<String>();
							List<milist> fList = new ArrayList<milist>();
							ArrayList<String> list_ThumbnailsPath = new ArrayList<String>();
							// Each row's URI is the DeviceContentActivity.path prefix plus the
							// file name, encoded by MyURLCode.getEnCode. Null names, artists and
							// albums become empty strings so that every list keeps one entry per
							// row.
							for(int i=0;i<DeviceContentActivity.myCurrentPathAllFiles.size();i++)
							{	
								String s = DeviceContentActivity.path +DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileName();
								System.out.println(MyURLCode.getEnCode(s));
								list.add(MyURLCode.getEnCode(s));
								if(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileName() == null){
									list_name.add("");  
								}else{
									list_name.add(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileName());  
								}
								if(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileArtis() == null){
									list_name_songer.add("");  
								}else{
									list_name_songer.add(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileArtis());  
								}
								if(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileAlbum() == null){
									list_name_ablm.add("");  
								}else{
									list_name_ablm.add(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileAlbum());							  
								}
								// A null thumbnail path becomes an empty string. Any other path is
								// prefixed with DeviceContentActivity.httpAndPort and then
								// encoded, as the adapter does for remote thumbnails.
								String ThumbnailsPath = DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileThumbnailsPath();
								if(DeviceContentActivity.myCurrentPathAllFiles.get(i).getFileThumbnailsPath() == null){
									
									list_ThumbnailsPath.add("");
								}else{
									ThumbnailsPath =DeviceContentActivity.httpAndPort+ ThumbnailsPath;
									
									list_ThumbnailsPath.add(MyURLCode.getEnCode(ThumbnailsPath));
								}
								
							}
							String uri=null;
							if(list.size()>arg2)
							{
								uri=list.get(arg2);
							}
							if(DeviceContentActivity.fileType.equals("audio"))
							{
								
								// Same per-row milist building as in the Baidu branch, so index
								// arg2 of the result is the tapped row.
								for(int i=0;i<list.size();i++)
								{
									milist ml_temp=new milist();
									String name_temp = list_name.get(i);
									ml_temp.setMusicpath(list.get(i));
									ml_temp.setMusicname(name_temp);
									ml_temp.setAlbume(list_name_ablm.get(i));
									ml_temp.setThumbnailsPath(list_ThumbnailsPath.get(i));
									if(name_temp.lastIndexOf(".")>-1)
										ml_temp.setMusictype(name_temp.substring(name_temp.lastIndexOf(".")+1));
									else 
										ml_temp.setMusictype(" ");
									ml_temp.setSonger(list_name_songer.get(i));
									
									fList.add(ml_temp);
								}
								
								Serialmilist sml=new Serialmilist(fList);
								milist mt=sml.getMilist().get(arg2);
								String musicname = mt.getMusicname();
								if(checkEndsWithInStringArray(musicname, getParent().getResources().getStringArray(R.array.fileEndingAudio))){
									Intent intent = new Intent();
									intent.setClass(MyListViewFolderContentActivity.this,musicplayer.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("serial", mt);
									bundle.putSerializable("allserial", sml);
									intent.putExtras(bundle);
									intent.putExtra("position", arg2);
									startActivityForResult(intent,0);
								}else{
									new AlertDialog.Builder(MyListViewFolderContentActivity.this)
									.setTitle(R.string.sorry).setMessage(R.string.wrong_FileNotSupport)
									.setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).setCancelable(false).show();
								}	
								
							}
							else
							{
								// Same video launch as in the Baidu branch, with the encoded URIs
								// built above.
								Intent intent = new Intent("video");    
				                intent.putExtra("position", arg2);
				                intent.putStringArrayListExtra("urilist", list);
				                intent.putStringArrayListExtra("video_name_list", list_name);
				                intent.setClass(MyListViewFolderContentActivity.this, VideoPlayerActivity.class);
				                startActivity(intent);
							}
						}
						
						
						
					}else{									// 当显示了选择栏菜单时
						// The row view's own hook is shown or hidden at once, and
						// notifyDataSetChanged then redraws every row from hookFlag.
						View v = arg1.findViewById(R.id.listViewItemHookId);
						
						// A tap toggles the row's flag and keeps checkedCount equal to the number of
						// checked rows. The select-all hook shows only when every row is checked.
						if((hookFlag != null)&&(hookFlag[arg2]==false)){
							v.setVisibility(View.VISIBLE);
							hookFlag[arg2] = true;
							myListViewFolderContentAdapter.notifyDataSetChanged();
							checkedCount++;
							if(checkedCount == DeviceContentActivity.myCurrentPathAllFiles.size()){
								hook.setVisibility(View.VISIBLE);
								isShowHook = true;
								
							}
						}else if(hookFlag != null){
							v.setVisibility(View.GONE);
							hookFlag[arg2] = false;
							isShowHook = false;
							
							hook.setVisibility(View.GONE);		
							isShowHook = false;
							myListViewFolderContentAdapter.notifyDataSetChanged();
							checkedCount--;
							if(checkedCount < DeviceContentActivity.myCurrentPathAllFiles.size()){
								hook.setVisibility(View.GONE);
								isShowHook = false;
							}
							
						}
						
					}
			}
			
		});
	}
	/**
	 * Unbinds only if the connection was made, since avtivity_binded is set in onServiceConnected
	 * and nowhere else.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(avtivity_binded)
    	{
    	   mContext.getApplicationContext().unbindService(listView_conn);
    	}
		
	}

	/**
	 * Pairs with onResume: the receiver and the wake lock taken there are released here. Each
	 * pause is preceded by a resume, so the receiver is always registered when it is removed.
	 */
	protected void onPause() {
	
		unregisterReceiver(myBroadcastReciver);
		myPowerManager.releaseWakeLock();
		
		super.onPause();
	}
	
	protected void onRestart() {
		
		super.onRestart();
	}

	/**
	 * Called on every return to this screen. It resets selection mode, sizes hookFlag to the
	 * current row count, takes the wake lock and registers the receiver for "keyEvent" broadcasts.
	 * It also builds a new adapter, so rows changed elsewhere are shown.
	 */
	protected void onResume() {
		// Records this class in MainActivity.mclass as the current activity.
		MainActivity.mclass = this.getClass();		//当前Activity
		myBroadcastReciver = new MyBroadcastReciver();
		myPowerManager.acquireWakeLock();
        IntentFilter intentFilter = new IntentFilter();    
        intentFilter.addAction("keyEvent");    
        registerReceiver(myBroadcastReciver, intentFilter);
		
		hook.setVisibility(View.GONE);
		selectTitle.setVisibility(View.GONE);
		bottomMenu.setVisibility(View.GONE);
		isClickShard = false;
		isShowMenu = false;
		isShowHook = false;
		sharedDeviceListView.setVisibility(View.GONE);
		checkedCount = 0;
		
		// When the list is null, hookFlag keeps its earlier value, or stays null on the first
		// resume.
		if(DeviceContentActivity.myCurrentPathAllFiles != null){
			hookFlag = new boolean[DeviceContentActivity.myCurrentPathAllFiles.size()];
			for(int i = 0; i < hookFlag.length; i++){
				hookFlag[i] = false;
			}
		}
		
		// The key-event broadcasts carry an "activity" extra; the receiver acts only when that
		// extra equals this constant.
		MainActivity.activityFlag = MyConstant.g_MyListViewFolderContentActivity;
		
		//每次进入Activity都会调用此方法，刷新ListView
		myListViewFolderContentAdapter = new MyListViewFolderContentAdapter(DeviceContentActivity.myCurrentPathAllFiles, this,DeviceContentActivity.folderTyper);
		myListViewFolderContent.setAdapter(myListViewFolderContentAdapter);
		
		super.onResume();
	}

	protected void onStart() {
		
		super.onStart();
	}


	protected void onStop() {
		super.onStop();
	}

	/**
	 * Returns true as soon as the name ends with any entry of the array, comparing
	 * case-sensitively. An empty array gives false. For example, "a.mp3" matches ".mp3" but not
	 * ".MP3".
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings){  
		
        boolean found=false;  
        
        for(String aEnd : fileEndings){  
             if(checkItsEnd.endsWith(aEnd)){  
                found=true;  
                break;  
           }
        }
        return found;  
   } 
	/**
	 * Created when the activity is constructed, on the main thread, so every message the worker
	 * threads send is handled on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			// Closes the delete progress dialog, redraws the shortened list and hides the
			// select-all hook. If the folder is now empty, both branches set
			// MyPrivateProtocloPictureActivity.delete_all_flag to true.
			case FINISHDELETE:					
				if(deleteProgressDialog!=null)
				{deleteProgressDialog.dismiss();}
				
				myListViewFolderContentAdapter.notifyDataSetChanged();
				hook.setVisibility(View.GONE);
				
				if(DeviceContentActivity.myCurrentPathAllFiles.size()==0)
				{
					if(DeviceContentActivity.fileType.equals("audio"))
					{
						MyPrivateProtocloPictureActivity.delete_all_flag = true;
						Log.i("ListFolder","set audio delete_all_false=true");
					}
					else{
						Log.i("ListFolder","set video delete_all_false=true");
						MyPrivateProtocloPictureActivity.delete_all_flag = true;
					}
				}
				break;
			// The bundle's media_type picks the control screen's mode. The URI and name lists come
			// from the fields filled before the DLNA worker started, and the uuid comes from the
			// message.
			case SENDSUCCESS:
				Log.i("ListFolder","@@@@@@@@@@sendsuccess!!!!!!!!!!!!!!!");
				if(progressDialog!=null)progressDialog.dismiss();
				
				if(msg.getData().getString("media_type").equals("audio")){

					Intent intent = new Intent();
					intent.setClass(MyListViewFolderContentActivity.this, VideoControlActivity.class);
	
					Bundle bundle = new Bundle();
					bundle.putString("media_type", "audio");
					bundle.putString("net_type","dlna");
					bundle.putStringArrayList("list_name", dlnaname_list);
					bundle.putStringArrayList("list", uri_list);
					bundle.putString("uuid", msg.getData().getString("shareuuid"));
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}else if(msg.getData().getString("media_type").equals("video")){
					Intent intent = new Intent();
					intent.setClass(MyListViewFolderContentActivity.this, VideoControlActivity.class);
	
					Bundle bundle = new Bundle();
					bundle.putString("media_type", "video");
					bundle.putString("net_type","dlna");
					bundle.putStringArrayList("list", uri_list);
					bundle.putStringArrayList("list_name", dlnaname_list);
					bundle.putString("uuid", msg.getData().getString("shareuuid"));
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
				break;
			// Closes the loading dialog and shows a non-cancelable notice with one button that
			// only closes it.
			case SENDFAILURE:
				if(progressDialog!=null)progressDialog.dismiss();
				new AlertDialog.Builder(getParent())
				.setTitle(R.string.sorry).setMessage(R.string.failure_sendto)
				.setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setCancelable(false).show();
				break;
			}
		}
	};
	
	/**
	 * 
	 * 广播接收器，处理返回键和菜单键事件
	 * 
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{
		
		/**
		 * Handles back and menu keys forwarded as "keyEvent" broadcasts with "activity" and
		 * "keyCode" extras; a missing extra reads as -1.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
			if(arg1.getAction().equals("keyEvent")){
				
				int cmd = arg1.getIntExtra("activity", -1);
				int keycode = arg1.getIntExtra("keyCode", -1);
				
				if(cmd == MyConstant.g_MyListViewFolderContentActivity){		//当前Activity为ListView
					// Back leaves selection mode if it is shown, clearing every flag and
					// checkedCount. Otherwise it returns to DeviceContentActivity through
					// MyClass.goToMyActivity.
					if(keycode == KeyEvent.KEYCODE_BACK){
						
						if(isShowMenu == true){
							
							
							
							TranslateAnimation translate1 = new TranslateAnimation(0, 0, 0, -70);
							translate1.setDuration(MyConstant.showTime);
							selectTitle.startAnimation(translate1);
							
							
							
							TranslateAnimation translate2 = new TranslateAnimation(0, 0, 0, 100);
							translate2.setDuration(MyConstant.showTime);
							bottomMenu.startAnimation(translate2);
							
							hook.setVisibility(View.GONE);
							selectTitle.setVisibility(View.GONE);
							bottomMenu.setVisibility(View.GONE);
							isClickShard = false;
							isShowMenu = false;
							isShowHook = false;
							sharedDeviceListView.setVisibility(View.GONE);
							
							for(int i = 0; i < hookFlag.length; i++){
								hookFlag[i] = false;
							}
							checkedCount = 0;
							myListViewFolderContentAdapter.notifyDataSetChanged();
						}else{
							MyClass myClass = new MyClass();
							
							myClass.goToMyActivity(MyListViewFolderContentActivity.this, DeviceContentActivity.class, null, false);
						}
					}else if(keycode == KeyEvent.KEYCODE_MENU){
						// Menu toggles selection mode with the same animations as a long press.
						// Hiding it also resets checkedCount to 0.
						if(isShowMenu == true){
							
							
							
							TranslateAnimation translate1 = new TranslateAnimation(0, 0, 0, -70);
							translate1.setDuration(MyConstant.showTime);
							selectTitle.startAnimation(translate1);
							
							
							
							TranslateAnimation translate2 = new TranslateAnimation(0, 0, 0, 100);
							translate2.setDuration(MyConstant.showTime);
							bottomMenu.startAnimation(translate2);
							
							hook.setVisibility(View.GONE);
							selectTitle.setVisibility(View.GONE);
							bottomMenu.setVisibility(View.GONE);
							
							isShowMenu = false;
							isShowHook = false;
							isClickShard = false;
							
							sharedDeviceListView.setVisibility(View.GONE);
							for(int i = 0; i < hookFlag.length; i++){
								hookFlag[i] = false;
							}
							checkedCount = 0;
							myListViewFolderContentAdapter.notifyDataSetChanged();
						}else{
							
							TranslateAnimation translate1 = new TranslateAnimation(0, 0, -70, 0);
							translate1.setDuration(MyConstant.showTime);
							selectTitle.startAnimation(translate1);
							
							
							
							TranslateAnimation translate2 = new TranslateAnimation(0, 0, 100, 0);
							translate2.setDuration(MyConstant.showTime);
							bottomMenu.startAnimation(translate2);
							
							
							selectTitle.setVisibility(View.VISIBLE);
							bottomMenu.setVisibility(View.VISIBLE);
							isShowMenu = true;
							myListViewFolderContentAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * 
	 * 
	 * 自定义ListView Adapter
	 *
	 */
	public class MyListViewFolderContentAdapter extends BaseAdapter{
		
		/**
		 * The adapter keeps the list it was given and reads rows by position. Rows removed from
		 * that list by the delete flow therefore vanish on the next notifyDataSetChanged.
		 */
		private List<MyFilesInfo> myCurrentPathAllFiles = null;
		private Context ct = null;
		private LayoutInflater layoutInflater = null;
		private MyImageLoader imageLoader = null;
		/**
		 * fileType is accepted but not stored; getView reads DeviceContentActivity.folderTyper
		 * instead.
		 */
		public MyListViewFolderContentAdapter(
				List<MyFilesInfo> myCurrentPathAllFiles, Context ct, int fileType) {
			
			this.myCurrentPathAllFiles = myCurrentPathAllFiles;		//当前服务器目录结构，包括文件类型，路径等
			this.ct = ct;
			
			layoutInflater = LayoutInflater.from(this.ct);
			imageLoader = new MyImageLoader(ct);
		}

		/**
		 * A null list gives 0 rows, so an empty adapter can still be set.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if(myCurrentPathAllFiles != null){
				count = myCurrentPathAllFiles.size();
				MyLog.v("gridview num:" + count);
			}
			return count;
		}

		/**
		 * getItem returns the position itself, not the row object; callers look rows up in the
		 * list by position.
		 */
		@Override
		public Object getItem(int position) {
			
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		/**
		 * Reuses row views through ViewHolder, sets the title and the thumbnail, and shows the
		 * selection box and hook from isShowMenu and hookFlag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// stored in its tag supplies the child views without new lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.listview_item, null); 		
				holder.hook = (ImageView)convertView.findViewById(R.id.listViewItemHookId);
				holder.selectFrame = (ImageView)convertView.findViewById(R.id.listViewItemSelectBoxId);
				holder.thumbnail = (ImageView)convertView.findViewById(R.id.listViewImageId);
				holder.videoFlag = (ImageView)convertView.findViewById(R.id.videoFileFlagId);
				holder.tv = (TextView)convertView.findViewById(R.id.tv1);
				holder.pb = (ProgressBar)convertView.findViewById(R.id.listViewProgressBarId);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			String fileName = myCurrentPathAllFiles.get(position).getFileName();
			// Names of 20 or more characters are cut to their first 19 plus "..". For example, a
			// 25-character name is shown as 21 characters.
			if(fileName!=null&&fileName.length()>=20)
			{
				fileName=fileName.substring(0, 19)+"..";
			}
			holder.tv.setText(fileName);
			// A row gets the audio thumbnail style only when the folder type is audio and the name
			// has an audio ending. Every other row, including non-audio files in an audio folder,
			// takes the video branch.
			if(DeviceContentActivity.folderTyper == MyConstant.audioType
					&& checkEndsWithInStringArray(myCurrentPathAllFiles.get(position).getFileName() , getParent().getResources().getStringArray(R.array.fileEndingAudio))){
				
				
				imageLoader.setImageDrawableId(R.drawable.fileaudio);		//音乐文件专辑图
				imageLoader.setImageSize(80, 80);
				MyLog.v("enter audio listview:" + myCurrentPathAllFiles.get(position).getFileName());
				holder.pb.setVisibility(View.GONE);
				String path = "";
				// Local devices load the thumbnail path as it is; remote ones prefix
				// DeviceContentActivity.httpAndPort and encode the result.
				if(DeviceContentActivity.isLocalDevice)
				{
					path = myCurrentPathAllFiles.get(position).getFileThumbnailsPath();
				}else{
					path = DeviceContentActivity.httpAndPort + myCurrentPathAllFiles.get(position).getFileThumbnailsPath();
					path = MyURLCode.getEnCode(path);
				}
				
				imageLoader.DisplayImage(path, (Activity)ct, holder.thumbnail, 
						new LoadImageState() {
					
					@Override
					public void loadImageStart() {
						
						

					}

					@Override
					public void loadImageError() {
						
					}
					
					@Override
					public void loadImageEnd() {
						
																		
					}
				});
			}else{
				// Logs the activity's url field, which only the DLNA share sets.
				MyLog.v("url:" + String.valueOf(url));
				MyLog.v("enter video listview");
				imageLoader.setImageSize(100, 60);
				imageLoader.setImageDrawableId(R.drawable.filevideo);		//视频文件专辑图
				
				// The video flag is shown when the thumbnail finishes loading and hidden when it
				// fails, both through the callbacks, so it follows the load result rather than the
				// file type.
				if(DeviceContentActivity.isLocalDevice)
				{
					String path = myCurrentPathAllFiles.get(position).getFileThumbnailsPath();
					imageLoader.DisplayImage(path, (Activity)ct, holder.thumbnail, 
							new LoadImageState() {
						
						@Override
						public void loadImageStart() {
							
							
		
						}
	
						@Override
						public void loadImageError() {
							
							
							holder.videoFlag.setVisibility(View.GONE);
							
						}
						
						@Override
						public void loadImageEnd() {
							holder.videoFlag.setVisibility(View.VISIBLE);
							holder.thumbnail.setBackgroundResource(R.drawable.bg_border_b);
						
						
						}
					});
					holder.pb.setVisibility(View.GONE);
				}else{
					// Remote video thumbnails use the same httpAndPort prefix and encoding as
					// remote audio thumbnails.
					String url = DeviceContentActivity.httpAndPort + myCurrentPathAllFiles.get(position).getFileThumbnailsPath();
					imageLoader.DisplayImage(MyURLCode.getEnCode(url), (Activity)ct, holder.thumbnail, 
							new LoadImageState() {
						
						@Override
						public void loadImageStart() {
							
			
	
						}
	
						@Override
						public void loadImageError() {
							
							
							holder.videoFlag.setVisibility(View.GONE);
						}
						
						@Override
						public void loadImageEnd() {
							
							holder.videoFlag.setVisibility(View.VISIBLE);
							holder.thumbnail.setBackgroundResource(R.drawable.bg_border_b);
						}
					});
				}
			}
			
			
			

			// hookFlag can be shorter than the list, or null, if the rows changed after it was
			// built; the catch then only logs, and the hook keeps its recycled state.
			if(isShowMenu == true){			//显示选择框
				holder.selectFrame.setVisibility(View.VISIBLE);
				try{
					if(hookFlag[position]){
						holder.hook.setVisibility(View.VISIBLE);
					}else{
						holder.hook.setVisibility(View.GONE);
					}
				}catch(Exception e){
					MyLog.v("hookFlag[position] error listView:" + e.getMessage());
				}
			}else{
				holder.selectFrame.setVisibility(View.GONE);
				holder.hook.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	/**
	 * Holds the child views of one inflated row so that getView skips findViewById on recycled
	 * rows.
	 */
	static class ViewHolder{		//优化listview查找
		public ImageView hook;
		public ImageView selectFrame;
		public ImageView thumbnail;
		public ImageView videoFlag;
		public ProgressBar pb;
		public TextView tv;		
		
	}
}
