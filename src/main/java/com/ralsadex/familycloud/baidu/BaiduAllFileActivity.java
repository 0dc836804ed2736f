/*
 * Browses a Baidu PCS cloud folder tree as a list, starting at rootPath. browseBaiduDirInfo lists
 * a folder on a worker thread and replaces myFolder with its entries. It then posts to the UI
 * thread to rebuild the breadcrumb buttons (setSlideMenu), clear the selection and install a fresh
 * adapter. Tapping a folder browses into it, and tapping a file opens an image, audio or video
 * player on its stream URL. In select mode a tap marks one file (hookIndex) for the bottom bar's
 * share and delete buttons. Long press and MENU broadcasts toggle select mode; BACK broadcasts
 * leave select mode, go up one folder, or leave the screen.
 */
package com.ralsadex.familycloud.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MySharedDeviceAdapter;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.folder.MyFolder;
import com.ralsadex.familycloud.folder.MyPathInfo;
import com.ralsadex.familycloud.local.music.Serialmilist;
import com.ralsadex.familycloud.local.music.milist;
import com.ralsadex.familycloud.local.music.musicplayer;
import com.ralsadex.familycloud.local.picture.ShowPictureActivity;
import com.ralsadex.familycloud.local.video.VideoPlayerActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.privateCommunicationProtocol.UpdateMessageConst;

import java.util.ArrayList;
import java.util.List;

