/*
 * Browses the folders of a DLNA media server in a list and hands a chosen file to the phone itself
 * or to a renderer device. onCreate browses the server's root on a worker thread, and mHandler
 * receives the result on the main thread. It pushes each result onto the mSerialshowlist stack and
 * rebuilds the list through disPlayView. Tapping a folder browses it the same way. Tapping a file
 * opens a device chooser, and startPlayImage, startPlayAudio or startPlayVideo then either open a
 * local player, send through m_api to a private device, or stop and play on a UPnP renderer from a
 * worker thread, which reports back with SENDSUCCESS or SENDFAILURE. While the activity is
 * resumed, a "keyEvent" broadcast with the back key pops one level off the stack.
 */
package com.ralsadex.familycloud.folder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.dlnaplayer.common.ImageLoader;
import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyClass;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MySharedDeviceAdapter;
import com.ralsadex.familycloud.control.VideoControlActivity;
import com.ralsadex.familycloud.local.music.Serialmilist;
import com.ralsadex.familycloud.local.music.milist;
import com.ralsadex.familycloud.local.music.musicplayer;
import com.ralsadex.familycloud.local.picture.ShowPictureActivity;
import com.ralsadex.familycloud.local.video.VideoPlayerActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.send.picture.SendPictureActivity;
import com.ralsadex.familycloud.sharedFilesInfo.DeviceInfo;
import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;

public class MyFolderDLNAActivity extends Activity{
	
	private String TAG = "MyFolderDLNAActivity";
	/**
	 * Message codes for mHandler. Browse threads post BROWSER_OVER or BROWSER_ERROR, and renderer
	 * play threads post SENDFAILURE or SENDSUCCESS.
	 */
	private static final int BROWSER_OVER = 0;
	private static final int BROWSER_ERROR = 1;
	private static final int SENDFAILURE=2;
	private static final int SENDSUCCESS=3;
	
