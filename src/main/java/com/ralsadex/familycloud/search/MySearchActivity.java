/*
 * Searches file and folder names for a typed key and lists the hits, running inside a parent
 * activity whose context it uses for dialogs, toasts and the service binding. On a local device a
 * worker thread walks the tree under MyConstant.rootSdCard. On a remote private device the worker
 * instead asks MySharedPath for an XML reply and parses it. Either way the worker posts a new
 * adapter to the UI thread and reports START, then SUCCESS, EMPTY or ERROR to a main-looper
 * handler that drives a progress dialog. A long press or a menu-key broadcast toggles a selection
 * mode that shows a bottom bar and lets one file be ticked. That bar deletes or shares the ticked
 * file locally, or downloads it through the bound download service on a remote device.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.download.DBHelper;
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
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MySearchActivity extends Activity{
	private EditText searchEdit = null;
	private ImageButton searchBtn = null;
	/**
	 * Last submitted key; the delete handler reuses it to rerun the same search after removing a
	 * file.
	 */
	private String searchKey = "";
	/**
	 * Root of every local search, built once in onCreate from currentParents and never reassigned
	 * here.
	 */
	private File currentParent;
	private String currentParents;
	/**
	 * Written by the search thread and read by index in the click handlers. Local searches give
	 * the adapter a copy of it; remote searches give the adapter this list itself.
	 */
	private List<SearchFileInfo> sList = new ArrayList<SearchFileInfo>();
	private ListView searchListView;
	private SearchFileThread searchFileThread = null;
	private MySearchFileAdapter mySearchFileAdapter;
	private MySharedDeviceAdapter mySharedDeviceAdapter;
	private MySharedPath mySharedPath = null;
	public static String searchPath;//用于记录click的路径
	/**
	 * Selection mode flag, toggled by long press and by the menu key broadcast; getView reads it
	 * to decide whether select frames are drawn.
	 */
	private boolean isShowSelectFrame = false;
	private MyBroadcastReciver myBroadcastReciver = null;
	private LinearLayout bottomLayout = null;
	/**
	 * Index into sList of the one ticked file, or -1 for none. Only rows whose format is
	 * MyConstant.fileFormat can be ticked, so folders never land here.
	 */
	private int hookIndex = -1;
	
	private ProgressDialog progressDialog;
	/**
	 * Replaced with a new main-looper handler at the start of every search run, so earlier
	 * handlers stop receiving messages.
	 */
	private Handler handler;

	private MyDownload mydownload;
	private Context mContext =this;
	/**
	 * Chooses between building a new MyDownload and reusing the one kept in mydownload.
	 */
	private boolean isFirstDownload = true;// 第一次下载
	private DBHelper helper;
	/**
	 * Null until onServiceConnected runs and again after a disconnect; the download button calls
	 * into it, so it needs the connection to be made first.
	 */
	private MyDownloadService.DownloadBinder binder;
	/**
	 * Set only by onServiceConnected; onDestroy unbinds only when it is true.
	 */
	private boolean avtivity_binded = false;
	/**
	 * Cancel flag for the tree walk. It is volatile because the back-key listener sets it on the
	 * UI thread while the worker reads it. It starts true, and each search run sets it false
	 * before walking.
	 */
	private volatile boolean isEndThread = true;//用于结束线程
	
	private MyPowerManager myPowerManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		myPowerManager = new MyPowerManager(this);
		mySharedPath = new MySharedPath(this);
		// On a new instance the flag is still false, so the bind is always requested here, through
		// the parent's context; onDestroy unbinds through the same parent.
		if(!avtivity_binded){
			Intent service_intent = new Intent(this,MyDownloadService.class); 
			getParent().bindService(service_intent,searchView_conn , BIND_AUTO_CREATE);		
		}

		helper = new DBHelper(mContext);// 初始化ｈｅｌｐｅｒ

		currentParents = MyConstant.rootSdCard;
		searchEdit = (EditText)findViewById(R.id.searchInfoId);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.v("clieck searchEdit");
				InputMethodManager imm = (InputMethodManager)getSystemService(
			            Context.INPUT_METHOD_SERVICE);
				// Forces the soft keyboard open on a tap, since focus starts on the search button
				// rather than the edit box.
				imm.showSoftInput(searchEdit.getRootView(), InputMethodManager.SHOW_FORCED);
			}
		});
		searchBtn = (ImageButton)findViewById(R.id.searchBtnId);
		searchBtn.setFocusableInTouchMode(true);
		searchBtn.requestFocus();
		searchListView = (ListView)findViewById(R.id.searchFileListViewId);
		
		currentParent = new File(currentParents);

		searchBtn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Search runs on finger lift. The listener returns false so the button still gets
				// its normal touch handling.
				if(event.getAction() == MotionEvent.ACTION_UP){
					sList.clear();
					searchKey = searchEdit.getText().toString();
					MyLog.v("searchKey:" + searchKey);
					// An empty key only shows a hint toast; no thread starts.
					if(searchKey == null || searchKey.equals("") ){
						Toast.makeText(getParent(), getString(R.string.inputofkey), Toast.LENGTH_SHORT).show();
					}else{
						try {
							Log.v("lyr","path:" + currentParent.getCanonicalPath());
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// At most one search thread runs at a time; a press during a running
						// search is logged and ignored.
						if(searchFileThread == null|| !searchFileThread.isAlive()){
							MyLog.v("search!");	
							searchFileThread = new SearchFileThread(currentParent, searchKey);
							searchFileThread.start();
						}else{
							MyLog.v("no search!");
						}
					}
				}
				return false;
			}
			
		});
		bottomLayout = (LinearLayout)findViewById(R.id.searchBottomMenu);
		//用户长按时显示或隐藏底部tab页
		searchListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							// The bar slides 100 pixels: in from below when turning selection mode
							// on, out downward before it is hidden when turning it off.
							if(!isShowSelectFrame){
								isShowSelectFrame = true;
								TranslateAnimation translate2 = new TranslateAnimation(0f, 0f, 100f, 0f);
								translate2.setDuration(MyConstant.showTime);
								bottomLayout.startAnimation(translate2);
								bottomLayout.setVisibility(View.VISIBLE);
							}else{
								isShowSelectFrame = false;
								TranslateAnimation translate2 = new TranslateAnimation(0f, 0f, 0f, 100f);
								translate2.setDuration(MyConstant.showTime);
								bottomLayout.startAnimation(translate2);
								bottomLayout.setVisibility(View.GONE);
							}
							// Redraws the rows so getView shows or hides the select frames for the
							// new mode.
							if(mySearchFileAdapter != null){
								mySearchFileAdapter.notifyDataSetChanged();
							}
						// Returning true consumes the long press, so the short-press handler does
						// not also run for it.
						return true;
			}
		});
		//短按响应事件，文件进行预览，文件夹进行进入
		searchListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				String format = sList.get(index).format;
				String fileName = sList.get(index).name;
				// Files are ticked or previewed; anything else is treated as a folder and opened.
				if(format.equals(MyConstant.fileFormat)){
					// In selection mode a tap toggles the tick, and a new tick replaces any
					// earlier one. Example: hookIndex 2, tap row 5 gives 5; tap row 5 again, its
					// hook is showing, so it becomes -1.
					if(isShowSelectFrame){
						ImageView hook = (ImageView)arg1.findViewById(R.id.fileSearchItemHookId);
						if(hook.isShown()){
							hookIndex = -1;
						}else{
							hookIndex = index;
						}
						if(mySearchFileAdapter != null){
							mySearchFileAdapter.notifyDataSetChanged();
						}
					}else{
						// Previewing clears any tick left over from selection mode.
						hookIndex = -1;
						ArrayList<String> liststr = new ArrayList<String>();
						/* 预览逻辑 */
						if (checkEndsWithInStringArray(fileName,mContext.getResources().getStringArray(R.array.fileEndingImage))) {// 图片
							
							Intent imageIntent = new Intent("image");
							imageIntent.putExtra("position", 0);
							liststr.add(MyURLCode.getEnCode(DeviceContentActivity.httpAndPort + sList.get(index).parentPath
									+ "/" + sList.get(index).name));
							imageIntent.putStringArrayListExtra("urilist", liststr);
							imageIntent.setClass(MySearchActivity.this, ShowPictureActivity.class);
							startActivity(imageIntent);

						} else if (checkEndsWithInStringArray(fileName,	mContext.getResources().getStringArray(R.array.fileEndingAudio))) {// 音频
							ArrayList<String> listurl = new ArrayList<String>();
							ArrayList<String> list_name  = new ArrayList<String>();
							ArrayList<String> list_name_songer = new ArrayList<String>();
							ArrayList<String> list_name_ablm = new ArrayList<String>();
							// Builds a one-song playlist. Artist and album are filled with the
							// unname string because only the file name is known.
							List<milist> milist = new ArrayList<com.ralsadex.familycloud.local.music.milist>();
							listurl.add(MyURLCode.getEnCode(DeviceContentActivity.httpAndPort +  sList.get(index).parentPath + "/"
									+ sList.get(index).name ));
							
							if(fileName == null){
								list_name.add("");
								list_name_songer.add("");
								list_name_ablm.add("");
							}else{
								list_name.add(fileName);
								list_name_songer.add(getString(R.string.unname));
								list_name_ablm.add(getString(R.string.unname));
							}
							com.ralsadex.familycloud.local.music.milist mlist = new com.ralsadex.familycloud.local.music.milist();
							mlist.setMusicpath(listurl.get(0));
							mlist.setMusicname(list_name.get(0));
							mlist.setAlbume(list_name_ablm.get(0));
							Log.v("ablm", "list_name_ablm="+list_name_ablm.get(0));
							// The type is set to mp3 whatever the file's real ending is, and the
							// check below compares against that value.
							mlist.setMusictype("mp3");
							mlist.setSonger(list_name_songer.get(0));
							milist.add(mlist);
							
							
							com.ralsadex.familycloud.local.music.Serialmilist sml =new com.ralsadex.familycloud.local.music.Serialmilist(milist);                   
							 
							
								com.ralsadex.familycloud.local.music.milist mt=sml.getMilist().get(0);
								
								if(mt.getMusictype().equals("mp3")||mt.getMusictype().equals("wma"))
								{
									Intent intent=new Intent();
									intent.setClass(MySearchActivity.this,musicplayer.class);
									Bundle bundle=new Bundle();
									bundle.putSerializable("serial",mt);
									bundle.putSerializable("allserial",sml);
									intent.putExtras(bundle);
									intent.putExtra("position", 0);
									startActivityForResult(intent, 0);
								}
								else
								{
									new AlertDialog.Builder(MySearchActivity.this).setTitle(R.string.sorry)
									  .setMessage(R.string.wrong_FileNotSupport)
									  .setPositiveButton(R.string.known, new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
										  
									  }).setCancelable(false).show();
								}
							
						} else if (checkEndsWithInStringArray(fileName,	mContext.getResources().getStringArray(R.array.fileEndingVideo))) {// 视频

							// The URI list gets two entries, the encoded URL first and the raw one
							// second, and position 0 picks the encoded one.
							ArrayList<String> list_name = new ArrayList<String>();
							
							if (sList.get(index).name == null) {
								list_name.add("");
							} else {
								list_name.add(sList.get(index).name);
							}
							String search_path = DeviceContentActivity.httpAndPort + sList.get(index).parentPath
									+ "/" + sList.get(index).name;
							liststr.add(MyURLCode.getEnCode(search_path));
							Intent videoIntent = new Intent("video");
							liststr.add(search_path);
							videoIntent.putExtra("position", 0);
							videoIntent.putStringArrayListExtra("urilist", liststr);
							videoIntent.putStringArrayListExtra("video_name_list",list_name);
							videoIntent.setClass(MySearchActivity.this,VideoPlayerActivity.class);
							startActivity(videoIntent);
						}else{
							// A file with none of the known endings cannot be previewed.
							Toast.makeText(mContext, getString(R.string.unPlayFile), Toast.LENGTH_SHORT).show();
						}
					}
				}
				else{
					MyClass myClass = new MyClass();
					// The folder's full path is left in the static searchPath just before the
					// folder activity is opened.
					searchPath = sList.get(index).parentPath + "/" + sList.get(index).name;
					MyLog.v("click:" + searchPath);
					myClass.goToMyActivity(MySearchActivity.this, MySearchShowFolderContentActivity.class, null, true);
				}
			}
		});
		
		//通过isLocalDevice判断，来控制按钮的显示
		if(DeviceContentActivity.isLocalDevice){
			ImageView delete = (ImageView)findViewById(R.id.searchDelete);
			ImageView shared = (ImageView)findViewById(R.id.searchShared);
			ImageView div = (ImageView)findViewById(R.id.searchDiv);
			shared.setVisibility(View.VISIBLE);
			div.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both actions need a ticked file; otherwise a toast is all that happens.
					if(hookIndex != -1){
						AlertDialog.Builder builder=new AlertDialog.Builder(getParent());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.deleteWarn);
						builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}});
						builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Local deletion uses the plain filesystem path with no host
								// prefix.
								String deleteFileName = sList.get(hookIndex).parentPath + "/"
										  + sList.get(hookIndex).name;
								MyLog.v("delete hook:" + deleteFileName);
								DeleteFile deleteFile = new DeleteFile();
								List<String> sLists = new ArrayList<String>();
								sLists.add(deleteFileName);
								deleteFile.deleteLocalFile(sLists);
								// 在重新搜索清空列表之前取得文件名
								String fileName = sList.get(hookIndex).name;
								// The tick is dropped before the rerun because the row indexes
								// will change.
								hookIndex = -1;
								// Reruns the search with the same root and key to refresh the
								// list. If a search is still running, no rerun starts.
								if(searchFileThread == null || !searchFileThread.isAlive()){
									searchFileThread = new SearchFileThread(currentParent, searchKey);
									searchFileThread.start();
								}
								if (checkEndsWithInStringArray(fileName,
										getParent().getResources().getStringArray(R.array.fileEndingImage))
										|| checkEndsWithInStringArray(fileName, getParent().getResources()
												.getStringArray(R.array.fileEndingAudio))
										|| checkEndsWithInStringArray(fileName, getParent().getResources()
												.getStringArray(R.array.fileEndingVideo))) {

									// Asks the media scanner to scan the deleted file so a
									// deleted picture, song or video leaves the media library.
									// Other files skip this.
									MediaScannerConnection.scanFile(getApplicationContext(), new String[] { deleteFileName }, null, null);
								}
							}});
						AlertDialog dialog = builder.create();
						dialog.show();
								
					}else{
						Toast.makeText(getParent(), getString(R.string.deleteError), Toast.LENGTH_SHORT).show();
					}
				}
			});
			shared.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(hookIndex != -1){
						// Sharing sends the encoded HTTP URL of the file, not its local path.
						String url = DeviceContentActivity.httpAndPort +  sList.get(hookIndex).parentPath + "/"
								  + sList.get(hookIndex).name;
						MyLog.v("shared hook:" + url);
						final String urlEncode = MyURLCode.getEnCode(url);
						mySharedDeviceAdapter = new MySharedDeviceAdapter(MySearchActivity.this,MainUiActivity.upoloadDeviceList);
						AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
						builder.setTitle(getString(R.string.uploadlist));
						builder.setAdapter(mySharedDeviceAdapter,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Opens a socket to the chosen upload device's IP, then hands over
								// the URL. In the new-version format the device name is appended
								// after ">>".
								MainUiActivity.m_api.NewNetSocket(MainUiActivity.upoloadDeviceList.get(which).getDeviceIp());
								if(MyConstant.isNewVersion){
									MainUiActivity.m_api.setLoad(urlEncode + ">>" + MainUiActivity.upoloadDeviceList.get(which).getDeviceName());
								}else{
									MainUiActivity.m_api.setLoad(urlEncode);
								}
								// Tells listeners of UpLoadStateEvent that an upload is waiting,
								// with value 0.
								Intent intent = new Intent();
								intent.setAction("UpLoadStateEvent");
								intent.putExtra("cmdType", UpdateMessageConst.LoadWait);
								intent.putExtra("cmdValue", 0);
								sendBroadcast(intent);
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					}else{
						Toast.makeText(getParent(), getString(R.string.upLoadError), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			ImageView delete = (ImageView)findViewById(R.id.searchDelete);
			ImageView shared = (ImageView)findViewById(R.id.searchShared);
			ImageView div = (ImageView)findViewById(R.id.searchDiv);
			div.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			shared.setVisibility(View.VISIBLE);
			shared.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				
				}
			});
			// On a remote device the delete button is reused as a download button.
			delete.setImageResource(R.drawable.download);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(hookIndex != -1){
						String downloadpath = DeviceContentActivity.httpAndPort + sList.get(hookIndex).parentPath + "/"
								+ sList.get(hookIndex).name;
						MyLog.v("downLoad url:" + downloadpath);
						
						// First press: if the service already has download threads, it shows a
						// toast and resets the flag, so the next press tries again. Otherwise it
						// builds a MyDownload around the helper and binder, and later presses
						// reuse it.
						if (isFirstDownload) {// 这里为第一次下载

							
							isFirstDownload = false;// 非第一次下载

							if (binder.threadNotEmpty()) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.downloading), Toast.LENGTH_SHORT)
										.show();
								isFirstDownload = true;
							} else {

								mydownload = new MyDownload(mContext,
										helper, binder);
								mydownload.SetBinded(true);

								mydownload
										.SetDownloadPath(downloadpath);
								mydownload.StartDownload();
								

							}
						} else {// 之前已经点过下载
							// A later press with no stored MyDownload shows an error and resets
							// the flag, so the following press goes down the first-press path.
							if (mydownload == null) {
								Toast.makeText(mContext,
										getString(R.string.downerror), Toast.LENGTH_SHORT)
										.show();
								isFirstDownload = true;
							} else {// 如果是初始下载进入则得到初始的mydownload
								mydownload.SetDownloadPath(downloadpath);
								mydownload.StartDownload();
							}
						}
					}else{
						Toast.makeText(getParent(), getString(R.string.upLoadError), Toast.LENGTH_SHORT).show();
					}
					
				}
				
			});
		}
	}
	
	
	
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
			// Unbinds only if a connection was made, using the same parent context that requested
			// the binding.
			if(avtivity_binded){
				getParent().unbindService(searchView_conn);

		}

	}


	@Override
	protected void onPause() {
		if(mySharedPath != null){
			mySharedPath.closeSocket();
		}
		myPowerManager.releaseWakeLock();
		super.onPause();
		unregisterReceiver(myBroadcastReciver);
	}

	@Override
	protected void onRestart() {
		
		super.onRestart();
		
	}

	@Override
	protected void onResume() {
		
		// Only a remote private device needs the socket that the search thread's remote query
		// uses.
		if(!DeviceContentActivity.isLocalDevice && DeviceContentActivity.isPrivate){
			mySharedPath.creatSocket(DeviceContentActivity.deviceIp);
		}
		// A new receiver is registered on each resume, and onPause removes it again.
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver,intentFilter);
		myPowerManager.acquireWakeLock();
		super.onResume();
		// Marks this page as the current one; the receiver below acts only on broadcasts tagged
		// with this same constant.
		MainActivity.activityFlag = MyConstant.g_MySearchActivity;
		if(!searchEdit.isFocused()){
			searchEdit.setFocusable(true);
		}

		searchBtn.setFocusableInTouchMode(true);
		searchBtn.requestFocus();	
	}
	
	/**
	 * Stores the download binder and records that a binding exists; a disconnect clears the binder
	 * but leaves the bound flag set.
	 */
	private ServiceConnection searchView_conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			binder = (MyDownloadService.DownloadBinder) service;
			
			avtivity_binded = true;
			Log.v("MyGridView", "serviceConnection!");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v("MyGridViewFold", "unBind");
			binder = null;
		}

	};

	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs on the search thread. An empty key gives only a toast; otherwise the recursive walk
	 * fills sList and each hit is logged.
	 */
	public void BrowserFile(File file,String searchkey){
		if(searchkey.equals("")){	
			Toast.makeText(this, getString(R.string.pleaseInput), Toast.LENGTH_SHORT).show();
		}else{
			ToSearchFiles(file,searchkey);
			for(int i = 0;i < sList.size();i++){
				MyLog.v("re:" + sList.get(i).parentPath +"  "+ sList.get(i).name);
			}
		}
	}
	
	/**
	 * Depth-first walk that appends every entry whose name contains the key (a case-sensitive
	 * substring test) and shows the list after each hit. Example: with key "abc", a folder "abc"
	 * holding "abc.txt" is added and shown with one row. The walk then descends and adds the file,
	 * showing two rows.
	 */
	public void ToSearchFiles(File file,String searchkey){	
		File[] the_Files = file.listFiles();
		// listFiles gives null for a path that is not a readable directory, so such a folder just
		// adds nothing.
		if(the_Files == null || the_Files.length == 0){
			return;
		}else{
			for (File tempF : the_Files) {
				// Checked before every entry, so a cancel takes effect before the next entry at
				// any depth.
				if(isEndThread){
					return;
				}
				if (tempF.isDirectory()) {
					if (tempF.getName().indexOf(searchkey) >= 0) {
						
						SearchFileInfo searchFileInfo = new SearchFileInfo();
						// The empty-string prefix turns a null name or parent into the text "null"
						// instead of a null field.
						searchFileInfo.name = "" + tempF.getName();
						searchFileInfo.parentPath = "" +  tempF.getParent();
						searchFileInfo.format = MyConstant.folderFormat;
						sList.add(searchFileInfo);
						
						Activity a = getParent();
						// The UI gets a fresh copy, so the adapter's list does not change under it
						// while this thread keeps appending to sList.
						List<SearchFileInfo> temsList = new ArrayList<SearchFileInfo>();
						for(int i = 0;i < sList.size();i++){
							SearchFileInfo sfi = new SearchFileInfo();
							try {
								sfi.format = sList.get(i).format;
								sfi.name = sList.get(i).name;
								sfi.parentPath = sList.get(i).parentPath;
								temsList.add(sfi);
							} catch (Exception e) {
								
							}
						}
						mySearchFileAdapter = new MySearchFileAdapter(temsList,this);
						DisplayerListView displayerListView = new DisplayerListView(mySearchFileAdapter,searchListView); 
						// Adapter changes must happen on the UI thread, so the swap is posted
						// through the parent activity.
						a.runOnUiThread(displayerListView);
					}
					// The walk goes into every folder whether or not the folder's own name
					// matched.
					ToSearchFiles(tempF, searchkey);
				}else{
				try {
						if (tempF.getName().indexOf(searchkey) >= 0) {
							SearchFileInfo searchFileInfo = new SearchFileInfo();
							searchFileInfo.name = tempF.getName();
							searchFileInfo.parentPath = tempF.getParent();
							searchFileInfo.format = MyConstant.fileFormat;
							sList.add(searchFileInfo);
							Activity a = getParent();
							List<SearchFileInfo> temsList = new ArrayList<SearchFileInfo>();
							for(int i = 0;i < sList.size();i++){
								SearchFileInfo sfi = new SearchFileInfo();
								
									sfi.format = sList.get(i).format;
									sfi.name = sList.get(i).name;
									sfi.parentPath = sList.get(i).parentPath;
									temsList.add(sfi);
							}
							mySearchFileAdapter = new MySearchFileAdapter(temsList,this);
							DisplayerListView displayerListView = new DisplayerListView(mySearchFileAdapter,searchListView); 
							a.runOnUiThread(displayerListView);
						}
					} catch (Exception e) {
	
					}
			}
			}
		}	
	}
	
	/**
	 * Posted to the UI thread to install a new adapter on the list, then set the selection from
	 * the list view's bottom coordinate. It does nothing if either reference is null.
	 */
	class DisplayerListView implements Runnable{
		private MySearchFileAdapter mySearchFileAdapter;
		private ListView lv;
		public DisplayerListView(MySearchFileAdapter mySearchFileAdapter,ListView lv){
			this.mySearchFileAdapter = mySearchFileAdapter;
			this.lv = lv;
		}
		
		public void run() {
			if(mySearchFileAdapter != null && lv != null){
				lv.setAdapter(mySearchFileAdapter);
				int n = lv.getBottom();
				lv.setSelection(n);
			}
		}
		
	}
	
	//判断给定的filename是否是strings其中的一种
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
	
	/**
	 * A null array makes the ByteArrayInputStream constructor throw NullPointerException, which
	 * the caller catches, leaving its stream null.
	 */
	private InputStream byteTOInputStream(byte[] in) throws Exception{  
        return new ByteArrayInputStream(in);  
         
    } 
	
	/**
	 * Reads attribute elements whose attributes are taken by position, not by name: 0 is the name,
	 * 1 the format, 2 the parent path. An entry is added on its end tag. A null stream returns
	 * an empty list. The first entry whose format equals MyConstant.emptyFormat ends parsing and returns
	 * only the entries before it, so a reply holding just that entry gives an empty list.
	 */
	private List<SearchFileInfo> parseFilesInfoXml(InputStream inputStream) throws Exception{
		List<SearchFileInfo> searchFileInfos;
		if(inputStream == null){
			Log.v("lyr", "recommendList.xml is null");
			searchFileInfos = new ArrayList<SearchFileInfo>();
		}else{
			searchFileInfos = new ArrayList<SearchFileInfo>();
			SearchFileInfo searchFileInfo = null;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "utf-8");
			int type = parser.getEventType();
			while(type != XmlPullParser.END_DOCUMENT){
				switch (type) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					// The "classes" root element carries no data and is skipped.
					if ("classes".equals(parser.getName())) {

					} else if ("attribute".equals(parser.getName())) {
						// A new entry object is started for each attribute element and is only
						// added to the list at that element's end tag.
						searchFileInfo = new SearchFileInfo();
						String name = parser.getAttributeValue(0);
						String format = parser.getAttributeValue(1);
						if(!format.equals(MyConstant.emptyFormat)){
							String parentPath = parser.getAttributeValue(2);
							searchFileInfo.name = name;
							searchFileInfo.format = format;
							searchFileInfo.parentPath = parentPath;
						}else{
							return searchFileInfos;
						}

					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("attribute")) {
						searchFileInfos.add(searchFileInfo);
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				default:
					break;
				}
				if(parser  != null){
					type = parser.next();
				}
			}
		}
		return searchFileInfos;
		
	}
	
	/**
	 * Backs the result list. A null list counts as zero rows, which the handler uses to blank the
	 * list. Items and ids are not exposed, so the click handlers read the activity's sList by
	 * position instead.
	 */
	private class MySearchFileAdapter extends BaseAdapter{
		private List<SearchFileInfo> sList = null;
		private Context ct = null;
		private LayoutInflater layoutInflater = null;
		public MySearchFileAdapter(List<SearchFileInfo> sList,Context ct){
			this.ct = ct;
			this.sList = sList;
			layoutInflater = LayoutInflater.from(this.ct);
		}
		public int getCount() {
			if(sList == null || sList.size() == 0){
				return 0;
			}
			return sList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled rows through the ViewHolder tag. It picks the icon by folder format or
		 * by file ending, then sets the frame and hook visibility.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			if (vi == null) {
				holder = new ViewHolder();
				vi = layoutInflater.inflate(R.layout.file_search_item,
										null);
				holder.tv = (TextView) vi.findViewById(R.id.fileSearchTv);
				holder.iv = (ImageView) vi.findViewById(R.id.fileSearchImageId);
				holder.hook = (ImageView)vi.findViewById(R.id.fileSearchItemHookId);
				holder.selectFrame = (ImageView)vi.findViewById(R.id.fileSearchItemSelectBoxId);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
		
			String fileName = sList.get(position).name;
			if (sList.get(position).format.equals(MyConstant.folderFormat)) {// 文件的类型为文件夹
				holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.folder));
				
			}else{
				if (checkEndsWithInStringArray(fileName,ct.getResources().getStringArray(R.array.fileEndingImage))) {
					holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.filepicture));
				} else if (checkEndsWithInStringArray(fileName, ct.getResources().getStringArray(R.array.fileEndingAudio))) {
					holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.fileaudio));
				} else if (checkEndsWithInStringArray(fileName, ct.getResources().getStringArray(R.array.fileEndingVideo))) {
					holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.filevideo));
				} else {
					holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.fileother));
				}
			}
			// Every branch sets both frame and hook, because a recycled row keeps whatever
			// visibility it last had.
			if(isShowSelectFrame){
				if(sList.get(position).format.equals(MyConstant.fileFormat)){
					holder.selectFrame.setVisibility(View.VISIBLE);
					// Only the row at hookIndex shows the tick; with no tick, every file row shows
					// an empty frame.
					if(hookIndex != -1){
						if(position == hookIndex){
							holder.hook.setVisibility(View.VISIBLE);
						}else{
							holder.hook.setVisibility(View.GONE);
						}
					}else{
						holder.hook.setVisibility(View.GONE);
					}
				}
				else{
					holder.selectFrame.setVisibility(View.GONE);
					holder.hook.setVisibility(View.GONE);
				}
			}else{
				holder.hook.setVisibility(View.GONE);
				holder.selectFrame.setVisibility(View.GONE);
			}
			
			holder.tv.setText(fileName);
			
			return vi;
		}
		
		
	}
	
	/**
	 * Caches a row's four child views in its tag so getView skips the lookups on reuse.
	 */
	static class ViewHolder {
		public TextView tv;
		public ImageView iv;
		public ImageView hook;
		public ImageView selectFrame;
	}
	
	/**
	 * Runs one search for a root folder and key, then reports the outcome to the main-looper
	 * handler.
	 */
	private class SearchFileThread extends Thread{
		private File folder;
		private String key;
		public SearchFileThread(File folder,String key){
			this.folder = folder;
			this.key = key;
		}
		@Override
		public void run() {
			//为0避免以前值对结果的影响
			if(sList != null){
				sList.clear();
			}
			
			// Resets the cancel flag left set by an earlier cancel or by the field's initial
			// value.
			isEndThread = false;
			Looper mainLooper = Looper.getMainLooper();
			// A handler on the main looper, so the progress dialog and list changes it makes run
			// on the UI thread.
			handler = new MainHandler(mainLooper);
			handler.removeMessages(0);
			Message msg0 = handler.obtainMessage();
			msg0.what = MyConstant.START;
			handler.sendMessage(msg0);
			
			// A remote private device whose socket is not connected reports ERROR without
			// searching.
			if (!DeviceContentActivity.isLocalDevice && DeviceContentActivity.isPrivate
					&&!mySharedPath.getConnectStatus()) {
				handler.removeMessages(0);
				Message msg = handler.obtainMessage();
				msg.what = MyConstant.ERROR;
				handler.sendMessage(msg);
			}else{
			
			// A remote device that is not private takes neither branch, so sList stays empty and
			// EMPTY is reported.
			if(DeviceContentActivity.isLocalDevice){
				BrowserFile(folder,key);
			}else{
				if(DeviceContentActivity.isPrivate){
					InputStream is = null;
					// Asks the remote side for the matches of the key under its current path, as
					// raw XML bytes.
					byte[] reply = mySharedPath.getServiceCurrentPathSearchInfo(key);
					try {
						is = byteTOInputStream(reply);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						sList.clear();
						// The shared list is replaced, not filled. It becomes empty when no reply
						// stream could be built, and the size check below treats that as no
						// results.
						sList = parseFilesInfoXml(is);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					// Unlike the local walk, the remote results are handed to the adapter without
					// copying.
					mySearchFileAdapter = new MySearchFileAdapter(sList, MySearchActivity.this);
					Activity a = getParent();
					DisplayerListView displayerListView = new DisplayerListView(mySearchFileAdapter,searchListView); 
					a.runOnUiThread(displayerListView);
				}
			}

			// Any result gives SUCCESS; none gives EMPTY, which blanks the list and shows a toast.
			if(sList != null && sList.size() > 0){
				handler.removeMessages(0);
				Message msg = handler.obtainMessage();
				msg.what = MyConstant.SUCCESS;
				handler.sendMessage(msg);
				
			}else{		
				handler.removeMessages(0);
				Message msg = handler.obtainMessage();
				msg.what = MyConstant.EMPTY;
				handler.sendMessage(msg);
			}
			}		
		}

	}
	
	/**
	 * Runs on the main thread and turns the worker's status codes into dialog changes.
	 */
	private class MainHandler extends Handler{
		public MainHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MyConstant.ERROR:
					// The list is blanked only when the progress dialog was still up. The alert's
					// button returns to MainUiActivity.
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
						mySearchFileAdapter = new MySearchFileAdapter(null ,MySearchActivity.this);
						searchListView.setAdapter(mySearchFileAdapter);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MySearchActivity.this.getParent());
					builder.setCancelable(false);
					builder.setMessage(R.string.remoteDisconnected);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MyClass myClass = new MyClass();
									myClass.goToMyActivity(MySearchActivity.this,MainUiActivity.class, null, false);
								}
							});

					builder.create();
					builder.show();
					
				case MyConstant.SUCCESS://found
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					break;
				case MyConstant.EMPTY://no found
					// Blanking and the not-found toast happen only if the dialog is still showing,
					// so nothing more is shown after the user dismissed it with back.
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
						mySearchFileAdapter = new MySearchFileAdapter(null ,MySearchActivity.this);
						searchListView.setAdapter(mySearchFileAdapter);
						Toast.makeText(MySearchActivity.this, getString(R.string.notFond), Toast.LENGTH_SHORT).show();
					}
					break;
				case MyConstant.START:
					// Creates the dialog only if none is showing, so a repeated START does not
					// stack dialogs.
					if(progressDialog == null || !progressDialog.isShowing()){
						progressDialog = new ProgressDialog(MySearchActivity.this.getParent());
						progressDialog.setTitle("");
						// It cannot be cancelled, so a back press reaches only the key listener
						// below, which stops the search.
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(false);
						progressDialog.setMessage(MySearchActivity.this.getString(R.string.searching));
						progressDialog.show();
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								MyLog.v("onCancel");
								
								
							}
						});
						progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (event.getAction() == KeyEvent.ACTION_DOWN
										&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
									MyLog.v("progressDialog back");
									// ToSearchFiles never checks the thread's interrupt flag.
									// Setting isEndThread is what makes it return before its next
									// entry. The thread is not waited for: a remote search may be
									// blocked in a network call.
									if(searchFileThread != null && searchFileThread.isAlive()){
										searchFileThread.interrupt();
										isEndThread = true;
									}
									MyLog.v("interrnpt searchFileThread");
									if(progressDialog != null && progressDialog.isShowing()){
										progressDialog.dismiss();
									}
								}
								
								
								// Returning false leaves the key event unconsumed.
								return false;
							}
						});
					}
					
					break;
				}
			}
		
		}
	
	/**
	 * Receives "keyEvent" broadcasts carrying an activity id and a key code, and handles only
	 * those tagged with this page's constant.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{//返回按键事件广播，用于处理底部tab栏显示的点击响应
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("keyEvent")){
				int cmd = intent.getIntExtra("activity", -1);
				int keycode = intent.getIntExtra("keyCode",-1);
				if(cmd == MyConstant.g_MySearchActivity){//目前为search activity页面
					if(keycode == KeyEvent.KEYCODE_BACK){
						// Back first leaves selection mode; only when selection mode is off does
						// it navigate to MainActivity.mclass and drop the edit box's focus.
						if(isShowSelectFrame){
							isShowSelectFrame = false;
							TranslateAnimation translate2 = new TranslateAnimation(0f, 0f, 0f, 100f);
							translate2.setDuration(MyConstant.showTime);
							bottomLayout.startAnimation(translate2);
							bottomLayout.setVisibility(View.GONE);
							if(mySearchFileAdapter != null){
								mySearchFileAdapter.notifyDataSetChanged();
							}
						}else{
							MyClass myClass = new MyClass();
							myClass.goToMyActivity(MySearchActivity.this, MainActivity.mclass, null, false);
							MyLog.v("send to ok");
							searchEdit.clearFocus();
						}
						
					}else if(keycode == KeyEvent.KEYCODE_MENU){
						// The menu key toggles selection mode with the same slide animation as a
						// long press.
						if(!isShowSelectFrame){
							isShowSelectFrame = true;
							TranslateAnimation translate2 = new TranslateAnimation(0f, 0f, 100f, 0f);
							translate2.setDuration(MyConstant.showTime);
							bottomLayout.startAnimation(translate2);
							bottomLayout.setVisibility(View.VISIBLE);
						}else{
							isShowSelectFrame = false;
							TranslateAnimation translate2 = new TranslateAnimation(0f, 0f, 0f, 100f);
							translate2.setDuration(MyConstant.showTime);
							bottomLayout.startAnimation(translate2);
							bottomLayout.setVisibility(View.GONE);
						}
						if(mySearchFileAdapter != null){
							mySearchFileAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