public class BaiduAllFileActivity extends Activity implements View.OnClickListener {
	private HorizontalScrollView horizontalScrollView = null ;
	private LinearLayout bottomLayout = null ;
	/**
	 * First folder listed and the prefix setSlideMenu strips to get breadcrumb segments. It ends
	 * in "/", and the receiver compares it by exact string to the shown folder's path to decide
	 * whether BACK leaves the screen.
	 */
	private String rootPath = "/apps/PCS\u6d4b\u8bd5APP/";//从最外层算作路径开始 在第一据点出现的
	/**
	 * Number of breadcrumb buttons now shown. onClick ignores the last one, since it is the folder
	 * already on screen.
	 */
	private int maxIndx = 0 ;
	private Handler uiThreadHander = null;
	/**
	 * Position of the single selected file in myFolder's entry list, or -1 for none. Each new
	 * listing, each finished delete and each plain tap on a file resets it to -1.
	 */
	private int hookIndex = -1;
	/**
	 * Select mode flag. When true the bottom bar is shown and the adapter draws select boxes on
	 * file rows (not folder rows).
	 */
	private boolean isShowSelectFrame = false ;
	/**
	 * Folder on screen, with its path as passed to browseBaiduDirInfo (with or without a trailing
	 * "/"). It stays null until a listing returns a non-null list, and the worker thread replaces
	 * it before posting the UI update.
	 */
	private MyFolder myFolder = null ;
	private BaiduBrowseFileAdapter baiduBrowseFileAdapter = null ;
	private ListView listView = null ;
	private String browsePath = "";
	private MyBroadcastReciver myBroadcastReciver = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared_file);
		uiThreadHander = new Handler();
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizonMenu) ;  
		
		//bottom menu
		bottomLayout = (LinearLayout)findViewById(R.id.browerViewBottomMenu);
		// Delete and divider icons are made visible here; the share icon's visibility is left as
		// the layout sets it.
		ImageView delete = (ImageView)findViewById(R.id.browerViewDelete);
		ImageView shared = (ImageView)findViewById(R.id.browerViewShared);
		ImageView div = (ImageView)findViewById(R.id.browerViewDiv);
		div.setVisibility(View.VISIBLE);
		delete.setVisibility(View.VISIBLE);
		
		shared.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When nothing is selected this only shows an error toast. With a selection, the
				// file's stream URL is offered to the chosen upload device.
				if(hookIndex == -1){
					Toast.makeText(getParent(), getString(R.string.upLoadError), Toast.LENGTH_SHORT).show();
				}else{
					// Builds the full cloud path with joinPath, e.g. folder "/a/b/" and name
					// "x.mp3" give "/a/b/x.mp3", then turns it into a stream URL.
					final String url = BaiduPCSAPIConfig.streamUrl(joinPath(myFolder.getPath(), myFolder.getPathInfos().get(hookIndex).name));
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle(getString(R.string.uploadlist));
					// The dialog lists MainUiActivity.upoloadDeviceList, so "which" indexes that
					// same list for the IP and the name below.
					builder.setAdapter(new MySharedDeviceAdapter(BaiduAllFileActivity.this, MainUiActivity.upoloadDeviceList), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// the cloud needs the new version, so the device name is appended
							MainUiActivity.m_api.NewNetSocket(MainUiActivity.upoloadDeviceList.get(which).getDeviceIp());
							MainUiActivity.m_api.setLoad(url + ">>" + MainUiActivity.upoloadDeviceList.get(which).getDeviceName());
							// Announces the upload as waiting (LoadWait, value 0) to receivers of
							// the "UpLoadStateEvent" action.
							Intent intent = new Intent("UpLoadStateEvent");
							intent.putExtra("cmdType", UpdateMessageConst.LoadWait);
							intent.putExtra("cmdValue", 0);
							sendBroadcast(intent);
						}
					});
					builder.create().show();
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hookIndex != -1){
					// deleteFiles is a network call, so it runs off the UI thread. The toast and
					// list update are posted back through uiThreadHander. The entry is taken now,
					// as the selection may change while the request is pending.
					final MyPathInfo deleted = myFolder.getPathInfos().get(hookIndex);
					final String deletedPath = joinPath(myFolder.getPath(), deleted.name);
					Thread workThread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Each request builds a new client and sets MainActivity.mbOauth as
							// its access token.
							BaiduPCSClient api = new BaiduPCSClient ();
					        api.setAccessToken(MainActivity.mbOauth);
							List<String> files = new ArrayList<String>();
							files.add(deletedPath);
					        // deleteFiles takes a list of paths; here it holds only the one
					        // selected file.
					        final BaiduPCSActionInfo.PCSSimplefiedResponse ret = api.deleteFiles(files);
					        
					        uiThreadHander.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Delete files:  " + ret.errorCode + 
											"  " + ret.message, Toast.LENGTH_SHORT).show();
									// The deleted entry is removed from the shown list
									// whatever errorCode the server returned, and then the
									// selection is cleared.
									myFolder.getPathInfos().remove(deleted);
						            hookIndex = -1 ;
									if(baiduBrowseFileAdapter != null){
										baiduBrowseFileAdapter.notifyDataSetChanged();
									}
								}
							});
						}
					});
					workThread.start();
				}else{
					Toast.makeText(getParent(), getString(R.string.deleteError), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		listView = (ListView)findViewById(R.id.sharedFileId);
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A folder tap browses into it in either mode. E.g. a folder path "/a/b/" with
				// entry "docs" gives "/a/b/docs", without a trailing "/".
				if(myFolder.getPathInfos().get(position).format.equals(MyConstant.folderFormat)){
					browsePath = joinPath(myFolder.getPath(), myFolder.getPathInfos().get(position).name);
		    		browseBaiduDirInfo(browsePath);
		    		Log.v("baidubrowse", "bowsePath:" + browsePath);
				}else{
					if(isShowSelectFrame){
						ImageView iv = (ImageView)view.findViewById(R.id.fileBrowerItemHookId);
						// The hook's visibility in the tapped row, set by getView, decides the
						// toggle. A visible hook means this file is selected, so it is cleared;
						// otherwise this position replaces any earlier one, so at most one file is
						// ever selected.
						if(iv.isShown()){
							hookIndex = -1 ;
						}else{
							hookIndex = position ;
						}
						if(baiduBrowseFileAdapter != null){
							baiduBrowseFileAdapter.notifyDataSetChanged();
						}
					}else{
						String name = myFolder.getPathInfos().get(position).name;
						// Opening a file outside select mode drops any leftover selection.
						hookIndex = -1 ;
						ArrayList<String> liststr=new ArrayList<String>();
						// Type is chosen by case-sensitive endsWith against the string-array
						// resources. Image is checked first, then audio, then video, and the first
						// match wins.
						if(checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingImage))){
							Intent imageIntent = new Intent("image");	            		
							// The viewer gets a one-element URL list, so its start position is 0.
							imageIntent.putExtra("position", 0);
							liststr.add(BaiduPCSAPIConfig.streamUrl(joinPath(myFolder.getPath(), myFolder.getPathInfos().get(position).name)));
							imageIntent.putStringArrayListExtra("urilist", liststr);
		            		imageIntent.setClass(BaiduAllFileActivity.this, ShowPictureActivity.class);
		            		startActivity(imageIntent);
						}else if(checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingAudio))){
							/*************音乐**************/	
							List<String> listurl = new ArrayList<String>();
				    		List<String> list_name = new ArrayList<String>();
				    		List<String> list_name_songer = new ArrayList<String>();
				    		List<String> list_name_ablm = new ArrayList<String>();
				    		List<milist> milist = new ArrayList<milist>();
				    		List<String> list_ThumbnailsPath = new ArrayList<String>();
							
				    		String filePath = joinPath(myFolder.getPath(), myFolder.getPathInfos().get(position).name);
		            		// The stream URL carries the access token and the file path in its
		            		// query string. The path is URL-encoded.
		            		String url = BaiduPCSAPIConfig.streamUrl(filePath);
		            		Log.v("baidubrowse", "Baidu audeo s:" + filePath);
		            		listurl.add(url);
		            		list_name.add(myFolder.getPathInfos().get(position).name);
		            		list_name_songer.add("");
		            		list_name_ablm.add("");
		            		list_ThumbnailsPath.add("");
		            		Intent intent = new Intent();
		            		milist mlist=new milist();
		            		String listname = null;
		            		 // The bound 1 matches the single entry in each list, so the loop body
		            		 // runs once with index 0.
		            		 for(int index1 = 0; index1< 1; index1++){ 
		            			 listname = list_name.get(index1);
	                			 mlist.setMusicpath(listurl.get(index1));
	                			 mlist.setMusicname(listname);
	                			 mlist.setAlbume(list_name_ablm.get(index1));
	                			 mlist.setThumbnailsPath(list_ThumbnailsPath.get(index1));
	                			 // Music type is the text after the last dot, e.g. "song.mp3"
	                			 // gives "mp3". A name with no dot gets " ".
	                			 if(listname.lastIndexOf(".")>-1){
	                	   			mlist.setMusictype(listname.substring(listname.lastIndexOf(".")+1));
	                	   		}else{
	                	   			mlist.setMusictype(" ");
	                	   		}   
	                			 mlist.setSonger(list_name_songer.get(index1));
	                			 milist.add(mlist);   
	                		 }          
		            		 // The one-item list is wrapped in Serialmilist. Its element 0 goes
		            		 // out as "serial" and the whole wrapper as "allserial", with position
		            		 // 0 and request code 0.
		            		 Serialmilist sml=new Serialmilist(milist);   
		            		 mlist = sml.getMilist().get(0);               
		            		 intent.setClass(BaiduAllFileActivity.this, musicplayer.class);
		            		 Bundle bundle = new Bundle(); 
		     				 bundle.putSerializable("serial", mlist);
		     				 bundle.putSerializable("allserial", sml);
		     				 intent.putExtras(bundle);
		     				 intent.putExtra("position", 0);
		     				 startActivityForResult(intent, 0);  
						}else if(checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingVideo))){
							List<String> listurl = new ArrayList<String>();
		            		List<String> list_name = new ArrayList<String>();
		            		String filePath = joinPath(myFolder.getPath(), myFolder.getPathInfos().get(position).name);		      
		            		String url = BaiduPCSAPIConfig.streamUrl(filePath);
		            		Log.v("baidubrowse", "Baidu audeo s:" + filePath);
		            		listurl.add(url);
		            		list_name.add(myFolder.getPathInfos().get(position).name);
		            		
		            		Intent video_intent = new Intent("video");				            		     		
		            		video_intent.putExtra("position", 0);
		            		// The casts hold because both lists were created as ArrayList just
		            		// above.
		            		video_intent.putStringArrayListExtra("urilist", (ArrayList<String>) listurl);
		            		video_intent.putStringArrayListExtra("video_name_list",(ArrayList<String>) list_name);
		            		video_intent.setClass(BaiduAllFileActivity.this, VideoPlayerActivity.class);
		            		startActivity(video_intent);
						}else{
							// Files whose ending matches none of the three arrays only produce
							// this toast.
							Toast.makeText(getParent(), getString(R.string.wrong_FileNotSupport),Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};
		
		AdapterView.OnItemLongClickListener itemHoldClickListener = new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Toggles select mode. Showing slides the bar from 100 px below into place (Y 100
				// to 0), and hiding slides it down (0 to 100). Unlike the MENU broadcast, this
				// path does not change DeviceContentActivity.mainTab.
				if(isShowSelectFrame == false){
					isShowSelectFrame = true ;
					Animation translate2 = new TranslateAnimation(0, 0, 100, 0);//从自身下方100 ，到自身底上方0，
	                translate2.setDuration(MyConstant.showTime); //设置动画时间
	                bottomLayout.startAnimation(translate2); //开始动画 
	                bottomLayout.setVisibility(View.VISIBLE);
				}else{
					isShowSelectFrame = false ;
					Animation translate2 = new TranslateAnimation(0, 0, 0, 100);
	                translate2.setDuration(MyConstant.showTime); //设置动画时间
	                bottomLayout.startAnimation(translate2); //开始动画 
	                bottomLayout.setVisibility(View.GONE);
	                
				}
				// Rows are redrawn so getView adds or removes the select boxes for the new mode.
				if(baiduBrowseFileAdapter != null){
					baiduBrowseFileAdapter.notifyDataSetChanged();
				}
				// Returning true consumes the long click, so no item click follows it.
				return true ;
			}
		};
		
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemHoldClickListener);
		//first browser
		browsePath = rootPath;
		browseBaiduDirInfo(browsePath);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Unregisters the receiver made in onResume. Each onResume creates and registers a new
		// one, so the two calls stay paired.
		unregisterReceiver(myBroadcastReciver);
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		// The receiver acts only on broadcasts whose "activity" extra equals this same constant.
		MainActivity.activityFlag = MyConstant.g_BaiduAllFileActivity;
		
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver, intentFilter);
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Breadcrumb segments read by onClick. paths[0] is rootPath and each later entry is one folder
	 * name without slashes.
	 */
	private String[] paths;
	/**
	 * Rebuilds the breadcrumb bar for path and returns an estimated width of 110 per button, or 0
	 * when path is null. Apart from rootPath itself, path must begin with rootPath, since the code
	 * cuts off rootPath's length of characters before splitting.
	 */
	private int setSlideMenu(String path){
		MyLog.v("***********************************path:"+path);
		LinearLayout menuLinerLayout = (LinearLayout)findViewById(R.id.linearLayoutMenu);
		int menuLen = 0 ;
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		if(path != null){
			String[] tmps = null ;
			int len = 0 ;
			int i = 0; 
			if(path.equals(rootPath)){
				len = 1;
				paths = new String[len];
				paths[0] = path ;
			}else{
				int rootPathLen = rootPath.length();			
				// E.g. rootPath + "docs/pics" gives tmps ["docs","pics"] and paths
				// [rootPath,"docs","pics"], so three buttons. A trailing "/" after "pics" adds
				// nothing, because split drops trailing empty pieces.
				tmps = path.substring(rootPathLen).split("/");
				len = tmps.length;
				paths = new String[len+1];
				paths[0] = rootPath ;
				MyLog.v("paths0:"+paths[0]);
				for(i = 0; i < len; i++){
					paths[i+1] = tmps[i];
					MyLog.v("paths"+(i+1)+":"+paths[i+1]);
				}
			}
			
			len = paths.length;
			// maxIndx records the button count so onClick can tell the last (current) button.
			maxIndx = len ;
			Button[] pathButtons = new Button[len];
			menuLinerLayout.removeAllViews();
			for(i = 0;i<len;i++){
				Button button = new Button(this);
				button.setTextSize(14.0f);
				// The id is the segment's index in paths, which onClick reads back through getId.
				button.setTag(paths[i]);
				button.setId(i);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// A negative left margin makes neighbouring buttons overlap slightly.
				p.leftMargin = -10 ;
				button.setLayoutParams(p);
				
				button.setOnClickListener(this);
				pathButtons[i] = button ;
				// The root button shows only the last folder name of rootPath. split drops the
				// trailing empty piece, so segments[n-1] is that name. A name longer than 10 characters
				// is cut to its first 6 characters plus "..".
				if( i == 0 ){
					pathButtons[i].setText(paths[i].substring(1));
					String[] segments = paths[i].split("/");
					int n = segments.length ;
					String temp ;
					// n is 0 only when paths[0] is made of slashes alone, e.g. "/", and then the
					// button shows "/".
					if(n != 0){
						if(segments[n-1].length()> 10){
							temp = segments[n-1].substring(0,6)+"..";
						}else{
							temp = segments[n-1];
						}
					}else{
						temp = "/" ;
					}
					pathButtons[i].setText(temp);
				}else{
					String temp ;
					// Folder buttons are cut harder than the root one: names over 6 characters
					// keep 6 plus "..", e.g. "holidays" becomes "holida..".
					if(paths[i].length()>6){
						temp = paths[i].substring(0,6)+"..";
					}else{
						temp = paths[i] ;
					}
					pathButtons[i].setText(temp);
				}
				
				if(i == 0){
					pathButtons[i].setBackgroundResource(R.drawable.root_path_bg);	
				}else{	
					pathButtons[i].setBackgroundResource(R.drawable.brower_file_bg);	
				}	
				pathButtons[i].setTextColor(this.getResources().getColor(R.color.white));
				menuLinerLayout.addView(pathButtons[i]);
			}
			menuLen = len * 110 ;
		}
		return menuLen ;
	}
	
	/**
	 * Breadcrumb click: rebuilds the folder path from paths[0..index]. paths[0] already ends in
	 * "/" and each later segment gets "/" added. E.g. index 2 with paths [rootPath,"docs","pics"]
	 * gives rootPath + "docs/pics/".
	 */
	@Override
	public void onClick(View v) {
		browsePath = "";
		int index = v.getId(); 
		if(index != maxIndx-1){
			for(int i = 0 ;i <= index ;i++){
				if(i == 0){
					browsePath += paths[i];
				}else{
					browsePath += paths[i] + "/"; 
				}
			}
			Log.v("baidubrowse", "browsePath:" + browsePath);
			browseBaiduDirInfo(browsePath);
		}
	}
	
	/**
	 * Lists path on a new thread, sorted by name ascending. When the response list is null, only a
	 * log line is written and the screen, myFolder and the selection stay as they were.
	 */
	private void browseBaiduDirInfo(final String path){
		new Thread(new Runnable() {
            public void run()
            {
            	BaiduPCSClient api = new BaiduPCSClient ();
		        api.setAccessToken(MainActivity.mbOauth);
		        //进行file list操作
		        final BaiduPCSActionInfo.PCSListInfoResponse ret = api.list(path, "name", "asc");
		        if( ret.list != null){
		        	myFolder = new MyFolder();
			        List<MyPathInfo> myPathInfoList = new ArrayList<MyPathInfo>();
			        myFolder.setPath(path);
			        myFolder.setPathInfos(myPathInfoList);
			        int n = ret.list.size();
			        Log.v("baidubrowse", "ret.list.size == " + ret.list.size());
			        for(int i = 0; i < n ;i++){
			        	MyPathInfo myPathInfo = new MyPathInfo();
			        	String mPath = ret.list.get(i).path ;
			        	// The shown name is the text after the last "/" of the server path, e.g.
			        	// "/a/b/x.jpg" gives "x.jpg".
			        	String mName = mPath.substring(mPath.lastIndexOf("/") + 1);//取得name 
			        	boolean isDir = ret.list.get(i).isDir ;
			        	// isDir picks the format; the click listener and adapter test that format
			        	// to tell folders from files.
			        	if(isDir == true){
			        		Log.v("baidubrowse", "dir:" + mName);
			        		myPathInfo.name = mName ;
			        		myPathInfo.format = MyConstant.folderFormat;
			        	}else{
			        		Log.v("baidubrowse", "file:" + mName);
			        		myPathInfo.name = mName ;
			        		myPathInfo.format = MyConstant.fileFormat ;
			        	}
			        	myPathInfoList.add(myPathInfo);
			        }
			        // Views may only be touched on the UI thread, so the breadcrumbs, the cleared
			        // selection and the new adapter are posted there.
			        uiThreadHander.post(new Runnable() {
						
						@Override
						public void run() {
							setSlideMenu(path);
							hookIndex = -1 ;
							baiduBrowseFileAdapter = new BaiduBrowseFileAdapter(myFolder, BaiduAllFileActivity.this);
							listView.setAdapter(baiduBrowseFileAdapter);
						}
					});
		        }else{
		        	Log.v("baidubrowse", "ret.list == null");
		        }
            }
          }).start();
	}
	
	/**
	 * Draws myFolder's entries with icons and the select box and hook. It keeps the MyFolder given
	 * at creation, and the delete handler removes from that same entry list, so
	 * notifyDataSetChanged shows the removal.
	 */
	private class BaiduBrowseFileAdapter extends BaseAdapter {
		private MyFolder myFolder = null ;
		private Context ct = null ;
		private LayoutInflater layoutInflater = null ;
		
		public BaiduBrowseFileAdapter(MyFolder myFolder, Context ct){
			this.ct = ct ;
			this.myFolder = myFolder ;
			layoutInflater = LayoutInflater.from(this.ct);
		}


		@Override
		public int getCount() {
			// Returns 0 when there is no folder or it has no entries.
			return ( myFolder == null ||  myFolder.getPathInfos().size() == 0 )? 0 :myFolder.getPathInfos().size();
		}

		@Override
		public Object getItem(int position) {
			// Always null and 0; the click listeners look entries up by position in myFolder
			// instead.
			return null ;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi=convertView; 
		    ViewHolder holder;
		    // Recycled rows keep their ViewHolder in the tag, so findViewById runs only for newly
		    // inflated rows.
		    if(convertView==null){
		        vi = layoutInflater.inflate(R.layout.file_browse_item, null);
		        holder=new ViewHolder();
		        holder.tv=(TextView)vi.findViewById(R.id.fileBrowerTv);
		        holder.iv=(ImageView)vi.findViewById(R.id.fileBrowerImageId);
		        holder.hook = (ImageView)vi.findViewById(R.id.fileBrowerItemHookId);
		        holder.selectFrame = (ImageView)vi.findViewById(R.id.fileBrowerItemSelectBoxId);
		        
		        vi.setTag(holder);
		    }else{
		        holder=(ViewHolder)vi.getTag();
		    }
		    String fileName = myFolder.getPathInfos().get(position).name ;
		    // Folders get the folder icon. Files get an icon chosen by the same ending arrays and
		    // order as the click listener.
		    if( myFolder.getPathInfos().get(position).format.equals(MyConstant.folderFormat)){
		    	holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.folder));
		    }else{
		    	if(checkEndsWithInStringArray(fileName, ct.getResources().getStringArray(R.array.fileEndingImage))){
		    		holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.filepicture_small));
		    	}else if(checkEndsWithInStringArray(fileName, ct.getResources().getStringArray(R.array.fileEndingAudio))){
		    		holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.fileaudio));
		    	}else if(checkEndsWithInStringArray(fileName, ct.getResources().getStringArray(R.array.fileEndingVideo))){
		    		holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.filevideo));
		    	}else{
		    		holder.iv.setImageDrawable(ct.getResources().getDrawable(R.drawable.fileother));
		    	}	
		    }
		    holder.tv.setText(fileName);
		    // Each branch sets both selectFrame and hook, because a recycled row would otherwise
		    // keep the visibility from its earlier position. Only the file at hookIndex shows a
		    // hook.
		    if(isShowSelectFrame){
		    	
		    	if( myFolder.getPathInfos().get(position).format.equals(MyConstant.fileFormat) )
		    	{
		    		holder.selectFrame.setVisibility(View.VISIBLE);
		    		if(hookIndex != -1){
			    		if(position == hookIndex){//is select
			    			MyLog.v("---->"+myFolder.getPathInfos().get(position).name );
			    			holder.hook.setVisibility(View.VISIBLE);
			    		}else{
			    			holder.hook.setVisibility(View.GONE);
			    		}
			    	}else{
			    		holder.hook.setVisibility(View.GONE);
			    	}
		    	}
		    	else
		    	{
		    		holder.selectFrame.setVisibility(View.GONE);
		    		holder.hook.setVisibility(View.GONE);
		    	}
		    	
		    }else{
		    	
		    	holder.selectFrame.setVisibility(View.GONE);
		    	holder.hook.setVisibility(View.GONE);
		    }
			return vi;
		}
    }
	
	/**
	 * Caches one row's child views, stored in the row view's tag by getView.
	 */
	static class ViewHolder {
		public ImageView hook;
		public ImageView iv;
		public ImageView selectFrame;
		public TextView tv;
	 }
	/**
	 * Handles "keyEvent" broadcasts whose "activity" extra matches this screen. Any exception
	 * inside, such as a null action, is caught and dropped without a trace.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.v("cccccccccccccc");
			try{
				String action = intent.getAction();
				if(action.equals("keyEvent")){
					int cmd = intent.getIntExtra("activity", -1);
					int keycode = intent.getIntExtra("keyCode", -1);
					if(cmd == MyConstant.g_BaiduAllFileActivity){
						if(keycode == KeyEvent.KEYCODE_BACK){
							Log.v("baidubrowse", "rootPath:" + rootPath);
							Log.v("baidubrowse", "browsePath:" + browsePath);
							Log.v("baidubrowse", "myFolder.getPath():" + (myFolder != null ? myFolder.getPath() : null));
							// BACK first leaves select mode (showing the main tab again) and does
							// nothing else.
							if(isShowSelectFrame){
								isShowSelectFrame = false ;
								if(DeviceContentActivity.mainTab != null){
									DeviceContentActivity.mainTab.setVisibility(View.VISIBLE);
								}
								Animation translate2 = new TranslateAnimation(0, 0, 0, 100);
				                translate2.setDuration(MyConstant.showTime); //设置动画时间
				                bottomLayout.startAnimation(translate2); //开始动画 
				                bottomLayout.setVisibility(View.GONE);
				                if(baiduBrowseFileAdapter != null){
									baiduBrowseFileAdapter.notifyDataSetChanged();
								}
							}else{
								//back to last folder
								if(myFolder == null || browsePath == null || rootPath == null){
									Log.v("baidubrowse", "1");
									MyClass myClass = new MyClass();
				            		myClass.goToMyActivity(BaiduAllFileActivity.this, DeviceContentActivity.class, null, false);
								}else{
									// The test matches only when the stored path is exactly
									// rootPath, as set by the first listing or by a click on the
									// root breadcrumb.
									if(rootPath.equals(myFolder.getPath())){
										Log.v("baidubrowse", "2");
										MyClass myClass = new MyClass();
					            		myClass.goToMyActivity(BaiduAllFileActivity.this, MainUiActivity.class, null, false);
									}else{
										Log.v("baidubrowse", "4");
										String path = myFolder.getPath() ;
										// The parent is found by removing a trailing "/" and then
										// cutting after the last "/". E.g. "/a/b/c/" or "/a/b/c"
										// both give "/a/b/", which ends in "/" like rootPath.
										if(path.endsWith("/")){
											path = path.substring(0, path.length()-1);
										}
										path = path.substring(0, path.lastIndexOf("/")+1);
										browsePath = path ;
										Log.v("baidubrowse", "browsePath:" + browsePath);
										browseBaiduDirInfo(browsePath);
									}
								}
							}
						}
						else if(keycode == KeyEvent.KEYCODE_MENU){
							// MENU toggles select mode like a long press, and also hides the main
							// tab while the bar is shown and restores it when the bar is hidden.
							if(isShowSelectFrame == false){
								isShowSelectFrame = true ;
								if(DeviceContentActivity.mainTab != null){
									DeviceContentActivity.mainTab.setVisibility(View.GONE);
								}
								Animation translate2 = new TranslateAnimation(0, 0, 100, 0);//从自身下方100 ，到自身底上方0，
				                translate2.setDuration(MyConstant.showTime); //设置动画时间
				                bottomLayout.startAnimation(translate2); //开始动画 
				                bottomLayout.setVisibility(View.VISIBLE);
							}else{
								isShowSelectFrame = false ;
								Animation translate2 = new TranslateAnimation(0, 0, 0, 100);
				                translate2.setDuration(MyConstant.showTime); //设置动画时间
				                bottomLayout.startAnimation(translate2); //开始动画 
				                bottomLayout.setVisibility(View.GONE);
				                if(DeviceContentActivity.mainTab != null){
									DeviceContentActivity.mainTab.setVisibility(View.VISIBLE);
								}
							}
							if(baiduBrowseFileAdapter != null){
								baiduBrowseFileAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}catch(Exception e){}
		}
	}
	
	/**
	 * Joins a cloud folder path and a name with exactly one "/" between them, whether or not the
	 * folder path ends in "/".
	 */
	private String joinPath(String dir, String name){
		// dir must be non-null, since endsWith is called on it directly.
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}
	
	/**
	 * Returns true as soon as one ending matches with case-sensitive String.endsWith, and false
	 * for an empty array, so "PHOTO.JPG" matches only if the array lists the upper-case ending.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, 
	  		String[] fileEndings){ 
	  boolean isEndOf = false ;
      for(String aEnd : fileEndings){
          if(checkItsEnd.endsWith(aEnd)){
              isEndOf = true ;
              break;
          }
      }
      return isEndOf;  
  }
}