	/**
	 * URL of the item chosen last. Each startPlay method clears and refills it before passing it
	 * on. The SENDSUCCESS branch of mHandler reads it again when the worker's message arrives, so
	 * it must still hold that URL at that point.
	 */
	private ArrayList<String> uri_list = null;
	/**
	 * The name lists run parallel to uri_list: entry i of each describes uri_list entry i.
	 */
	private ArrayList<String> video_name_list = null;
	private ArrayList<String> music_name_list = null;
	private ArrayList<String> list_name_songer = null;
	private ArrayList<String> list_name_ablm = null;
	private ListView itemListView = null;
	/**
	 * Static copies of the selected server's name and UPnP uuid, read from MyConstant in onCreate.
	 * The uuid is the argument of the root browse.
	 */
	private static String mdeviceNameString = null;
	private static String mdeviceUuidString = null;
	private ServerItemListAdapter itemListAdapter = null;
	/**
	 * Items of the folder level shown now. Browse threads reassign it on a worker thread and then
	 * post a message, and back navigation resets it from the stack. The adapter and the click
	 * listener index into it by list position.
	 */
	private static ArrayList<MediaServerItem> serverItemList = null;
	private MyBroadcastReciver myBroadcastReciver = null;
	private MySharedDeviceAdapter mySharedDeviceAdapter = null;
	private ProgressDialog progressDialog = null;
	private static ArrayList<MediaServerItem> showserverItemList = null;
	/**
	 * Stack of browsed levels, with the root at index 0. Each successful BROWSER_OVER pushes one
	 * entry and the back key pops one, so a size above 1 means a subfolder is on screen.
	 */
	private static ArrayList<Serialshowlist> mSerialshowlist = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.folderlist);
		
		// The server to browse comes from shared MyConstant fields, not from the launching intent.
		mdeviceNameString = MyConstant.deviceNameString;
		
		mdeviceUuidString = MyConstant.deviceUuidString;
		Log.i(TAG,"mdeviceNameString="+mdeviceNameString+";mdeviceUuidString="+mdeviceUuidString);

		uri_list = new ArrayList<String>();
		
		music_name_list = new ArrayList<String>();
		
		list_name_songer = new ArrayList<String>();
		
		list_name_ablm = new ArrayList<String>();

		video_name_list = new ArrayList<String>();
		
		serverItemList = new ArrayList<MediaServerItem>();
		
		mSerialshowlist = new ArrayList<Serialshowlist>();
		
		showserverItemList = new ArrayList<MediaServerItem>();
		
		itemListView = (ListView) findViewById(R.id.music_listview);
		
		// Dialogs are built on getParent(), the activity that embeds this one. The search dialog
		// stays up until mHandler handles the browse result.
		progressDialog = new ProgressDialog(MyFolderDLNAActivity.this.getParent());
        progressDialog.setTitle("");
        progressDialog.setMessage(getString(R.string.searching));
        progressDialog.show();
		
		// The root browse is a network call, so it runs off the main thread. The result goes into
		// the static serverItemList before the message is posted, so the handler reads the new
		// list.
		new Thread (new Runnable() {
			public void run() {
				// Each worker thread prepares its own looper. It is quit once the work is done,
				// so loop() returns and the thread ends.
				Looper.prepare();
			
				serverItemList = MainActivity.remoteController.browse(mdeviceUuidString);
				// A null or empty root listing counts as a load error and shows the error dialog
				// instead of an empty list.
				if (serverItemList!=null && serverItemList.size()>0)
				{
					// Drops any BROWSER_OVER still queued, so only this result rebuilds the list.
					mHandler.removeMessages(BROWSER_OVER);
					Message msg = mHandler.obtainMessage();
					msg.what = BROWSER_OVER;
					msg.sendToTarget();
					Looper.myLooper().quit();
					Looper.loop();

				}
				else
				{
					mHandler.removeMessages(BROWSER_OVER);
					Message msg = mHandler.obtainMessage();
					msg.what = BROWSER_ERROR;
					mHandler.sendMessage(msg);														
				}		 
				
		}}).start();

	}
	
	/**
	 * Created during field initialisation on the main thread, so the handler is bound to the main
	 * looper and every case below runs on the UI thread, where views and dialogs may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case BROWSER_OVER:
				{
					// Wraps the list that was just browsed as a new top level of the stack. The
					// back key later restores levels from here.
					if(serverItemList!=null){
						Serialshowlist sml = new Serialshowlist(serverItemList);
						mSerialshowlist.add(sml);
						Log.i("myfolderdlnaactivity","mSerrialshowlist.size()="+mSerialshowlist.size());
					}
					disPlayView();
					if(progressDialog != null){
						progressDialog.dismiss();
					}
				}
					break;
				// A failed root browse dismisses the search dialog and shows an alert whose OK
				// button only closes it. The list is left as it was.
				case BROWSER_ERROR:{					
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(MyFolderDLNAActivity.this.getParent());
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.loaderror);
					builder.setPositiveButton(MyFolderDLNAActivity.this.getString(R.string.ok),new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int whichButton)
						{
						}
						});
					AlertDialog dialg = builder.create();
					dialg.show();
				}
					break;
				// Posted when the renderer's play call returned a nonzero code.
				case SENDFAILURE:
				{
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					new AlertDialog.Builder(MyFolderDLNAActivity.this.getParent()).setTitle(R.string.sorry)
					.setMessage(R.string.failure_sendto)
					.setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setCancelable(false)
					.show();
				}
				break;
				case SENDSUCCESS:
				{
					Log.i("mediadebug","@@@@@@@@@@sendsuccess!!!!!!!!!!!!!!!");
					if(progressDialog != null){
						progressDialog.dismiss();
					}

					// The worker thread sets media_type. Images open SendPictureActivity, while
					// audio and video open VideoControlActivity with the matching name list. Net
					// type "dlna" and the renderer uuid go along, and request code 0 is used for
					// every case.
					if(msg.getData().getString("media_type").equals("image"))
					{
						
						Intent intent= new Intent();
				    	intent.setClass(MyFolderDLNAActivity.this, SendPictureActivity.class);
				    	Bundle bundle = new Bundle();
				    	bundle.putString("media_type","image");
					    bundle.putString("net_type","dlna");					
				       	bundle.putStringArrayList("list", uri_list);
					    bundle.putString("uuid", msg.getData().getString("shareuuid"));
					    intent.putExtras(bundle);
                        MyFolderDLNAActivity.this.startActivityForResult(intent,0);			
					}
					else if (msg.getData().getString("media_type").equals("audio"))
					{
					    Intent intent= new Intent();
		    			intent.setClass(MyFolderDLNAActivity.this, VideoControlActivity.class);
		    			Bundle bundle = new Bundle();
		    			bundle.putString("media_type","audio");
	    				bundle.putString("net_type","dlna");		    
				    	bundle.putStringArrayList("list", uri_list);
					    bundle.putStringArrayList("list_name", music_name_list);
					    bundle.putString("uuid", msg.getData().getString("shareuuid"));
					    intent.putExtras(bundle);
                        MyFolderDLNAActivity.this.startActivityForResult(intent,0);	
					}
					else if(msg.getData().getString("media_type").equals("video"))
					{
					    Intent intent= new Intent();
		    			intent.setClass(MyFolderDLNAActivity.this, VideoControlActivity.class);
		    			Bundle bundle = new Bundle();
		    			 bundle.putString("media_type","video");
	    				bundle.putString("net_type","dlna");		    				
				    	bundle.putStringArrayList("list", uri_list);
					    bundle.putStringArrayList("list_name", video_name_list);
					    bundle.putString("uuid", msg.getData().getString("shareuuid"));
					    intent.putExtras(bundle);
                        MyFolderDLNAActivity.this.startActivityForResult(intent,0);	
					}
					break;
			}
		}
		}
	};
	
	/**
	 * Builds a new adapter over whatever list serverItemList now references instead of notifying
	 * the old adapter. This is why both the root browse and back navigation can simply call it
	 * after swapping the list.
	 */
	protected void disPlayView() {

		Log.i(TAG, "serverItemList.size()="+serverItemList.size());
		itemListAdapter = new ServerItemListAdapter(MyFolderDLNAActivity.this,serverItemList);
		itemListView.setAdapter(itemListAdapter);
		itemListView.invalidate();
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, final int position, 
					long id) {
				
				// With no renderer known, a toast is shown and nothing opens, not even local
				// playback.
				if(MainUiActivity.rendererDeviceInfoList==null||MainUiActivity.rendererDeviceInfoList.size()==0)
				{
					Toast.makeText(MyFolderDLNAActivity.this, MyFolderDLNAActivity.this.getString(R.string.nofounddevice), Toast.LENGTH_SHORT).show();	
					return;
				}
				else
				{
					// The chooser lists the phone itself first, then the renderers in their stored
					// order. Dialog row n > 0 therefore maps to rendererDeviceInfoList.get(n - 1):
					// with two renderers, row 2 selects renderer index 1.
					DeviceInfo localDeviceInfo = null;
					List<DeviceInfo> rendererDeviceInfoListtmp = new ArrayList<DeviceInfo>();	
					
					localDeviceInfo = new DeviceInfo();
					localDeviceInfo.setDeviceName(MyFolderDLNAActivity.this.getString(R.string.local));
					localDeviceInfo.setDeviceType(MyConstant.PHONE);
					localDeviceInfo.setIsPrivateDevice(false);
					localDeviceInfo.setIsLocalDevice(true);
					rendererDeviceInfoListtmp.add(localDeviceInfo);
				
					rendererDeviceInfoListtmp.addAll(MainUiActivity.rendererDeviceInfoList);

					mySharedDeviceAdapter = new MySharedDeviceAdapter(
							MyFolderDLNAActivity.this,
							rendererDeviceInfoListtmp);

				}	
				
				if(serverItemList.size()==0)
				{
					return;
				}
			
			    // Declared final so the chooser's click listener below can use the node of the
			    // tapped row.
			    final ItemNode itemNode = serverItemList.get(position).getItemNode();
			    
			    
			    if(serverItemList.get(position).getType().equals(MediaServerItem.FILE_TYPE.DIRECTORY))
			    {
			    	// Refreshes the shared controller from RemoteController.getInstance() before
			    	// the child folder is browsed with it.
			    	MainActivity.remoteController = RemoteController.getInstance();
					progressDialog = new ProgressDialog(MyFolderDLNAActivity.this.getParent());
			        progressDialog.setTitle("");
			        progressDialog.setMessage(MyFolderDLNAActivity.this.getString(R.string.searching));
			        progressDialog.show();
					
					new Thread (new Runnable() {
						public void run() {
							Looper.prepare();
							// The argument expressions are evaluated before the assignment, so
							// they still read the tapped entry of the old list. The result then
							// replaces it, and BROWSER_OVER is posted whatever browse returned.
							serverItemList =MainActivity.remoteController.browse(serverItemList.get(position).getServerUDN(),
									serverItemList.get(position).getId());
							Message msg = mHandler.obtainMessage();
							msg.what = BROWSER_OVER;
							msg.sendToTarget();
							Looper.myLooper().quit();
							Looper.loop();
						}
								 
					}).start();
			    }
			    else if(serverItemList.get(position).getType().equals(MediaServerItem.FILE_TYPE.FILE))
			    {
			    	Log.i(TAG, "FILE_TYPE.FILE");
			    	
			    	// The media class of the first resource decides which start method runs. The
			    	// chooser's row index is passed through as the device index.
			    	final ResourceNode resourceNode = itemNode.getFirstResource();
				  	System.out.println("resourceNode--->>"+resourceNode+"<<--");
				  	
      	        	AlertDialog.Builder builder = new AlertDialog.Builder(MyFolderDLNAActivity.this.getParent());
	                builder.setTitle(getString(R.string.playersetup));
	                // Chooser rows come from mySharedDeviceAdapter, built just above from the
	                // phone entry plus the renderers.
	                builder.setAdapter(mySharedDeviceAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichShareDevice) {
                    	if(resourceNode.isImage())
                    	{
                    		startPlayImage(whichShareDevice,position);
                    	}
                    	else if(resourceNode.isAudio())
                    	{
                    		startPlayAudio(whichShareDevice,position);
                    	}
                    	else if(resourceNode.isVideo())
                    	{
                    		startPlayVideo(whichShareDevice,position);
                    	}
                    	else
                    	{
                    		// The resource is neither image, audio nor video.
                    		System.out.println("Nothing-->>");
					    	Toast.makeText(MyFolderDLNAActivity.this, "NO TO PLAY", Toast.LENGTH_SHORT).show();
                    	}
                    }
	                });
	                AlertDialog dlg = builder.create();
	                dlg.show();
			    	
			    	
			    }	
			    else
			    {
			    	// The item is neither a directory nor a file.
			    	Toast.makeText(MyFolderDLNAActivity.this, "null", Toast.LENGTH_SHORT).show();
			    }

			}
		});	
		
	}
	
	/**
	 * Shows one image. Dialog index 0 opens ShowPictureActivity locally at position 0. Otherwise
	 * index - 1 selects a renderer: a private device gets the URL through m_api and opens
	 * SendPictureActivity, and any other device is stopped and then played on through
	 * remoteController on a worker thread.
	 */
	private void startPlayImage(int dialogIndex,int position) 
	{
				
		// Clearing first leaves uri_list holding exactly the one tapped URL.
		uri_list.clear();			
		final String url_str = serverItemList.get(position).getItemNode().getFirstResource().getURL();
		uri_list.add(url_str.toString());
		if(dialogIndex==0)
		{
			Intent intent = new Intent ("image");
    		intent.putExtra("position", 0);
    		intent.putStringArrayListExtra("urilist", uri_list);
		    intent.setClass(MyFolderDLNAActivity.this, ShowPictureActivity.class);
		    startActivity(intent);
		}
		else
		{
			int sendToDeviceIndex = dialogIndex-1;				
			if(MainUiActivity.rendererDeviceInfoList.get(sendToDeviceIndex).getIsPrivateDevice())
			{
				final String ip = MainUiActivity.rendererDeviceInfoList.get(sendToDeviceIndex).getDeviceIp();
   				Log.v("psm", "ip="+ip);
   				
   				// Nothing is sent and no control screen opens unless NewNetSocket(ip) returns
   				// true.
   				if(MainUiActivity.m_api.NewNetSocket(ip))
   				{
   					if(uri_list.size()==1)
   					{
   						MainUiActivity.m_api.sendimage(url_str);
   					}
   					else
   					{
   						MainUiActivity.m_api.sendimagelist(0, uri_list);
   					}
   					
					Intent intent= new Intent();
					intent.setClass(MyFolderDLNAActivity.this, SendPictureActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("media_type","image");
					bundle.putString("net_type","private"); // sent through m_api above
					bundle.putString("ip", ip);	
					bundle.putStringArrayList("list", uri_list);
					intent.putExtras(bundle);
					MyFolderDLNAActivity.this.startActivityForResult(intent,0);	
   				} 				
				
			}
			else
			{
			
			// When remoteController is null, this branch does nothing.
			if (MainActivity.remoteController!=null){	
				final String uuid =MainUiActivity.rendererDeviceInfoList.get(sendToDeviceIndex).getDeviceUPNP();
				URL url = null;
				// On a bad URL the stack trace is printed and url stays null. finalUrl copies the
				// value because the runnable needs a final reference.
				try {
					url = new URL(url_str.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				final URL finalUrl = url;
				Log.v("lyr", "paly url:"+url);
	   	        progressDialog = new ProgressDialog(MyFolderDLNAActivity.this.getParent());
	   	        progressDialog.setTitle("");
	   	        progressDialog.setMessage(getString(R.string.loading));
	   	        progressDialog.show();

				
	   	        // The renderer is stopped before play so that its current item ends first. play
	   	        // returning 0 is read as success, and any other value is read as failure.
	   	        new Thread(new Runnable(){
		              public void run(){
		            	  Looper.prepare();
		            	  MainActivity.remoteController.stop(uuid);
							
		            	  // "object.item.imageItem" is the UPnP class passed with the URL so the
		            	  // renderer treats it as an image.
		            	  int successflag =	MainActivity.remoteController.play(uuid, finalUrl,"object.item.imageItem");
		            	  if(successflag!=0)
		            	  {
		      			    Message msg = new Message();
			    				msg.what = SENDFAILURE;
			    				mHandler.sendMessage(msg);
		            	  }
		            	  else
		            	  {
			            	  	Message msg = new Message();
			    				msg.what = SENDSUCCESS;
			    				Bundle bundle = new Bundle();
			    				// The renderer uuid and media type travel in the message so the
			    				// SENDSUCCESS branch can open the right control screen.
			    				bundle.putString("shareuuid", uuid);
			    				bundle.putString("media_type","image");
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
	
	/**
	 * Plays one audio track locally in musicplayer, sends it to a private device through m_api, or
	 * plays it on a UPnP renderer. The local player takes its tracks as a Serialmilist of milist
	 * entries.
	 */
	private void startPlayAudio(int dialogIndex,int position) {
		
		// All four parallel lists are cleared together so that index 0 of each describes the
		// tapped track.
		uri_list.clear();
		music_name_list.clear();
		list_name_songer.clear();
		list_name_ablm.clear();
		final String url_str=serverItemList.get(position).getItemNode().getFirstResource().getURL();
		
		uri_list.add(url_str.toString());
		
		final String musicname=serverItemList.get(position).getName();
		music_name_list.add(musicname);
		
		Log.i("mediadebug","musicname="+musicname);
		
		final String musicsingername=serverItemList.get(position).getItemNode().getAuthor();
		list_name_songer.add(musicsingername);
		
		Log.i("mediadebug","musicsingername="+musicsingername);
		
		final String musicAlbumName = serverItemList.get(position).getItemNode().getAlbum();
		list_name_ablm.add(musicAlbumName);
			
		milist mlist = null;
	    List<milist> mls = new ArrayList<milist>();
	    // Builds one milist per URL, which is one here. A missing name or singer becomes " ", and
	    // every entry is typed "mp3".
	    for(int i=0;i<uri_list.size();i++){
	    		mlist = new milist();
	    		mlist.setMusicpath(uri_list.get(i));
		    	if(music_name_list.size()>i)
		    	{
		    		mlist.setMusicname(music_name_list.get(i));
		    	}
		    	else
		    	{
		    		mlist.setMusicname(" ");
		    	}
		    	mlist.setMusictype("mp3");
		    	if(list_name_songer.size()>i)
		    	{
		    		mlist.setSonger(list_name_songer.get(i));
		    	}
		    	else
		    	{
		    		mlist.setSonger(" ");
		    	}
		    	mls.add(mlist);
	    }
	    // Wraps the entries so they can travel as a Serializable extra. mt is entry 0, the tapped
	    // track.
	    final Serialmilist sml = new Serialmilist(mls);   
        milist mt = sml.getMilist().get(0);
        if(dialogIndex==0)
        {
	    	Log.i(TAG, "local play");
	    	
	    	// mt was typed "mp3" above, so this check takes its first branch.
	    	if(mt.getMusictype().equals("mp3")||mt.getMusictype().equals("wma"))
	    		
	    	{
			    Intent intent= new Intent();
		    	intent.setClass(MyFolderDLNAActivity.this, musicplayer.class);
		    	Bundle bundle = new Bundle();
				// "serial" carries the track to start with, and "allserial" carries the whole play
				// list.
				bundle.putSerializable("serial", mt);
				bundle.putSerializable("allserial", sml);
				intent.putExtras(bundle);
			   MyFolderDLNAActivity.this.startActivityForResult(intent,0);	
			
	    	}
	    	else 
	    	{
	    		new AlertDialog.Builder(MyFolderDLNAActivity.this).setTitle(R.string.sorry)
				.setMessage(R.string.wrong_FileNotSupport)
				.setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false)
				.show();
			}
        
	    }
	    else
	    {
	    	
	    	if(MainUiActivity.rendererDeviceInfoList.get(dialogIndex-1).getIsPrivateDevice())
	    	{
	    		

			    Intent intent= new Intent();
		    	intent.setClass(MyFolderDLNAActivity.this, VideoControlActivity.class);
		    	
		    	final String ip = MainUiActivity.rendererDeviceInfoList.get(dialogIndex-1).getDeviceIp();
    			if (MainUiActivity.m_api.NewNetSocket(ip))
    			{   				
    				if(uri_list.size()==1){
    					// Arguments go in the order URL, album, singer, track name, each taken
    					// from index 0 of its list.
    					MainUiActivity.m_api.sendaudio(url_str, list_name_ablm.get(0), list_name_songer.get(0), music_name_list.get(0));	
    				}
    				else{
    					MainUiActivity.m_api.sendaudiolist(0, uri_list, list_name_ablm, list_name_songer, music_name_list);
    				}		
    				
				    Bundle bundle = new Bundle();
    				bundle.putString("media_type","audio");
    				bundle.putString("net_type","private");		    				
				    bundle.putStringArrayList("list_name", music_name_list);
				    bundle.putString("ip", ip);
				    bundle.putStringArrayList("list", uri_list);
				    intent.putExtras(bundle);
			    	MyFolderDLNAActivity.this.startActivityForResult(intent,0);	
    			}
	    	}
	    	else
	    	{
	    	
   	     	
        	if (MainActivity.remoteController!=null){	
				final String uuid = MainUiActivity.rendererDeviceInfoList.get(dialogIndex-1).getDeviceUPNP();
				URL url = null;
				// This path catches only MalformedURLException, unlike the image and video paths.
				try {
					url = new URL(url_str.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} 
				final URL finalUrl = url;
				Log.v("lyr", "paly url:"+url);
				
				Log.i("mediadebug", "currenttime = "+System.currentTimeMillis());
				
	   	        progressDialog = new ProgressDialog(MyFolderDLNAActivity.this.getParent());
	   	        progressDialog.setTitle("");
	   	        progressDialog.setMessage(getString(R.string.loading));
	   	        progressDialog.show();
				
	   	        new Thread(new Runnable(){
		              public void run(){
		            	  Looper.prepare();
		            	  
		            	  MainActivity.remoteController.stop(uuid);
								
		            	  // Same stop-then-play sequence as for images, with the UPnP class
		            	  // "object.item.audioItem".
		            	  int successflag = MainActivity.remoteController.play(uuid, finalUrl,"object.item.audioItem");
		            	  if(successflag!=0)
		            	  {
		      			    Message msg = new Message();
			    				msg.what = SENDFAILURE;
			    				mHandler.sendMessage(msg);
		            	  }
		            	  else
		            	  {
			            	  	Message msg = new Message();
			    				msg.what = SENDSUCCESS;
			    				Bundle bundle = new Bundle();
			    				bundle.putString("shareuuid", uuid);
			    				bundle.putString("media_type","audio");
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
	
	
	/**
	 * Plays one video locally in VideoPlayerActivity, sends it through m_api to a private device,
	 * or plays it on a UPnP renderer. The chosen target follows the same index rule as
	 * startPlayImage.
	 */
	private void startPlayVideo(int dialogIndex,int position) {
		
		uri_list.clear();
		video_name_list.clear();
		final String url_str = serverItemList.get(position).getItemNode().getFirstResource().getURL();
		uri_list.add(url_str.toString());
		
		// The author is read only for the log.
		final String videoname = serverItemList.get(position).getName();
		video_name_list.add(videoname);
		Log.i("mediadebug","videoname="+videoname);
		
		final String videoauthor = serverItemList.get(position).getItemNode().getAuthor();

		Log.i("mediadebug","videoauthor="+videoauthor);
		
		if(dialogIndex==0)
		{
			//local
			Log.i(TAG, "local play");
	    	// The local player receives the URL and name lists under "urilist" and
	    	// "video_name_list".
	    	Intent intent = new Intent ("video");
	    	intent.putStringArrayListExtra("urilist", uri_list);
	    	intent.putStringArrayListExtra("video_name_list", video_name_list);
		    intent.setClass(MyFolderDLNAActivity.this, VideoPlayerActivity.class);
		    startActivity(intent);
		}
		else
		{
			//share
			if(MainUiActivity.rendererDeviceInfoList.get(dialogIndex-1).getIsPrivateDevice())
			{
			    Log.v("mediadebug", "video*************************");

			    Intent intent= new Intent();
		    	intent.setClass(MyFolderDLNAActivity.this, VideoControlActivity.class);
		    	
		    	final String ip = MainUiActivity.rendererDeviceInfoList.get(dialogIndex-1).getDeviceIp();
    			// Nothing is sent and no control screen opens unless NewNetSocket(ip) returns
    			// true.
    			if (MainUiActivity.m_api.NewNetSocket(ip))
    			{   	
    				 Log.v("mediadebug", "222222222222222222video*************************");
    				if(uri_list.size()==1){
    					MainUiActivity.m_api.sendvideo(url_str);	
    				}
    				else{	
    					MainUiActivity.m_api.sendvideolist(0, uri_list);	
    				}		
         				
					    Bundle bundle = new Bundle();
		    				bundle.putString("media_type","video");
		    				bundle.putString("net_type","private");		    				
				    bundle.putString("ip", ip);
				    bundle.putStringArrayList("list", uri_list);
				    bundle.putStringArrayList("list_name", video_name_list);
				    intent.putExtras(bundle);
			    	MyFolderDLNAActivity.this.startActivityForResult(intent,0);	
    			}
			}
			else
			{
			
        	if (MainActivity.remoteController!=null){	
				final String uuid = MainUiActivity.rendererDeviceInfoList.get(dialogIndex-1).getDeviceUPNP();
				URL url = null;
				try {
					url = new URL(url_str.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				final URL finalUrl = url;
				Log.v("lyr", "paly url:"+url);
	   	        progressDialog = new ProgressDialog(MyFolderDLNAActivity.this.getParent());
	   	        progressDialog.setTitle("");
	   	        progressDialog.setMessage(getString(R.string.loading));
	   	        progressDialog.show();
	   	    
	   	        	   	        new Thread(new Runnable(){
			              public void run(){
			            	  Looper.prepare();
			            	  
			            	  // The result of stop is only logged. play still runs whatever stop
			            	  // returned.
			            	  int flag =	MainActivity.remoteController.stop(uuid);
								
								Log.i("mediadebug","stop failure flag="+flag);
			            	  // Uses the UPnP class "object.item.videoItem". Success and failure
			            	  // are reported as in the other play paths.
			            	  int successflag =	MainActivity.remoteController.play(uuid, finalUrl,"object.item.videoItem");
			            	  if(successflag!=0)
			            	  {
			      			    Message msg = new Message();
				    				msg.what = SENDFAILURE;
				    				mHandler.sendMessage(msg);
			            	  }
			            	  else
			            	  {
				            	  	Message msg = new Message();
				    				msg.what = SENDSUCCESS;
				    				Bundle bundle = new Bundle();
				    				bundle.putString("shareuuid", uuid);
				    				bundle.putString("media_type","video");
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

	
	/**
	 * Renders server entries with two row layouts: files show title, duration and art, and folders
	 * show an icon and a name.
	 */
	public class ServerItemListAdapter extends BaseAdapter {

		private Context context = null;
		private LayoutInflater layoutInflater = null;
		private List<MediaServerItem> serverItems = null;
		private final int unit = 1024 * 1024;
		private ImageLoader imageLoader = null;
		
		/**
		 * Lists the folders and files of a DLNA server directory.
		 * 
		 * @param context
		 * @param serverItems
		 */
		public ServerItemListAdapter(Context context,
				List<MediaServerItem> serverItems) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(this.context);
			this.serverItems = serverItems;
			// Loads album art from the item's art URI into each file row.
			imageLoader=new ImageLoader(context);
		}

		public int getCount() {
			// A null list gives zero rows instead of failing.
			return serverItems == null ? 0 : serverItems.size();
		}

		public Object getItem(int position) {
			return serverItems == null ? null : serverItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a fresh row chosen by the item's type instead of reusing convertView,
		 * so a file row is never reused for a folder or the other way round.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(serverItems.get(position).getType()==MediaServerItem.FILE_TYPE.FILE)
			{
				convertView = layoutInflater.inflate(R.layout.editmusic_fileinfo, null);
				TextView folderFileNameText = (TextView) convertView
						.findViewById(R.id.titleId);
				folderFileNameText.setText(serverItems.get(position).getName());
				TextView durationtime = (TextView) convertView
						.findViewById(R.id.durationtimeId);
		    	String durationstring = context.getResources().getString(R.string.duration);
		    	// Reads the duration attribute of the item's first resource.
		    	String timedurationString=serverItems.get(position).getItemNode().getResourceNodeList().getResourceNode(0).getAttributeValue("duration");
		    	Log.i(TAG, "timedurationString="+timedurationString);
		    	if(timedurationString.length()>0){
		    		durationstring = durationstring + timedurationString;
		    		Log.i("mediadebug", "00000000durationstring="+durationstring);
		    		if(serverItems.get(position).getItemNode().getFirstResource().isAudio() || serverItems.get(position).getItemNode().getFirstResource().isVideo())
		    		{
		    			// Cuts the last four characters. In the UPnP form H:MM:SS.fff,
		    			// "0:03:25.000" shows as the label followed by "0:03:25". Items that are
		    			// neither audio nor video keep the layout's default text.
		    			durationtime.setText(durationstring.substring(0, durationstring.length()-4));
		    		}
		 
		    	}else{
		    		durationtime.setText(" ");
		    	}
		    	ImageView imageview = (ImageView) convertView.findViewById(R.id.imageviewId);
				try {
					// Any exception while fetching or showing the art falls back to a bundled icon
					// chosen by the first resource's media class.
					imageLoader.DisplayImage(serverItems.get(position).getItemNode().getProperty("upnp:albumArtURI").getValue(), (Activity) context, imageview);

				} catch (Exception e){
					Log.v("lyr", "get Image error");
					if(serverItems.get(position).getItemNode().getFirstResource().isAudio())
					{
						imageview.setImageResource(R.drawable.fileaudio);
					}
					else if(serverItems.get(position).getItemNode().getFirstResource().isImage())
					{
						imageview.setImageResource(R.drawable.filepicture);
					}
					else if(serverItems.get(position).getItemNode().getFirstResource().isVideo())
					{
						imageview.setImageResource(R.drawable.filevideo);
					}
					else
					{
						imageview.setImageResource(R.drawable.fileother);
					}				}
			}
			
			else 
			{
				// Folders, and any type other than FILE, use the folder layout with a fixed folder
				// icon.
				convertView = layoutInflater.inflate(R.layout.myfolderitem, null);
				ImageView folderFileImage = (ImageView) convertView.findViewById(R.id.foldericon);

				folderFileImage.setImageResource(R.drawable.folder);
				
				TextView folderFileNameText = (TextView) convertView.findViewById(R.id.folderfile_name);
				folderFileNameText.setText(serverItems.get(position).getName());

			}
		
		
			return convertView;
		}

	}
	
	@Override
	protected void onResume() {
		
		Log.i("mediadebug", "video  onResume()");
		// Registered in onResume and unregistered in onPause, so key broadcasts are handled only
		// while this activity is in front. Each resume registers a new receiver instance.
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("keyEvent");
		registerReceiver(myBroadcastReciver, intentFilter);
		super.onResume();
		// Marks this activity as the current one. The receiver acts only when a broadcast's
		// "activity" extra equals g_MyFolderDLNAActivity.
		MainActivity.activityFlag = MyConstant.g_MyFolderDLNAActivity;
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(myBroadcastReciver);
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "receive......");
			if (action.equals("keyEvent")) {
				Log.i(TAG, "action.equals(keyEvent)@@@@@@@@@@@@@@@@@@");
				// Both extras default to -1 when missing, and -1 matches no handled case.
				int cmd = intent.getIntExtra("activity", -1);
				int keycode = intent.getIntExtra("keyCode", -1);
				if (cmd == MyConstant.g_MyFolderDLNAActivity) {
					Log.i(TAG, "g_MyFolderDLNAActivity################");
					
					if (keycode == KeyEvent.KEYCODE_BACK) {
						// more than one folder level browsed: go back to the previous one
						if (mSerialshowlist.size() > 1) {
							Log.i(TAG, "0000000000**********");
							// Pops the current level and shows the one below it. Example: root, A,
							// B gives size 3. Back removes B and shows A, a second back shows
							// root, and at size 1 the next back leaves for MainUiActivity.
							mSerialshowlist.remove(mSerialshowlist.size() - 1);
							
							serverItemList = mSerialshowlist.get(mSerialshowlist.size()-1).getItemList();
							
							Log.i(TAG, "11111111111**********");
							disPlayView();
						} 
						// top level: return to the main screen
						else {
							Log.i("TAG", "mSerialshowlist.size()==1");
							MyClass myClass = new MyClass();
							myClass.goToMyActivity(MyFolderDLNAActivity.this,
									MainUiActivity.class, null, false);

						}
						
					} 
					
				}
				
			}
		};
	}
	
	/**
	 * Returns true as soon as checkItsEnd ends with any entry of fileEndings. An empty array gives
	 * false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		
		for (String aEnd : fileEndings)
		{
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

}
