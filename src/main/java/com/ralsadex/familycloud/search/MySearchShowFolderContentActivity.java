/*
 * Lets the user browse the folder tree under a search result, on the local device or a remote one,
 * and open, upload, delete or download the files in it. Each folder load runs
 * ShowSharedFileThread, which reads a listing into the shared myFolder field and posts SUCCESS,
 * EMPTY or ERROR to a MainHandler on the main looper. That handler dismisses the progress dialog,
 * rebuilds the list adapter and redraws the breadcrumb bar built by setSlideMenu. Selection mode,
 * toggled by long press or the menu key, lets one file be ticked for the bottom-bar actions.
 * Dialogs, toasts and the service binding go through the hosting parent activity.
 */
package com.ralsadex.familycloud.search;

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
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.ralsadex.familycloud.local.RendererUrl;
import com.ralsadex.familycloud.control.VideoControlActivity;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.download.DBHelper;
import com.ralsadex.familycloud.folder.MyFolder;
import com.ralsadex.familycloud.folder.MyPathInfo;
import com.ralsadex.familycloud.local.music.Serialmilist;
import com.ralsadex.familycloud.local.music.milist;
import com.ralsadex.familycloud.local.music.musicplayer;
import com.ralsadex.familycloud.local.picture.ShowPictureActivity;
import com.ralsadex.familycloud.local.video.VideoPlayerActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.privateCommunicationProtocol.UpdateMessageConst;
import com.ralsadex.familycloud.privateProtocol.MyDownload;
import com.ralsadex.familycloud.privateProtocol.MyDownloadService;
import com.ralsadex.familycloud.sharedFilesInfo.MySharedPath;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MySearchShowFolderContentActivity extends Activity implements
	View.OnClickListener {
	/**
	 * Caches the four child views of a list row, so recycled rows in getView skip the findViewById
	 * lookups.
	 */
	static class ViewHolder{
		public TextView tv;
		public ImageView iv;
		public ImageView hook;
		public ImageView selectFrame;
	}
	private MySharedDeviceAdapter mySharedDeviceAdapter;
	private ListView listView = null;
	private MySharedFileAdapter mySharedFileAdapter = null;
	private ShowSharedFileThread showSharedFileThread = null;
	private MyBroadcastReciver myBroadcastReciver = null;
	private MyFolder myFolder = null;
	private ProgressDialog progressDialog;
	/**
	 * Path of the folder requested or shown now. After every SUCCESS it is replaced by the path
	 * the listing itself reports.
	 */
	private String clickPath = null;
	/**
	 * Position of the single ticked file in selection mode, or -1 when none is ticked. A tap on
	 * another row replaces it, so at most one file is ticked.
	 */
	private int hookIndex = -1;
	private boolean isShowSelectFrame = false;
	private LinearLayout bottomLayout = null;
	private Handler handler;
	/**
	 * Root of this browse. The breadcrumb starts here, and the back key on this folder leaves for
	 * the search screen instead of going up.
	 */
	private String searchPath;
	/**
	 * Number of breadcrumb buttons last built. onClick ignores the button with id maxIndx-1
	 * because it stands for the folder already shown.
	 */
	private int maxIndx=0; 
	private Context mContext = this;
	/**
	 * True while no MyDownload has been created yet. The download tap sets it false before trying,
	 * and sets it back to true when the try cannot go ahead.
	 */
	private boolean isFirstDownload = true;
	/**
	 * Becomes true only in onServiceConnected. onDestroy reads it to decide whether to unbind.
	 */
	private boolean avtivity_binded = false;
	private MyDownloadService.DownloadBinder binder;
	private DBHelper helper;
	private MyDownload mydownload;
	private HorizontalScrollView horizontalScrollView = null;
	private MySharedPath mySharedPath = null;
	private MyPowerManager myPowerManager = null;
	/**
	 * Breadcrumb segments. paths[0] holds the full search root, and each later entry holds one
	 * folder name below it.
	 */
	private String[] paths;
	/**
	 * Copies the static search path and binds the download service through the parent activity. It
	 * then sets up the bottom bar for local or remote browsing and installs the list's click and
	 * long-click handlers. The first folder load happens in onResume, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared_file);
		myPowerManager = new MyPowerManager(this);
		// When the static path is null, searchPath and clickPath both stay null, and setSlideMenu
		// then builds no breadcrumb.
		if(MySearchActivity.searchPath != null){
			searchPath = new String(MySearchActivity.searchPath);
		}
		clickPath = searchPath;
		mySharedPath = new MySharedPath(this);
		helper = new DBHelper(mContext);
		if (!avtivity_binded) {
			Intent service_intent = new Intent(this, MyDownloadService.class);
			// The binding is made on the parent, so onDestroy must also unbind through
			// getParent().
			this.getParent().bindService(service_intent, sharedFile_conn,
					Context.BIND_AUTO_CREATE);
		}
		
		listView = (ListView) findViewById(R.id.sharedFileId);
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizonMenu);
		bottomLayout = (LinearLayout) findViewById(R.id.browerViewBottomMenu);
		// On the local device the bar offers upload (the shared icon) and delete. On a remote
		// device the shared icon becomes a download button and delete is hidden.
		if (DeviceContentActivity.isLocalDevice) {
			ImageView delete = (ImageView) findViewById(R.id.browerViewDelete);
			ImageView shared = (ImageView) findViewById(R.id.browerViewShared);
			ImageView div = (ImageView) findViewById(R.id.browerViewDiv);
			div.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);

			shared.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (hookIndex != -1) {
						// The URL is the device prefix, the folder path, a slash and the entry
						// name. For folder path "/r/s" and name "c.jpg" it ends in "/r/s/c.jpg".
						String url = DeviceContentActivity.httpAndPort
								+ myFolder.getPath()
								+ "/"
								+ myFolder.getPathInfos().get(hookIndex).name;
						MyLog.v("shared hook:" + url);
						final String urlEncode = MyURLCode.getEnCode(url);
						mySharedDeviceAdapter=new MySharedDeviceAdapter(MySearchShowFolderContentActivity.this,MainUiActivity.upoloadDeviceList);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MySearchShowFolderContentActivity.this.getParent());
						builder.setTitle(getString(R.string.uploadlist));
						builder.setAdapter(mySharedDeviceAdapter, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
			                    // which is the tapped row of the dialog, which is backed by the
			                    // same upoloadDeviceList, so the index picks the matching device.
			                    MainUiActivity.m_api.NewNetSocket(MainUiActivity.upoloadDeviceList.get(which).getDeviceIp());
			                    // With the new protocol the target device name is appended after
			                    // ">>". Otherwise only the encoded URL is sent.
			                    if(MyConstant.isNewVersion){
									MainUiActivity.m_api.setLoad(urlEncode + ">>" + MainUiActivity.upoloadDeviceList.get(which).getDeviceName());
								}else{
									MainUiActivity.m_api.setLoad(urlEncode);
								}
			                	// Announces the queued upload with an "UpLoadStateEvent" broadcast
			                	// carrying cmdType LoadWait and cmdValue 0.
			                	Intent intent = new Intent();
								intent.setAction("UpLoadStateEvent");
								intent.putExtra("cmdType",UpdateMessageConst.LoadWait);
								intent.putExtra("cmdValue",0);
								MySearchShowFolderContentActivity.this.sendBroadcast(intent);
							}
						}
								);	
						builder.create().show();
						
					} else {
						Toast.makeText(
								MySearchShowFolderContentActivity.this
										.getParent(), getString(R.string.upLoadError),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (hookIndex != -1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MySearchShowFolderContentActivity.this
										.getParent());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.deleteWarn);
						builder.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The full path is read before any reload is started
										// below, because a finished reload replaces myFolder and
										// the hooked index could then point at another entry.
										String deleteFileName = myFolder
												.getPath()
												+ "/"
												+ myFolder.getPathInfos().get(
														hookIndex).name;
										MyLog.v("delete hook:"
												+ deleteFileName);
										DeleteFile deleteFile = new DeleteFile();
										List<String> sList = new ArrayList<String>();
										sList.add(deleteFileName);
										deleteFile.deleteLocalFile(sList);
										// The folder is reloaded only when no load thread is
										// running. If one is already running, no second one is
										// started.
										if (showSharedFileThread == null
												|| !showSharedFileThread
														.isAlive()) {
											progressDialog = new ProgressDialog(
													MySearchShowFolderContentActivity.this
															.getParent());
											progressDialog.setTitle("");
											progressDialog
													.setMessage(getString(R.string.loading));
											progressDialog.show();
											showSharedFileThread = new ShowSharedFileThread(
													clickPath);
											showSharedFileThread.start();
										}
										// The name read before the reload started; the reload
										// thread may already be replacing myFolder.
										String fileName = deleteFileName;
										if (checkEndsWithInStringArray(
												fileName,
												MySearchShowFolderContentActivity.this
														.getParent()
														.getResources()
														.getStringArray(
																R.array.fileEndingImage))
												|| checkEndsWithInStringArray(
														fileName,
														MySearchShowFolderContentActivity.this
																.getParent()
																.getResources()
																.getStringArray(
																		R.array.fileEndingAudio))
												|| checkEndsWithInStringArray(
														fileName,
														MySearchShowFolderContentActivity.this
																.getParent()
																.getResources()
																.getStringArray(
																		R.array.fileEndingVideo))) {
											// After deleting a media file, the media scanner is asked
											// to scan it, so the file drops out of media libraries.
											MediaScannerConnection.scanFile(getApplicationContext(),
													new String[] { deleteFileName }, null, null);
										}
									}
								});

						builder.create().show();
					} else {
						Toast.makeText(
								MySearchShowFolderContentActivity.this
										.getParent(), getString(R.string.deleteError),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			ImageView delete = (ImageView) findViewById(R.id.browerViewDelete);
			ImageView shared = (ImageView) findViewById(R.id.browerViewShared);
			ImageView div = (ImageView) findViewById(R.id.browerViewDiv);
			div.setVisibility(View.GONE);
			shared.setImageResource(R.drawable.download);
			delete.setVisibility(View.GONE);
			shared.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (hookIndex != -1) {
						String downloadpath;
						String url = DeviceContentActivity.httpAndPort
								+ myFolder.getPath()
								+ "/"
								+ myFolder.getPathInfos().get(hookIndex).name;
						MyLog.v("downLoad hook:" + url);
						// downloadpath is built exactly like url, as the device prefix plus folder
						// path plus name, and is not encoded.
						downloadpath = DeviceContentActivity.httpAndPort
								+ myFolder.getPath() + "/"
								+ myFolder.getPathInfos().get(hookIndex).name;

						// The first tap checks binder.threadNotEmpty(). If the service is busy, it
						// toasts and resets the flag so the next tap tries again. Otherwise it
						// creates the MyDownload that later taps reuse. binder is set only once
						// the service connection has arrived.
						if (isFirstDownload) {
							isFirstDownload = false;
							if (binder.threadNotEmpty()) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.downloading),
										Toast.LENGTH_SHORT).show();
								isFirstDownload = true;
							} else {

								mydownload = new MyDownload(mContext, helper,
										binder);
								mydownload.SetBinded(true);
								mydownload.SetDownloadPath(downloadpath);
								mydownload.StartDownload();
								
							}

						} else {
							// On later taps the existing MyDownload gets the new path. If none
							// exists yet, the user sees an error and the flag is reset.
							if (mydownload == null) {
								Toast.makeText(mContext,
										getString(R.string.downerror),
										Toast.LENGTH_SHORT).show();
								isFirstDownload = true;
							} else {
								mydownload.SetDownloadPath(downloadpath);
								mydownload.StartDownload();
							}
						}
					} else {
						if(!DeviceContentActivity.isLocalDevice){
							Toast.makeText(
									MySearchShowFolderContentActivity.this
											.getParent(), getString(R.string.choosefile),
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(
									MySearchShowFolderContentActivity.this
											.getParent(), getString(R.string.deleteError),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

		}

		// Plain files are either ticked (selection mode) or opened by extension. Other entries
		// start a folder load.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String format = myFolder.getPathInfos().get(position).format;
	    		String name = myFolder.getPathInfos().get(position).name;
				String isRootPath = myFolder.getIsRootPath();
				String url = DeviceContentActivity.httpAndPort
						+ myFolder.getPath() + "/" + name;
				MyLog.v("fileurl:" + url);
				if (format.equals(MyConstant.fileFormat)) {
					// hook.isShown() tells whether this row is currently ticked. Tapping ticked
					// row 2 sets hookIndex to -1. Tapping row 4 while row 2 is ticked sets
					// hookIndex to 4, and the redraw unticks row 2.
					if (isShowSelectFrame) {
						ImageView hook = (ImageView) view
								.findViewById(R.id.fileBrowerItemHookId);
						if (hook.isShown()) {
							hookIndex = -1;
						} else {
							hookIndex = position;
						}
						if (mySharedFileAdapter != null) {
							mySharedFileAdapter.notifyDataSetChanged();
						}
					} else {
						// Outside selection mode any tick is dropped, and the file is opened by
						// checking its name against the image, audio and video suffix arrays, in
						// that order. The first match wins, and a name matching none gets the
						// unplayable toast.
						hookIndex = -1;
						 String  fileName= myFolder.getPathInfos().get(position).name;
						 
						 ArrayList<String> liststr =  new ArrayList<String>();

					if(checkEndsWithInStringArray(fileName,
								mContext.getResources().getStringArray(R.array.fileEndingImage))){
						// The picture viewer gets a one-element URL list and starts at position 0.
						Intent imageIntent = new Intent("image");
							imageIntent.putExtra("position",0);
							 String  search_path= DeviceContentActivity.httpAndPort
								+ myFolder.getPath() + "/" + name;
							liststr.add(MyURLCode.getEnCode(search_path));
						imageIntent.putStringArrayListExtra("urilist", liststr);
						imageIntent.setClass(MySearchShowFolderContentActivity.this,
								ShowPictureActivity.class);
						startActivity(imageIntent);
					}else if(checkEndsWithInStringArray(fileName,
							mContext.getResources().getStringArray(R.array.fileEndingAudio))){
						// Audio is wrapped as a single-entry playlist. The song title is the file
						// name, singer and album are the "unnamed" string, and the type is "mp3".
						List<String> listurl = new ArrayList<String>();
						List<String> list_name = new ArrayList<String>();
						List<String> list_name_songer = new ArrayList<String>();
						List<String> list_name_ablm = new ArrayList<String>();
						List<milist> milist1 = new ArrayList<milist>();
						listurl.add(MyURLCode.getEnCode(DeviceContentActivity.httpAndPort
									+ myFolder.getPath() + "/" + name));
							// A null name is stored as empty strings, so the get(0) calls below
							// always find an entry.
							if(name==null){ 
								list_name.add("");
								list_name_songer.add("");
								list_name_ablm.add("");
							}
							else{
								list_name.add(name);
								list_name_songer.add(getString(R.string.unname));
								list_name_ablm.add(getString(R.string.unname));
							}
							milist mlist = new milist();
							mlist.setMusicpath(listurl.get(0));
							 mlist.setMusicname(list_name.get(0));
							 mlist.setAlbume(list_name_ablm.get(0));
							 Log.v("ablm", "list_name_ablm="+list_name_ablm.get(0));
							 mlist.setMusictype("mp3");
							 mlist.setSonger(list_name_songer.get(0));
							milist1.add(mlist);							
							Serialmilist sml = new Serialmilist(milist1);
							milist mt = sml.getMilist().get(0);
								// Only "mp3" and "wma" types go to the player. Any other type gets
								// a non-cancelable notice dialog.
								if(mt.getMusictype().equals("mp3")||mt.getMusictype().equals("wma")){
									Intent intent = new Intent();
									intent.setClass(MySearchShowFolderContentActivity.this, musicplayer.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("serial", mt);
									bundle.putSerializable("allserial", sml);
									intent.putExtras(bundle);
									intent.putExtra("position", 0);
									MySearchShowFolderContentActivity.this.startActivityForResult(intent, 0);
								}
								else{
									new AlertDialog.Builder(MySearchShowFolderContentActivity.this)
									.setTitle(R.string.sorry)
									.setMessage(R.string.wrong_FileNotSupport)
									.setPositiveButton(R.string.known,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											}).setCancelable(false)
											.show();
								}	
					}else if(checkEndsWithInStringArray(fileName,
							mContext.getResources().getStringArray(R.array.fileEndingVideo))){
						 String  search_path= DeviceContentActivity.httpAndPort
									+ myFolder.getPath() + "/" + name;
						liststr.add(MyURLCode.getEnCode(search_path));
						List<String> list_name = new ArrayList<String>();
						if(fileName==null) 
							list_name.add("");
						else
							list_name.add(fileName);
						Log.v("22222", search_path);
						Intent videoIntent = new Intent("video");
						 liststr.add(MyURLCode.getEnCode(search_path));
							videoIntent.putExtra("position",0);
						videoIntent.putStringArrayListExtra("urilist", liststr);
						videoIntent.putStringArrayListExtra("video_name_list", (ArrayList<String>) list_name);
						videoIntent.setClass(MySearchShowFolderContentActivity.this,
								VideoPlayerActivity.class);
						startActivity(videoIntent);
					}else{
						Toast.makeText(mContext, getString(R.string.unPlayFile), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Non-file entries navigate only after the previous load thread has finished,
					// so taps during a load are dropped.
					if (showSharedFileThread != null
							&& !showSharedFileThread.isAlive()) {
						MyLog.v("xxxxxxxxxxxxxxxxxx");
						// In a root listing the entry name is taken as the whole path. In a normal
						// listing it is joined to the current folder path with a slash.
						if (isRootPath.equals(MyConstant.rootPath)) {
							clickPath = myFolder.getPathInfos().get(position).name;
						} else if (isRootPath.equals(MyConstant.normalPath)) {
							clickPath = myFolder.getPath()
									+ "/"
									+ myFolder.getPathInfos().get(position).name;
						}

						// A load starts only when the format contains the folder marker.
						if (format.contains(MyConstant.folderFormat)) {
							MyLog.v("clieck:" + clickPath);
							progressDialog = new ProgressDialog(
									MySearchShowFolderContentActivity.this
											.getParent());
							progressDialog.setTitle("");
							progressDialog.setMessage(getString(R.string.loading));
							progressDialog.show();
							showSharedFileThread = new ShowSharedFileThread(
									clickPath);
							showSharedFileThread.start();
						}
					}
				}
			}
		});

		// Any long press toggles selection mode, whatever the row. Returning true consumes the
		// event, so no item click follows it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isShowSelectFrame) {
					isShowSelectFrame = true;
					// Slides the bar up from 100 pixels below into place over MyConstant.showTime.
					// The hide animation at 472 runs the reverse movement.
					Animation translate2 = new TranslateAnimation(0,0,100,0);
					translate2.setDuration(MyConstant.showTime);
					bottomLayout.startAnimation(translate2);
					bottomLayout.setVisibility(View.VISIBLE);
				} else {
					isShowSelectFrame = false;
					Animation translate2 = new TranslateAnimation(0,0,0,100);
					translate2.setDuration(MyConstant.showTime);
					bottomLayout.startAnimation(translate2);
					bottomLayout.setVisibility(View.GONE);
				}
				if (mySharedFileAdapter != null) {
					mySharedFileAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
	}

	/**
	 * Undoes what onResume set up: it closes the remote socket, unregisters the key receiver and
	 * releases the wake lock. The unregister call needs the receiver registered by the matching
	 * onResume.
	 */
	protected void onPause() {
		MyLog.v("onPause");
		if(mySharedPath!=null){
			mySharedPath.closeSocket();
		}
		unregisterReceiver(myBroadcastReciver);
		myPowerManager.releaseWakeLock();
		super.onPause();
	}

	protected void onRestart() {
		MyLog.v("onRestart");
		super.onRestart();
	}

	/**
	 * Every resume takes a wake lock and reloads clickPath with a progress dialog, so returning
	 * from a player or viewer shows a fresh listing.
	 */
	protected void onResume() {
		myPowerManager.acquireWakeLock();
		MyLog.v("OnResume search:"+MySearchActivity.searchPath);
		// A socket is opened here only for remote private devices. The load thread itself calls
		// creatSocket again.
		if (!DeviceContentActivity.isLocalDevice&&DeviceContentActivity.isPrivate) {
			mySharedPath.creatSocket(DeviceContentActivity.deviceIp);
		}
		progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setTitle("");
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		showSharedFileThread = new ShowSharedFileThread(clickPath);
		showSharedFileThread.start();
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver, intentFilter);
		MyLog.v("onResume");
		// Value 15 is what MyBroadcastReciver compares the "activity" extra against, so key
		// broadcasts are handled only for this screen.
		MainActivity.activityFlag = 15;
		super.onResume();
	}

	protected void onStart() {
		MyLog.v("onStart");
		super.onStart();
	}

	protected void onStop() {
		MyLog.v("onStop");
		super.onStop();
	}

	/**
	 * Runs on the main looper, so all list, dialog and breadcrumb changes that follow a background
	 * load happen on the UI thread.
	 */
	private class MainHandler extends Handler {
		public MainHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {

			// The progress dialog is dismissed for every result, whichever case follows.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case MyConstant.SUCCESS:
				// A new listing clears any tick and selection mode, because the old positions no
				// longer match the entries.
				hookIndex = -1;
				isShowSelectFrame = false;
				bottomLayout.setVisibility(View.GONE);
				// A root listing moves the search root to the listed path, so breadcrumb and
				// back-key checks start from there.
				if (myFolder.getIsRootPath().equals(MyConstant.rootPath)) {
					searchPath = myFolder.getPath();					
				}
				clickPath = myFolder.getPath();
				final int last = setSlideMenu(clickPath);	
				Handler mHandler = new Handler();	
			    // The scroll is posted 10 ms later rather than run at once, so it happens after
			    // the buttons just added to the bar.
			    mHandler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			                     horizontalScrollView.smoothScrollTo(last, 0);
			                } 
			    }, 10L);	
				// A new adapter is made over the just-loaded folder on each success.
				mySharedFileAdapter = new MySharedFileAdapter(myFolder,
						MySearchShowFolderContentActivity.this);
				listView.setAdapter(mySharedFileAdapter);
				break;
			case MyConstant.EMPTY:
				hookIndex = -1;
				isShowSelectFrame = false;
				bottomLayout.setVisibility(View.GONE);
				Toast.makeText(MySearchShowFolderContentActivity.this,
						getString(R.string.emptyDir), Toast.LENGTH_SHORT)
						.show();
				// A null folder makes getCount return 0, so the list shows empty. The breadcrumb
				// keeps clickPath as requested, because myFolder is not read here.
				mySharedFileAdapter = new MySharedFileAdapter(null,
						MySearchShowFolderContentActivity.this);
				listView.setAdapter(mySharedFileAdapter);
				final int last2 = setSlideMenu(clickPath);
				Handler mHandler2 = new Handler();	
			    mHandler2.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			                     horizontalScrollView.smoothScrollTo(last2, 0);
			                } 
			    }, 10L);	
				break;
			case MyConstant.ERROR:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Non-cancelable, so the only way out is OK, which leaves for MainUiActivity.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MySearchShowFolderContentActivity.this.getParent());
				builder.setCancelable(false);
				builder.setMessage(R.string.remoteDisconnected);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								MyClass myClass = new MyClass();
								myClass.goToMyActivity(
										MySearchShowFolderContentActivity.this,
										MainUiActivity.class, null, false);
							}
						});
				builder.create();
				builder.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads one folder off the UI thread and reports the outcome only by posting a message to a
	 * new MainHandler. It writes the shared myFolder field that the UI handlers read.
	 */
	private class ShowSharedFileThread extends Thread implements Runnable {
		private String path = null;
		private String sTemp = null;

		public ShowSharedFileThread(String path) {
			this.path = path;
		}

		public void run() {
			if(!mySharedPath.creatSocket(DeviceContentActivity.deviceIp)){
				Looper mainLooper = Looper.getMainLooper();
				handler = new MainHandler(mainLooper);
				handler.removeMessages(0);
				Message msg = handler.obtainMessage();
				msg.what = MyConstant.ERROR;
				handler.sendMessage(msg);
			}
			// Local folders are read directly. Remote ones come as XML bytes from MySharedPath and
			// are parsed here.
			if (DeviceContentActivity.isLocalDevice) {
				myFolder = mySharedPath.getLocalCurrentPathSharedInfo(path);
			} else {
				// When getConnectStatus() is false, the thread shows the disconnected dialog
				// (message 0) and stops without reading the folder.
				if(!mySharedPath.getConnectStatus()){
					Looper mainLooper = Looper.getMainLooper();
					handler = new MainHandler(mainLooper);
					handler.removeMessages(0);
					Message msg = handler.obtainMessage();
					msg.what = MyConstant.ERROR;
					handler.sendMessage(msg);
					return;
				}
				byte[] bytes = null;
				InputStream is = null;
				bytes = mySharedPath.getServiceCurrentPathSharedInfo(path);
				// When no bytes arrive, is stays null and parseFilesInfoXml returns null, which
				// ends in ERROR below.
				if (bytes != null) {
					try {
						is = byteTOInputStream(bytes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					myFolder = parseFilesInfoXml(is);
				} catch (Exception e) {
					e.printStackTrace();
					myFolder = null;
				}
			}

			// A null listing gives ERROR. Zero entries, or a first entry whose format is
			// emptyFormat, gives EMPTY. Anything else gives SUCCESS.
			if (myFolder != null) {
				int n = myFolder.getPathInfos().size();
				if (n > 0) {
					for (int i = 0; i < myFolder.getPathInfos().size(); i++) {
						MyLog.v("name" + myFolder.getPathInfos().get(i).name);
						MyLog.v("format"
								+ myFolder.getPathInfos().get(i).format);
					}
					// Only the first entry is checked for the empty marker, so a listing that
					// starts with any other entry counts as having content.
					if (myFolder.getPathInfos().get(0).format
							.equals(MyConstant.emptyFormat)) {
						Looper mainLooper = Looper.getMainLooper();
						handler = new MainHandler(mainLooper);
						handler.removeMessages(0);
						Message msg = handler.obtainMessage();
						msg.what = MyConstant.EMPTY;
						handler.sendMessage(msg);
					} else {
						Looper mainLooper = Looper.getMainLooper();
						handler = new MainHandler(mainLooper);
						handler.removeMessages(0);
						Message msg = handler.obtainMessage();
						msg.what = MyConstant.SUCCESS;
						handler.sendMessage(msg);
					}
				} else {
					Looper mainLooper = Looper.getMainLooper();
					handler = new MainHandler(mainLooper);
					handler.removeMessages(0);
					Message msg = handler.obtainMessage();
					msg.what = MyConstant.EMPTY;
					handler.sendMessage(msg);
				}
			} else {
				// No listing could be read: reported like a lost connection.
				Looper mainLooper = Looper.getMainLooper();
				handler = new MainHandler(mainLooper);
				handler.removeMessages(0);
				Message msg = handler.obtainMessage();
				msg.what = MyConstant.ERROR;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Wraps the listing bytes so the pull parser can read them as a stream.
	 */
	private InputStream byteTOInputStream(byte[] bytes) throws Exception {
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * Expects a "classes" element whose first two attributes are the folder path and the root
	 * flag, holding "attribute" elements whose first two attributes are the entry name and format.
	 * Attributes are read by position, not by name. A null stream yields null. The entry list is
	 * attached only when the "classes" end tag is reached.
	 */
	private MyFolder parseFilesInfoXml(InputStream inputStream)
			throws Exception {
		MyFolder myFolder = new MyFolder();
		MyPathInfo myPathInfo = null;
		List<MyPathInfo> myPathInfos = new ArrayList<MyPathInfo>();
		String path;
		String isRootPath;
		if (inputStream == null) {
			Log.v("lyr", "recommendList.xml is null");
			myFolder = null;
		} else {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "utf-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("classes".equals(parser.getName())) {
						path = parser.getAttributeValue(0);
						isRootPath = parser.getAttributeValue(1);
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
					if (parser.getName().equals("attribute")) {
						// Each closing tag appends the entry created at the matching start tag, so
						// entries keep document order.
						myPathInfos.add(myPathInfo);
					} else if (parser.getName().equals("classes")) {
						myFolder.setPathInfos(myPathInfos);
					}
					break;
				default:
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
	 * Unbinds through the parent, matching the bind made in onCreate, and only after the
	 * connection callback has set the flag.
	 */
	protected void onDestroy() {
		MyLog.v("onDestroy");
		super.onDestroy();
		if(avtivity_binded){
			getParent().unbindService(sharedFile_conn);
		}
	}

	/**
	 * Draws rows from the folder passed to its constructor, not from the activity's myFolder
	 * field. A reload therefore shows only once a new adapter is set.
	 */
	private class MySharedFileAdapter extends BaseAdapter {
		private MyFolder myFolder = null;
		private Context ct = null;
		private LayoutInflater layoutInflater = null;
		public MySharedFileAdapter(MyFolder myFolder, Context ct) {
			this.ct = ct;
			this.myFolder = myFolder;
			layoutInflater = LayoutInflater.from(ct);
		}

		/**
		 * A null folder or an empty entry list both count as zero rows.
		 */
		public int getCount() {
			if (myFolder != null
					&& myFolder.getPathInfos().size() != 0) {
				return myFolder.getPathInfos().size();
			} else {
				return 0;
			}
		}

		/**
		 * The click handlers look entries up by position in myFolder, so getItem and getItemId are
		 * not used by the code shown.
		 */
		public Object getItem(int position) {
			
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			if (vi == null){
				holder=new ViewHolder();
				vi = layoutInflater.inflate(R.layout.file_browse_item, null);
				holder.tv = (TextView)vi.findViewById(R.id.fileBrowerTv);
				holder.iv = (ImageView)vi.findViewById(R.id.fileBrowerImageId);
				holder.hook = (ImageView)vi.findViewById(R.id.fileBrowerItemHookId);
				holder.selectFrame = (ImageView)vi.findViewById(R.id.fileBrowerItemSelectBoxId);
				vi.setTag(holder);
			}
			else{
				holder = (ViewHolder) vi.getTag();
			}
			String fileName = myFolder.getPathInfos().get(position).name;
			// The icon is picked by format (folder), then by name suffix (image, audio, video),
			// with a generic icon otherwise.
			if (myFolder.getPathInfos().get(position).format.equals(MyConstant.folderFormat)) {
				holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.folder));
			} else if (checkEndsWithInStringArray(fileName, ct.getResources().getStringArray(R.array.fileEndingImage))) {
				holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.filepicture_small));
			} else if (checkEndsWithInStringArray(fileName, ct.getResources().getStringArray(R.array.fileEndingAudio))) {
				holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.fileaudio));
			} else if (checkEndsWithInStringArray(fileName, ct.getResources().getStringArray(R.array.fileEndingVideo))) {
				holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.filevideo));
			} else {
				holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.fileother));
			}
			holder.tv.setText(fileName);
			// The tick box shows only on plain files in selection mode. The tick mark shows only
			// on the row at hookIndex.
			if (isShowSelectFrame) {
				if (myFolder.getPathInfos().get(position).format
						.equals(MyConstant.fileFormat)) {
					holder.selectFrame.setVisibility(View.VISIBLE);
					if (hookIndex != -1) {
						if (position == hookIndex) {
							MyLog.v("---->"
									+ myFolder.getPathInfos().get(position).name);
							holder.hook.setVisibility(View.VISIBLE);
						} else {
							holder.hook.setVisibility(View.GONE);
						}
					} else {
						holder.hook.setVisibility(View.GONE);
					}
				} else {
					holder.selectFrame.setVisibility(View.GONE);
					holder.hook.setVisibility(View.GONE);
				}
			} else {
				holder.selectFrame.setVisibility(View.GONE);
				holder.hook.setVisibility(View.GONE);
			}
			return vi;
		}

	}

	/**
	 * binder is set when the service connects and cleared on disconnect, so download taps depend
	 * on the connection having arrived.
	 */
	private ServiceConnection sharedFile_conn = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (MyDownloadService.DownloadBinder) service;
			avtivity_binded = true;
			Log.v("MyGridView", "serviceConnection!");
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.v("MySharedFold", "unBind");
			binder = null;
		}

	};

	/**
	 * Key presses reach this screen as "keyEvent" broadcasts carrying the target screen in
	 * "activity" and the key in "keyCode". Missing extras read as -1 and match nothing.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("keyEvent")) {
				int cmd = intent.getIntExtra("activity", -1);
				int keycode = intent.getIntExtra("keyCode", -1);
				if (cmd == 15) {
					// The back key first closes selection mode. Otherwise
					// it goes up one folder, or returns to the search screen when already at the
					// search root.
					if (keycode == KeyEvent.KEYCODE_BACK) {
						if (isShowSelectFrame) {
							isShowSelectFrame = false;
							Animation translate2 = new TranslateAnimation(0,0,0,100);
							translate2.setDuration(MyConstant.showTime);
							bottomLayout.startAnimation(translate2);
							bottomLayout.setVisibility(View.GONE);
							if (mySharedFileAdapter != null) {
								mySharedFileAdapter.notifyDataSetChanged();
							}
						} else {
							// At the search root go back to the search screen, otherwise go up one folder
							if(myFolder != null && clickPath != null && searchPath != null){
								if(searchPath.equals(myFolder.getPath())){
									MyClass myClass = new MyClass();
									myClass.goToMyActivity(MySearchShowFolderContentActivity.this, MySearchActivity.class, null, false);
								}else{
									// Going up cuts the path at its last slash. "/r/s/a/b" becomes
									// "/r/s/a".
									String path = myFolder.getPath();
									int end = path.lastIndexOf("/");
									clickPath = path.substring(0,end);
									if (showSharedFileThread != null&& !showSharedFileThread.isAlive()){
										progressDialog = new ProgressDialog(MySearchShowFolderContentActivity.this.getParent());
										progressDialog.setTitle("");
										progressDialog.setMessage(getString(R.string.loading));
										progressDialog.show();
										showSharedFileThread = new ShowSharedFileThread(clickPath);
										showSharedFileThread.start();
									}
								}
							}else{
								MyClass myClass = new MyClass();
								myClass.goToMyActivity(MySearchShowFolderContentActivity.this, MySearchActivity.class, null, false);
							}
						}
					}else if (keycode == KeyEvent.KEYCODE_MENU) {
						if (!isShowSelectFrame) {
							isShowSelectFrame = true;
							Animation translate2 = new TranslateAnimation(0,0,100,0);
							translate2.setDuration(MyConstant.showTime);
							bottomLayout.startAnimation(translate2);
							bottomLayout.setVisibility(View.VISIBLE);
						} else {
							isShowSelectFrame = false;
							Animation translate2 = new TranslateAnimation(0,0,0,100);
							translate2.setDuration(MyConstant.showTime);
							bottomLayout.startAnimation(translate2);
							bottomLayout.setVisibility(View.GONE);
						}
						if (mySharedFileAdapter != null) {
							mySharedFileAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true as soon as any suffix matches, and false for an empty array. String.endsWith is
	 * case-sensitive, so a match depends on the exact case in the resource arrays.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		boolean found = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				found = true;
				break;
			}
		}
		return found;
	}

	private void player(int index,String url) {		
		 ArrayList<String> liststr =  new ArrayList<String>();
			
		liststr.add(MyURLCode.getEnCode(url));
		if(MainUiActivity.rendererDeviceInfoList.get(index).getIsLocalDevice()){
			if (liststr.size() > 0) {
				Intent imageIntent = new Intent("image");
				imageIntent.putExtra("position",0);
				imageIntent.putStringArrayListExtra("urilist", liststr);
				imageIntent.setClass(MySearchShowFolderContentActivity.this,
						ShowPictureActivity.class);
				startActivity(imageIntent);
			}
		}else if(MainUiActivity.rendererDeviceInfoList.get(index).getIsPrivateDevice()){
			final String ip = MainUiActivity.rendererDeviceInfoList.get(index).getDeviceIp();
			MainUiActivity.m_api.NewNetSocket(ip);
			if(liststr.size()==1){
				MainUiActivity.m_api.sendimage(url);
			}else{
				MainUiActivity.m_api.sendimagelist(0,liststr);
			}
			Intent intent1 = new Intent();
			intent1.setClass(MySearchShowFolderContentActivity.this,
					VideoControlActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("media_type", "image");
			bundle1.putString("net_type", "private");
			bundle1.putString("ip", ip);
			bundle1.putStringArrayList("list", liststr);
			intent1.putExtras(bundle1);
			startActivityForResult(intent1, 0);
		}else{
			if (MainActivity.remoteController != null) {
				String uuid = MainUiActivity.rendererDeviceInfoList.get(index).getDeviceUPNP();		
				MainActivity.remoteController.stop(uuid);
				MyLog.v("paly url:" + url);
				int n = MainActivity.remoteController.play(uuid,
						RendererUrl.toURL(url), "object.item.imageItem");				
				if (n != 0) {			
					new AlertDialog.Builder(this.getParent())
					.setTitle(R.string.sorry)
					.setMessage(R.string.failure_sendto)
					.setPositiveButton(R.string.known,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {									
								}
							}).setCancelable(false)
							.show();
				} else {
					Intent intent1 = new Intent();
					intent1.setClass(MySearchShowFolderContentActivity.this,
							VideoControlActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("media_type", "image");
					bundle1.putString("net_type", "dlna");
					bundle1.putString("uuid", uuid);
					bundle1.putStringArrayList("list", liststr);
					intent1.putExtras(bundle1);					
					startActivityForResult(intent1, 0);
				}
			}
		}
	}
	void initViewGroup(String clickPath){
	}
	/**
	 * Rebuilds the breadcrumb for clickPath. With searchPath "/r/s" and clickPath "/r/s/a/b",
	 * substring(5) gives "a/b", so paths becomes ["/r/s","a","b"]. When clickPath matches neither
	 * case, the previous paths array is reused. It returns the x offset to scroll to, or 0 for a
	 * null path.
	 */
	private int setSlideMenu(String clickPath){
		LinearLayout linerLayout = (LinearLayout)findViewById(R.id.linearLayoutMenu);  
		linerLayout.setOrientation(LinearLayout.HORIZONTAL);
		if( clickPath != null){			
			if(clickPath .equals(searchPath)){
				paths = new String[1];
				paths[0] = clickPath;
			}else if(clickPath .contains(searchPath)){
				int i;
				int rootPathLen = searchPath.length();
				String tmps[];
				tmps = clickPath.substring(rootPathLen+1).split("/");
				int len = tmps.length;
				paths = new String[len+1];
				paths[0] = searchPath;
				MyLog.v("paths0:"+paths[0]);
				for( i=0;i<len;i++){
					paths[i+1] = tmps[i];
					MyLog.v("paths"+(i+1)+":"+paths[i+1]);
				}				
			}
			int len = paths.length;
			// Remembering the count lets onClick recognise the last, current-folder button.
			maxIndx = len;
			Button[] pathButtons = new Button[len];			
			// 移除所有view
			linerLayout.removeAllViews();			
			for (int i = 0; i < len; i++) {
				Button btn = new Button(this);
				btn.setTextSize(14);
				btn.setTag(paths[i]);
				// The view id is the index into paths that onClick uses to rebuild the path.
				btn.setId(i);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				p.leftMargin = -10;	
				btn.setLayoutParams(p);
				btn.setOnClickListener(this);
				pathButtons[i] = btn;
				// The root button shows only the last segment of the root path, cut to six
				// characters plus ".." when longer than six. "Downloads" shows as "Downlo..".
				if(i==0){
					pathButtons[i].setText(paths[i].substring(1));	
					String temp;
					String[] segments = paths[i].split("/");
					int n = segments.length;
					if(segments[n-1].length()>6){
						temp = segments[n-1].substring(0,6)+"..";
					}
					else{
						temp = segments[n-1];
					}
					pathButtons[i].setText(temp);
				}else{
					String temp;
					// Other buttons are cut only above ten characters, yet still to six.
					// "holidays" shows in full, while the 11-character "photographs" shows as
					// "photog..".
					if(paths[i].length()>10){
						temp = paths[i].substring(0,6)+"..";
					}
					else{
						temp = paths[i];
					}					
					pathButtons[i].setText(temp);			
				}
				if (i == 0) {
					pathButtons[i].setBackgroundResource(R.drawable.root_path_bg);
				} else {
					pathButtons[i].setBackgroundResource(R.drawable.brower_file_bg);
				}
				pathButtons[i].setTextColor(getResources().getColor(R.color.white));								
				linerLayout.addView(pathButtons[i]);
			}
			// The scroll offset grows by 110 per button, so three buttons give 330.
			return len*110;
		}
		return 0;
	}
	/**
	 * Rebuilds a path from paths[0] through the tapped index, joined with slashes. Index 1 of
	 * ["/r/s","a","b"] gives "/r/s/a/", which is trimmed to "/r/s/a". The tap is ignored for the
	 * current folder's button or while a load is running.
	 */
	public void onClick(View v) {
		int index = v.getId();
		if (index != maxIndx-1) {
			if (showSharedFileThread == null
					|| !showSharedFileThread.isAlive()) {				
				String path = "";
				for (int i = 0; i <= index; i++) {
					path = path + paths[i] + "/";	
				}		
				path = path.substring(0, path.length()-1);
				progressDialog = new ProgressDialog(this.getParent());
				progressDialog.setTitle("");
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
				showSharedFileThread = new ShowSharedFileThread(path);
				showSharedFileThread.start();
			}
		}
	}
}
