/*
 * Runs in the background as an Android service. It serves files over a local HTTP server, keeps
 * the shared-media index, and listens on a command TCP port for remote-control clients. Each
 * client connection gets its own thread, which exchanges length-prefixed UTF-8 messages of the
 * form "type>>arg>>arg". Status flags that MainActivity sets are pushed to the client, and
 * incoming commands become activity launches or "PlayEvent"/"PlayPicEvent" broadcasts. A LOAD
 * command posts DOWN_START to a main-looper handler, which shows a download dialog. Its OK button
 * starts a download thread that posts progress, end and error messages back to that handler.
 */
package com.ralsadex.familycloud;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyURLCode;
import com.ralsadex.familycloud.common.ShakeDetector;
import com.ralsadex.familycloud.httpService.NanoHTTPD;
import com.ralsadex.familycloud.local.music.Serialmilist;
import com.ralsadex.familycloud.local.music.milist;
import com.ralsadex.familycloud.local.music.musicplayer;
import com.ralsadex.familycloud.local.picture.ShowPictureActivity;
import com.ralsadex.familycloud.local.video.VideoPlayerActivity;
import com.ralsadex.familycloud.privateCommunicationProtocol.IpMessageConst;
import com.ralsadex.familycloud.sharedFilesInfo.MySharedFilesInfo;
import com.ralsadex.familycloud.sharedFilesInfo.MySharedPath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MyService extends Service{
	/**
	 * Stays null when the constructor throws; the startup thread then skips starting the server
	 * and the file-sharing scan.
	 */
	private NanoHTTPD nanoHTTPD=null;
	private MySharedFilesInfo mySharedFilesInfo=null;
	private MySharedPath mySharedPath=null;
	private FindDeviceThread findDeviceThread=null;
	/**
	 * Listening socket for remote-control clients. It is created only when MyConstant.isNewVersion
	 * is set, and creatRecvSocket closes any earlier instance before binding again.
	 */
	private ServerSocket cmdServer=null;
	/**
	 * ServiceHandler on the main looper. Worker threads post messages to it so that all dialog
	 * widget changes run on the UI thread.
	 */
	private  Handler  handler;
	/**
	 * This and the button, text and dialog fields below belong to the most recently built dialog,
	 * assigned by showSysTemDialog or showPrinterDialog; handler cases that use them expect a
	 * dialog to have been shown first.
	 */
	private  ProgressBar mProgress=null;
	private  Context ct; 
	/**
	 * URL text from the last LOAD command, kept until the user presses OK so it can be passed to
	 * startLoadThread.
	 */
	private  String loadUrl=null;
	/**
	 * While false the download loop keeps reading. OK clears it; cancel, DOWN_END and the error
	 * cases set it, and the loop stops after its current chunk.
	 */
	private  boolean interceptFlag = true;
	private  Button okBt=null;
	private  Button cancelBt=null;
	private  TextView tView=null;
	private  AlertDialog systemDialog=null;
	private int loadIndex=0;
	/**
	 * Created and started in onCreate and stopped in onDestroy.
	 */
	public static ShakeDetector  mShakeDetector=null;
	/**
	 * True only after DOWN_OVER. Cancel and back use it to decide whether to delete the partial
	 * file and report DOWN_CANCEL, so a finished file is kept.
	 */
	private  boolean isLoadOver=false;
	/**
	 * Shown in the dialog prompt; taken from the LOAD command or, if absent, the client's IP
	 * address.
	 */
	private  String upLoadDeviceName=null;
	/**
	 * Last path segment of the decoded URL. It is both the saved file's name in the download
	 * folder and the file the failure cases delete.
	 */
	private  String upLoadFileName=null;
	/**
	 * Set on DOWN_START so that only the first DOWN_UPDATE afterwards reports the DOWN_START state
	 * to the remote client.
	 */
	private  boolean isStartDownload=false;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}
	
	/**
	 * Used only by showPrinterDialog.
	 */
	private  Spinner spinner;
	private  ArrayAdapter<String>  adapter;
	
	

	@Override
	public void onCreate() {
		super.onCreate();
		// The command socket exists only in the new protocol version; otherwise no remote-control
		// client can connect.
		if(MyConstant.isNewVersion){
		creatRecvSocket();		
		}
		MyLog.v("++++++++++++++++startservice++++++++++++++++++++");
		ct=getApplicationContext();
		// The HTTP server is rooted at the filesystem root.
		File parentFile=new File("/");
		
		try {
	    	// If this throws, nanoHTTPD stays null and the background thread below skips the
	    	// server and the media sharing, leaving only the path service running.
	    	nanoHTTPD = new NanoHTTPD(MyConstant.httpServicePort, parentFile,ct);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Log.e("devtag", "NanoHTTPD Error:" + ioe.getMessage());
		}

		findDeviceThread = new FindDeviceThread();
		if(findDeviceThread!=null)
			findDeviceThread.start();
		mySharedFilesInfo=new MySharedFilesInfo(ct);
		mySharedPath= new MySharedPath(ct);
		
		mShakeDetector=new ShakeDetector(this);
		mShakeDetector.start();


		// Runs the server start and the media scan on their own thread so onCreate returns without
		// waiting for them.
		new Thread(new Runnable(){	
			public void run() {
				if(nanoHTTPD != null){
					nanoHTTPD.start();
					mySharedFilesInfo.startShared();
					mySharedFilesInfo.getAllPathMediaInfo();
					mySharedFilesInfo.setSharedPath(null);
					mySharedFilesInfo.creatSharedFilesInfo();
				}
				
				mySharedPath.startShardService();
			}
		}).start();
		
		// Bound to the main looper so handleMessage can touch dialog views even though messages
		// arrive from socket and download threads.
		Looper serviceLooper = Looper.getMainLooper();
		handler = new ServiceHandler(serviceLooper);
	}

	/**
	 * Stops each helper that was created and interrupts FindDeviceThread, which returns on
	 * InterruptedException. It then cancels notification id 2 and calls System.exit(0), which ends
	 * the whole process, including the accept loop and every open command thread.
	 */
	public void onDestroy() {		
		if(mShakeDetector!=null){
			mShakeDetector.stop();
		}
		if(nanoHTTPD != null){
			nanoHTTPD.stop();
		}
		if(mySharedFilesInfo !=null){
			mySharedFilesInfo.stopShared();
		}
		
		if(mySharedPath !=null){
			mySharedPath.stopShardService();
		}
		
		if(findDeviceThread!=null){
			findDeviceThread.interrupt();
		}
		
		Log.v("Service---------OnCreate", "stopservice");
		
		super.onDestroy();
		NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);

		System.exit(0);
	}

	/**
	 * Only delegates to Service.onStart; no intent data is read.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	//Writes a length-prefixed UTF-8 string
	private boolean writeMyUTF(DataOutputStream dos, String str) {
		// The frame is a 4-byte big-endian length followed by the bytes; for example "ab" goes out
		// as 00 00 00 02 then 61 62. A null str writes nothing and returns false. Any IOException
		// closes the stream and returns false, so callers treat false as a dead connection.
		if(dos==null){
			return false;
		}
		boolean flag = false;
		int sendLen=0;
		byte[] bArray = null;
		if (str != null){
			try {
				bArray = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sendLen=bArray.length;			
			try {
				dos.writeInt(sendLen);
			} catch (IOException e1) {
				e1.printStackTrace();
				flag = false;
				if(dos!=null){
					try {
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return flag;
			}
			
			try {
				// The length prefix is flushed on its own before the payload is written.
				dos.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
				flag = false;
				if(dos!=null){
					try {
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return flag;
			}
			
			try {
				dos.write(bArray, 0, sendLen);
				flag = true;
			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
				if(dos!=null){
					try {
						dos.close();
					} catch (IOException e1) {
						e1.printStackTrace();					
					}
				}
			}
		}
		return flag;
	}
	
	//Reads a length-prefixed UTF-8 string, null on error
	private String readMyUTF(DataInputStream dis) {
		String str = null;
		byte[] bArray=null;
		int recvLen = 0;
		try {
			// readInt takes the 4-byte big-endian prefix written by writeMyUTF. A length above
			// 5248000 returns null without closing the stream.
			recvLen = dis.readInt();
			if(recvLen>5248000){
				return str;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return str;
		}
		try{
			// A negative length makes the array allocation throw; it is caught here and the method
			// returns null.
			bArray=new byte[recvLen];
		}catch(Exception e){
			MyLog.v("recvLen error!!!  "+e.getMessage());
			return str;
		}

		boolean flag = true;
		int remainLen = 0;
		int hasReadLen = 0;
		// A single read may return fewer bytes than asked, so the loop keeps reading into the
		// remaining tail. A length of 10 arriving as 6 then 4 bytes takes two passes. If the
		// stream ends first, flag stays true and the unfilled tail of bArray stays zero when
		// decoded.
		while (hasReadLen < recvLen) {
			remainLen = recvLen - hasReadLen;
			try  {
				int readLen = dis.read(bArray, hasReadLen, remainLen);
				if (readLen != -1){
					hasReadLen += readLen;
				} else{
					break;
				}
			}catch (Exception e){
				flag = false;
				if(dis!=null){
					try {
						dis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}				
				break;
			}
		}
		if(flag){
			try {
				str = new String(bArray,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	

   /**
    * Serves one accepted client for the life of its connection. Each loop pass first pushes any
    * pending status that other components set in static MainActivity fields. It then blocks
    * reading one command, dispatches it, and sleeps 100 ms. Because the read blocks, pending
    * status goes out only after the client sends its next command.
    */
   private class DoCommandThread extends Thread implements Runnable{
	   private Socket clientSocket=null;
	   public  DoCommandThread(Socket s){
		   this.clientSocket=s;
	   }
	   public  void  run(){
			DataOutputStream dos = null;
			DataInputStream dis = null;
			// Either stream failing to open closes the socket and ends the thread before the loop
			// starts.
			if(this.clientSocket==null) return;
			try {
				dis = new DataInputStream(this.clientSocket.getInputStream());			
			} catch (IOException e2) {
				e2.printStackTrace();
				if(this.clientSocket!=null){
					try {
						this.clientSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return;
			}
			try {
				dos = new DataOutputStream(this.clientSocket.getOutputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
				if(this.clientSocket!=null){
					try {
						this.clientSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return;
			}
			
			boolean controlFlag=true;
			while (controlFlag) {		
/*The player went back: tell the remote control to close*/		
				if(MainActivity.isback==true){
					Log.v("devtag", "==================>>>>>>>>>>player is back!!!");
					String msgBack = IpMessageConst.MEDIA_closeRemote + ">>";
					writeMyUTF(dos,msgBack);
					MainActivity.isPicSkipAction=false;
					MainActivity.picPosition=0;
					MainActivity.isback=false;
				}
/*Report the new play position*/			
				if (MainActivity.isSkipAction ==true) {
					String msgStatus = IpMessageConst.PLAY_INDEX + ">>" + MainActivity.position;
					boolean sendFlag=writeMyUTF(dos,msgStatus);
					if(sendFlag==false){
							if(this.clientSocket!= null){
							try {
								this.clientSocket.close();
								if(dis!=null){ 
									dis.close();
								}
								if(dos!=null){
									dos.close();
								}
								
							} catch (IOException e) {
								e.printStackTrace();
								MainActivity.isSkipAction=false;
								MainActivity.position=0;
							}
						}
						
						MainActivity.isSkipAction=false;
						MainActivity.position=0;
						controlFlag=false;
					
						break;
					}
					MainActivity.isSkipAction=false;
					MainActivity.position=0;
				}
			// Same handshake as the play index above, but for the picture position.
			if (MainActivity.isPicSkipAction ==true) {
				String msgStatus = IpMessageConst.PLAY_INDEX + ">>" + MainActivity.picPosition;
				boolean sendFlag=writeMyUTF(dos,msgStatus);
				if(sendFlag==false){
						if(this.clientSocket!= null){
						try {
							this.clientSocket.close();
							if(dis!=null){ 
								dis.close();
							}
							if(dos!=null){
								dos.close();
							}
							
						} catch (IOException e) {
							e.printStackTrace();
							MainActivity.isPicSkipAction=false;
							MainActivity.picPosition=0;
						}
					}
					
					MainActivity.isPicSkipAction=false;
					MainActivity.picPosition=0;
					controlFlag=false;
				
					break;
				}
				MainActivity.isPicSkipAction=false;
				MainActivity.picPosition=0;
			}
			
			if(MainActivity.downloadStateIsChange==true){
					// The flag is cleared before sending, so each state change is reported once
					// even if the write fails.
					MainActivity.downloadStateIsChange=false;
					String msg = IpMessageConst.MEDIA_LoadState + ">>" +
							           MainActivity.downloadState;
					
					MyLog.v("send "+"IpMessageConst.MEDIA_LoadState");
					boolean backFlag = writeMyUTF(dos, msg);
					if (backFlag == false){
						if(this.clientSocket!=null){
							try {
								this.clientSocket.close();
								if(dis!=null){ 
									dis.close();
								}
								if(dos!=null){
									dos.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
								controlFlag=false;
							}
						}
						controlFlag=false;
						break;
					}			
			}
				//Report the current volume to the remote control
			if(MainActivity.isSeekVolume==true){
				String msg=null;
				AudioManager am = (AudioManager) MyService.this.getSystemService(Context.AUDIO_SERVICE);
				int Max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//get MAX volume
				int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);//get current volume
				// The new version sends "current>max", for example "…>>7>15"; the old version
				// sends only the current level.
				if(MyConstant.isNewVersion){
				 msg = IpMessageConst.MEDIA_setVolume + ">>"+current+">"+Max;
				 }else{
				 msg = IpMessageConst.MEDIA_setVolume + ">>"+current;
				 }
				boolean sendFlag=writeMyUTF(dos,msg);

				if (sendFlag != true){
					MyLog.v("command Type=====>>>>>MEDIA_setVolume:"+"null");
				}else{
					MyLog.v("command Type=====>>>>>MEDIA_setVolume:"+msg);
				}
				MainActivity.isSeekVolume=false;
			  }
			String RcvStr = "";	
/*Receiving user data*/
			try{
				// readMyUTF returns null on a closed connection, a read error or an oversized
				// length; the null check below then ends the loop.
				RcvStr = readMyUTF(dis);
			}
			catch(Exception e){
			}
			
			if (RcvStr == null) {
				if(this.clientSocket!=null){
				try {
					this.clientSocket.close();
					if(dis!=null){ 
						dis.close();
					}
					if(dos!=null){
						dos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					controlFlag=false;
				}
				}
				break;
			}
			// For example "type>>a>>b" splits into ["type","a","b"]. Missing arguments raise
			// ArrayIndexOutOfBoundsException, which the outer catch logs before the loop
			// continues.
			String[] str = RcvStr.split(">>");
			int strLen = str.length;
			try {
				// A non-numeric type throws NumberFormatException into the same catch, so the
				// command is skipped, not the connection.
				int cmdType = Integer.parseInt(str[0]);
				switch (cmdType) {
				case IpMessageConst.MEDIA_getMediaDuration: {
					String msg="";
					msg = IpMessageConst.MEDIA_setMediaDuration + ">>" + String.valueOf(MainActivity.mediaDuration);
					writeMyUTF(dos, msg);
					break;
				}

				case IpMessageConst.MEDIA_getCurPlayPosition: {
					String playingTime=IpMessageConst.MEDIA_setCurPlayPosition + ">>" + String.valueOf(MainActivity.seekTime);
					writeMyUTF(dos, playingTime);
					
					break;
				}
				// With an argument containing "->", exactly four parts (uri->album->artist->name)
				// open the music player; other counts do nothing. An argument without "->" is
				// treated as one URI and checked against image and then video endings. With no
				// argument a PlayEvent with cmdType 23 is broadcast.
				case IpMessageConst.MEDIA_play:
					MainActivity.isRemotePlay=true;
					if ((cmdType == IpMessageConst.MEDIA_play)) {
						if (strLen > 1) {
							String[] musicInfo= str[1].split("->");
							if(musicInfo.length>1){
								if(musicInfo.length==4){
							 String uri=musicInfo[0];
							 String albume=musicInfo[1];
							 String player=musicInfo[2];
							 String name=musicInfo[3];
							 MyLog.v("uri:"+uri);
							 MyLog.v("albume:"+albume);
							 MyLog.v("player:"+player);
							 MyLog.v("name:"+name);
								 //音乐列表
									List<milist> milist1 = new ArrayList<milist>();
									milist mlist = new milist();
									// The text after the last dot, so "song.mp3" gives "mp3"; with
									// no dot, lastIndexOf gives -1 and the whole URI is used.
									String uriType=uri.substring(uri.lastIndexOf(".")+1);
									mlist.setMusictype(uriType);
									mlist.setMusicpath(uri);
									mlist.setMusicname(name);
									mlist.setAlbume(albume);
									mlist.setThumbnailsPath("");
									mlist.setSonger(player);
									milist1.add(mlist);
									
								String fileJustName="";
								try{
								 fileJustName=uri.substring(uri.lastIndexOf("/")+1);
								}catch(Exception e){}
								String[] endings = ct.getResources().getStringArray(R.array.fileEndingAudio);
								if (checkEndsWithInStringArray(fileJustName, endings)) {
									 
									 
									Serialmilist sml = new Serialmilist(milist1);
									

									Intent it = new Intent();
									it.setClass(ct, musicplayer.class);
									it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Bundle bundle = new Bundle();
									bundle.putSerializable("serial", sml);
									// Both keys carry the same one-item list here, whereas
									// MEDIA_sendMusicListPlay puts only the chosen item under
									// "serial".
									bundle.putSerializable("allserial", sml);
									it.putExtras(bundle);
									it.putExtra("position", 0);
									
									// A CanceledException from send is caught by the outer catch,
									// which logs it.
									PendingIntent.getActivity(ct, 0, it, PendingIntent.FLAG_CANCEL_CURRENT).send();
									

								}
							 }

							}else{
								String uri=str[1];
								String fileJustName=uri.substring(uri.lastIndexOf("/")+1);
																					
	 							 String[] endings = ct.getResources().getStringArray(R.array.fileEndingImage);
	 							if (checkEndsWithInStringArray(fileJustName, endings)){// 跳转图片页面
		
									MyLog.v("Goto Image Activity");
		
									ArrayList<String> liststr = new ArrayList<String>();
		
									liststr.add(uri);
		
									Intent imageIntent = new Intent("image");
		
									imageIntent.setClass(ct, ShowPictureActivity.class);
		
									imageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
									imageIntent.putExtra("position", 0);
									imageIntent.putStringArrayListExtra("urilist",liststr);
									
									PendingIntent.getActivity(ct, 0, imageIntent, PendingIntent.FLAG_CANCEL_CURRENT).send();
									
		
	  							  }else{																	
										endings = ct.getResources().getStringArray(
												R.array.fileEndingVideo);
		
										if (checkEndsWithInStringArray(
													fileJustName, endings)) {// 跳转视频页面
		
											MyLog.v("Goto Video Activity");
		
											ArrayList<String> liststr = new ArrayList<String>();
											ArrayList<String> list_name = new ArrayList<String>();
											
											list_name.add(fileJustName);
											
											liststr.add(uri);
		
											Intent videoIntent = new Intent("video");
		
											videoIntent.putExtra("position", 0);
											videoIntent.setClass(ct,VideoPlayerActivity.class);
		
											videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
											videoIntent.putExtra("position", 0);
											videoIntent.putStringArrayListExtra("urilist",liststr);
											videoIntent.putStringArrayListExtra("video_name_list",list_name);
											PendingIntent.getActivity(ct, 0, videoIntent, PendingIntent.FLAG_CANCEL_CURRENT).send();
		
										} 
									}
	
								}			
						}else{
							// With no argument the value is empty and only the cmdType tells
							// receivers what to do.
							Intent it = new Intent();
							it.setAction("PlayEvent");
							it.putExtra("cmdType",23);
							it.putExtra("cmdValue","");
							 ct.sendBroadcast(it);
						}
					}
					break;
				case IpMessageConst.MEDIA_pause: {
					Intent it = new Intent();
					it.setAction("PlayEvent");
					it.putExtra("cmdType",24);
					it.putExtra("cmdValue","");
					 ct.sendBroadcast(it);
					
					break;
				}
				case IpMessageConst.MEDIA_seek: {
					Intent it = new Intent();
					it.setAction("PlayEvent");
					it.putExtra("cmdType",27);
					// A seek without a value throws on str[1] before broadcasting.
					it.putExtra("cmdValue",str[1]);
					 ct.sendBroadcast(it);
					
					break;
				}
				case IpMessageConst.MEDIA_setVolume: {
					MyLog.v("command MEDIA_setVolume=====>>>>>"+RcvStr);
					Intent it = new Intent();
					it.setAction("PlayEvent");
					it.putExtra("cmdType",25);
					it.putExtra("cmdValue",str[1]);
					 ct.sendBroadcast(it);
					
					break;
				}
				// The reply uses the same format as the pushed volume status above, chosen by
				// MyConstant.isNewVersion.
				case IpMessageConst.MEDIA_getVolume: {
					MyLog.v("command Type=====>>>>>MEDIA_getVolume");					
					int Max;
					int current;
					AudioManager am = (AudioManager) MyService.this.getSystemService(Context.AUDIO_SERVICE);
					Max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//get MAX volume
					current = am.getStreamVolume(AudioManager.STREAM_MUSIC);//get current volume
					String msg;
					if(MyConstant.isNewVersion){
						msg = IpMessageConst.MEDIA_setVolume + ">>"+current+">"+Max;
					}else{
						msg = IpMessageConst.MEDIA_setVolume + ">>"+current;
					}
					boolean sendFlag=writeMyUTF(dos,msg);
					if (sendFlag != true){
						MyLog.v("command Type=====>>>>>MEDIA_setVolume:"+"null");
						break;
					}else{
						MyLog.v("command Type=====>>>>>MEDIA_setVolume Max:"+Max);
						MyLog.v("command Type=====>>>>>MEDIA_setVolume current:"+current);
					}
					break;
				}
				// Closes the socket and streams but does not leave the loop. The next readMyUTF
				// fails on the closed stream and returns null, which ends the loop. Both playback
				// receivers get cmdType 15.
				case IpMessageConst.MEDIA_closeRemote: {
					MyLog.v("command Type=====>>>>>MEDIA_closeRemote");	
					if(clientSocket!=null){
						try {
							clientSocket.close();
							if(dis!=null){ 
								dis.close();
							}
							if(dos!=null){
								dos.close();
							}
							
						} catch (IOException e) {
							e.printStackTrace();
						}
					
					}
					
					Intent it = new Intent();
					it.setAction("PlayEvent");
					it.putExtra("cmdType",15);
					it.putExtra("cmdValue","");
					ct.sendBroadcast(it);
					
					Intent it2 = new Intent();
					it2.setAction("PlayPicEvent");
					it2.putExtra("cmdType",15);
					it2.putExtra("cmdValue","");
					ct.sendBroadcast(it2);
					
					break;
				}
				// There are two forms. "type>>INDEX>>n" broadcasts cmdType 1 with n, and the
				// parseInt check keeps a non-numeric n from being broadcast. Otherwise
				// "type>>pos>>uri->album->artist->name>>…" builds a playlist. For example pos 1
				// with entries a.mp3 and b.mp3 starts at b.mp3.
				case IpMessageConst.MEDIA_sendMusicListPlay: { // 发送播放指令（播放音乐），带播放位置下标
					MainActivity.isRemotePlay=true;
						if (str[1] != null && str[1].equals("INDEX")) {
							// the index must be a number
							Integer.parseInt(str[2]);
							
							Intent it = new Intent();
							it.setAction("PlayEvent");
							it.putExtra("cmdType",1);
							it.putExtra("cmdValue",str[2]);
							 ct.sendBroadcast(it);
							
							 break;
						}
						String[] musicStrs = RcvStr.split(">>");
						int musicStrsLen = musicStrs.length;
						int position=Integer.parseInt(musicStrs[1]);
						
						//音乐列表
						List<milist> milist1 = new ArrayList<milist>();
						// Every entry needs four "->" parts; a shorter entry throws and the whole
						// command is dropped.
						for(int i = 2; i < musicStrsLen; i++){
							milist mlist = new milist();
							String[] musicList=musicStrs[i].split("->");
							String uri=musicList[0];
							String albume=musicList[1];
							String player=musicList[2];
							String name=musicList[3];
							
							String uriType=uri.substring(uri.lastIndexOf(".")+1);
							mlist.setMusictype(uriType);
							mlist.setMusicpath(uri);
							mlist.setMusicname(name);
							mlist.setAlbume(albume);
							mlist.setThumbnailsPath("");
							mlist.setSonger(player);
							milist1.add(mlist);
							 MyLog.v("uri:"+uri);
							 MyLog.v("albume:"+albume);
							 MyLog.v("player:"+player);
							 MyLog.v("name:"+name);
						}
							
						Serialmilist sml = new Serialmilist(milist1);
						// A position outside the list throws IndexOutOfBoundsException here, so
						// nothing is launched.
						milist mt=(milist) sml.getMilist().get(position);
						

						Intent it = new Intent();
						it.setClass(ct, musicplayer.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle = new Bundle();
						bundle.putSerializable("serial", mt);
						bundle.putSerializable("allserial", sml);
						it.putExtras(bundle);
						it.putExtra("position", position);
						PendingIntent.getActivity(ct, 0, it, PendingIntent.FLAG_CANCEL_CURRENT).send();
						
						break;
				}
				case IpMessageConst.MEDIA_sendPhotoListPlay: { // 发送播放指令（播放图片），带播放位置下标
					MainActivity.isRemotePlay=true;
					// The INDEX form sends the value unchecked, unlike the music case.
					if (str[1] != null && str[1].equals("INDEX")) {
						MyLog.v("playe pic index "+str[2]);
						Intent it = new Intent();
						it.setAction("PlayPicEvent");
						it.putExtra("cmdType",1);
						it.putExtra("cmdValue",str[2]);
						 ct.sendBroadcast(it);
						break;
					}
					String[] pictureStrs = RcvStr.split(">>");
					int picListPosition=Integer.parseInt(pictureStrs[1]);
					ArrayList<String> liststr = new ArrayList<String>();
					
					// Entries from index 2 are taken as plain picture URIs, with no "->" fields.
					for(int i=2;i<pictureStrs.length;i++){
						liststr.add(pictureStrs[i]);
					}
					
					
					Intent imageIntent = new Intent("image");
					imageIntent.setClass(ct,
							ShowPictureActivity.class);
					
					imageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					imageIntent.putExtra("position", picListPosition);
					imageIntent.putStringArrayListExtra("urilist",
							liststr);
					
					PendingIntent.getActivity(ct, 0, imageIntent, PendingIntent.FLAG_CANCEL_CURRENT).send();
					
					break;
				}
				case IpMessageConst.MEDIA_sendVideoListPlay: { // 发送播放指令（播放视频），带播放位置下标
					MainActivity.isRemotePlay=true;
						// The INDEX form for video goes to PlayEvent, the same action the music
						// player receives.
						if (str[1] != null && str[1].equals("INDEX")) {
							MyLog.v("playe video index "+str[2]);
							Intent it = new Intent();
							it.setAction("PlayEvent");
							it.putExtra("cmdType",1);
							it.putExtra("cmdValue",str[2]);
							 ct.sendBroadcast(it);
							break;
						}
						String[] videoStrs = RcvStr.split(">>");
						int videoStrsLen = videoStrs.length;

						ArrayList<String> listUrlStr = new ArrayList<String>();
						ArrayList<String> listNameStr = new ArrayList<String>();
						// An empty name is added for each URI so both lists have the same length.
						for(int i=2;i<videoStrsLen;i++){
							listUrlStr.add(videoStrs[i]);
							listNameStr.add("");
						} 

							
						Intent videoIntent = new Intent("video");
						videoIntent.setClass(ct,
								VideoPlayerActivity.class);
						 
						videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						videoIntent.putExtra("position", Integer.parseInt(videoStrs[1]));
						videoIntent.putStringArrayListExtra("urilist",
								listUrlStr);
						videoIntent.putStringArrayListExtra("video_name_list",
								listNameStr);
						PendingIntent.getActivity(ct, 0, videoIntent, PendingIntent.FLAG_CANCEL_CURRENT).send();
					
						break;
				}
				case IpMessageConst.LOAD: {
					// a remote device offers a file: remember it and ask the user
					try {
						loadUrl=str[1];
						// senders without a name ("158>>url") are shown by their address
						upLoadDeviceName=strLen>2?str[2]:this.clientSocket.getInetAddress().getHostAddress();
						String deFileUrl=MyURLCode.getDeCode(loadUrl);
						upLoadFileName=deFileUrl.substring(deFileUrl.lastIndexOf("/")+1);
						// Any pending DOWN_START is removed first, so only the latest offer opens
						// a dialog. Decoding failures are swallowed by the catch and no dialog
						// appears.
						handler.removeMessages(MyConstant.DOWN_START);
						Message loadMsg = handler.obtainMessage();
						loadMsg.what =MyConstant.DOWN_START;
						handler.sendMessage(loadMsg);
					} catch (Exception e) {}
					break;
				}
					
				case IpMessageConst.MEDIA_getLoadProcess: {
					MyLog.v("command Type=====>>>>>MEDIA_getLoadProcess");	
					String loadMsgProcess=IpMessageConst.MEDIA_setLoadProcess + ">>" + 
					String.valueOf(progress);
					writeMyUTF(dos, loadMsgProcess);
					break;
				}
					
				case IpMessageConst.MEDIA_LoadEnd: {
					// DOWN_END closes the dialog, deletes the file and clears the offer fields.
					handler.removeMessages(MyConstant.DOWN_END);
					Message msgLoadCancel = handler.obtainMessage();
					msgLoadCancel.what = MyConstant.DOWN_END;
					handler.sendMessage(msgLoadCancel);
					break;
				}
					
				default:
					break;
				}
			} catch (Exception e) {
				MyLog.v("MyService error:"+e.getMessage());
			}
			
			
			try {
				// Paces the loop, so status flags are checked at most every 100 ms plus the
				// blocking read.
				Thread.sleep(100);//100ms
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
			}
	   }
   
   }
   
   /**
    * Does a case-sensitive suffix test on the file name. "a.MP3" matches only if the array lists
    * that exact ending, and an empty array returns false.
    */
   private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}
   
   /**
    * A bind failure returns without a listener, so no remote-control clients are served.
    */
   void creatRecvSocket(){
	
	   if(cmdServer!=null){
		   try {
			cmdServer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	   }
	  
	   try {
		cmdServer=new ServerSocket(MyConstant.cmdPort);
	} catch (IOException e) {
		e.printStackTrace();
		return;
	}
	   new Thread(new Runnable(){			
			public void run() {
				try {
				// Each accepted client gets a DoCommandThread. The one-second sleep spaces out
				// accepts, and an accept IOException, for example once cmdServer is closed, ends
				// this loop.
				while(true){
				   MyLog.v("wait client accent。。。");
				   Socket s=cmdServer.accept();
				   new DoCommandThread(s).start();
				   try {
					   Thread.sleep(1000);
				   } catch (InterruptedException e1) {
					   e1.printStackTrace();
				   }
				}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}).start();
   }
	/**
	 * Every MyConstant.refreshTime ms this checks the foreground state. While the keyguard is up
	 * or another package is on top, it renames the device-search service to MyConstant.PHONE plus
	 * the device model and refreshes its users. While this app's package is on top it does
	 * nothing.
	 */
	private class FindDeviceThread extends Thread{

		public void run(){
			while(true){
				try {
			    	Thread.sleep(MyConstant.refreshTime);
			    	KeyguardManager km= (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
			    	if(km.inKeyguardRestrictedInputMode()){/*Is in the keyguard*/
			    		if(MainActivity.mSearchDeviceService != null){
				    		MainActivity.mSearchDeviceService.setName(MyConstant.PHONE + Build.MODEL);
				    		MainActivity.mSearchDeviceService.refreshUsers();
				    		}
			    		continue;
			    	}
			    	final ActivityManager am=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			            List<ActivityManager.RunningTaskInfo> TaskList = am.getRunningTasks(2);
			            
			            // An empty or null task list returns from run, so the refresh stops for
			            // good, not just for this pass.
			            if (TaskList == null || TaskList.isEmpty()) {
			                return;
			            }
			            
			            /*Takes the first task on the stack, that is, the current activity*/
			            ActivityManager.RunningTaskInfo rti = TaskList.get(0);
			            // Only the package of the top activity is compared, so any activity of
			            // this app counts as being in the foreground.
			            String currentShowActivityName = rti.topActivity.getPackageName();
			            if(currentShowActivityName == null) {
			            	continue;
			            }
			            
			            if(!currentShowActivityName.equals("com.ralsadex.familycloud")) {
			            	if(MainActivity.mSearchDeviceService != null){
					    		MainActivity.mSearchDeviceService.setName(MyConstant.PHONE + Build.MODEL);
					    		MainActivity.mSearchDeviceService.refreshUsers();
					    		}
			            	continue;
			            }
				} catch (InterruptedException e) {
					return; // onDestroy interrupts the refresh: it ends here
				}
						
				
			}
		}
	}
	
	
	/**
	 * Updates the download dialog for messages posted from the command and download threads, and
	 * sets MainActivity.downloadState and downloadStateIsChange so the command thread reports the
	 * state to the client.
	 */
	private class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Both storage failures reset the bar, turn cancel into an exit button, stop the loop,
			// hide OK and delete any partial file.
			case MyConstant.NoSDCard:		
				isLoadOver=false;
				mProgress.setProgress(0);
				cancelBt.setText(getString(R.string.exit));
				interceptFlag = true;
				tView.setText(getString(R.string.NoSDCard));
				okBt.setVisibility(View.GONE);
				
				try{
				File saveFile = new File(MyConstant.rootSdCard + "/" + MyConstant.downloadDir + upLoadFileName);
				saveFile.delete();
				}catch(Exception e){}
				
				
				break;
				
			case MyConstant.NoSpaceOfSDCard:
				isLoadOver=false;
				mProgress.setProgress(0);
				cancelBt.setText(getString(R.string.exit));
				interceptFlag = true;
				tView.setText(getString(R.string.NoSpaceOfSDCard));
				okBt.setVisibility(View.GONE);

				try{
				File saveFile = new File(MyConstant.rootSdCard + "/" + MyConstant.downloadDir + upLoadFileName);
				saveFile.delete();
				}catch(Exception e){}

				
				break;
			
			case MyConstant.DOWN_START:	
				isLoadOver=false;
				interceptFlag = false;
				
				isStartDownload=true;
				// Any earlier dialog is dismissed before a new one is built, so a second LOAD
				// replaces the prompt.
				dismissSysTemDialog();
				showSysTemDialog();
			
				break;
				
			case MyConstant.DOWN_ERROR:
				isLoadOver=false;
				// Raising downloadStateIsChange makes the command thread send MEDIA_LoadState with
				// the new state on its next pass.
				MainActivity.downloadStateIsChange=true;
				MainActivity.downloadState=MyConstant.DOWN_ERROR;
				MyLog.v("LoadError");
				cancelBt.setText(getString(R.string.exit));
				interceptFlag = true;
				tView.setText(getString(R.string.loadError));
				okBt.setVisibility(View.GONE);

				try{
				File saveFile = new File(MyConstant.rootSdCard + "/" + MyConstant.downloadDir + upLoadFileName);
				saveFile.delete();
				}catch(Exception e){}

				
				break;
				
			case MyConstant.DOWN_UPDATE:
				// Only the first update after DOWN_START reports the started state; later updates
				// just move the bar.
				if(isStartDownload==true){
				MainActivity.downloadStateIsChange=true;
				MainActivity.downloadState=MyConstant.DOWN_START;
				isStartDownload=false;
				}
				isLoadOver=false;
				mProgress.setProgress(progress);
				
				break;
			case MyConstant.DOWN_OVER:
				isLoadOver=true;
				MainActivity.downloadStateIsChange=true;
				MainActivity.downloadState=MyConstant.DOWN_OVER;
				mProgress.setProgress(100);
				// OK is disabled and hidden and cancel now reads OK. Because isLoadOver is true,
				// pressing it keeps the file.
				okBt.setFocusable(false);
				okBt.setClickable(false);
				okBt.setVisibility(View.GONE);
				
				cancelBt.setText(getString(R.string.ok));
				tView.setText(getString(R.string.loadFinish));
				MyLog.v("LoadOver");
				break;
				
			case MyConstant.DOWN_SAVEDIRERROR:
				isLoadOver=false;
				mProgress.setProgress(0);
				cancelBt.setText(getString(R.string.exit));
				interceptFlag = true;
				// The message shows the folder the FileOutputStream could not open.
				tView.setText(getString(R.string.NoSaveDir)+":"+MyConstant.rootSdCard+"/"+MyConstant.downloadDir);
				try{
					File saveFile = new File(MyConstant.rootSdCard + "/" + MyConstant.downloadDir +   upLoadFileName);
					saveFile.delete();
					}catch(Exception e){}
				okBt.setVisibility(View.GONE);
				
				break;
				
			case MyConstant.DOWN_END:
				interceptFlag = true;
				// The break sits inside the try. If deleting or dismissing throws, control falls
				// through to default, which also just breaks, and the later field resets are
				// skipped.
				try{
				File saveFile = new File(MyConstant.rootSdCard + "/" + MyConstant.downloadDir +   upLoadFileName);
				saveFile.delete();
				dismissSysTemDialog();
				isLoadOver=false;
				upLoadDeviceName=null;
				upLoadFileName=null;
				isStartDownload=false;
				
				break;
				}catch(Exception e){}
				
			default:
				break;
			}
		}
	}
	/**
	 * systemDialog is not cleared, so it keeps pointing at the dismissed dialog until a new one is
	 * built.
	 */
	private void dismissSysTemDialog(){
		if(systemDialog!=null){
			systemDialog.dismiss();
		}
	}
	/**
	 * Builds a system-alert dialog with a spinner of five fixed labels; its key listener and
	 * buttons only log. It reuses the systemDialog, okBt and cancelBt fields that the download
	 * dialog also uses.
	 */
	private void showPrinterDialog(){
		final String pnames[] = { "A型", "B型", "O型", "AB型", "其他" };
		 View v=View.inflate(ct, R.layout.printer, null);
		spinner=(Spinner) v.findViewById(R.id.printerDeSelectId);
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, pnames);
		spinner.setAdapter(adapter);
		AlertDialog.Builder b=new AlertDialog.Builder(ct);
		b.setView(v);
		systemDialog=b.create();
		// A service has no activity window, so the dialog is given the system-alert window type to
		// be shown at all.
		systemDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		systemDialog.show();
		systemDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					event.getKeyCode();
				}	
				return false;
			}} );
		okBt=(Button) v.findViewById(R.id.printerOkId);
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			MyLog.v("LoadOkBt");
			}
		});
		cancelBt=(Button) v.findViewById(R.id.printerCancelId);
		cancelBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			MyLog.v("LoadCancelBt");
			}
		});
	}
	private void showSysTemDialog(){
		 View v=View.inflate(ct, R.layout.load_process, null);
		 AlertDialog.Builder b=new AlertDialog.Builder(ct);
		 b.setView(v);
		 systemDialog=b.create();
		 systemDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		 systemDialog.show();
		 // Returning false lets the dialog's default back handling still dismiss it. Before
		 // completion, back only reports DOWN_CANCEL to the client.
		 systemDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
					if(event.getAction() == KeyEvent.ACTION_DOWN) {
						int key = event.getKeyCode();
						if(key == KeyEvent.KEYCODE_BACK){
							if(isLoadOver==false){
								MainActivity.downloadStateIsChange=true;
								MainActivity.downloadState=MyConstant.DOWN_CANCEL;
							}
						}	
					}	
					return false;
				}} );
		mProgress=(ProgressBar) v.findViewById(R.id.loadProgressBar);
		mProgress.setMax(100);
		tView=(TextView) v.findViewById(R.id.loadInfoId);
		// The prompt reads the request text, then device name, ":", file name and "?", using the
		// fields that the LOAD command set.
		tView.setText(getString(R.string.loadRequest)+upLoadDeviceName+":"+
		upLoadFileName+"?");
		okBt=(Button) v.findViewById(R.id.loadOkId);
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			MyLog.v("LoadOkBt");
			// Clearing interceptFlag lets the download loop run; progress is reset so the client's
			// first progress query does not see the previous download's value.
			interceptFlag = false;
			mProgress.setProgress(0);
			progress=0;
			startLoadThread(loadUrl);
			okBt.setVisibility(View.GONE);
			cancelBt.setText(getString(R.string.loadCancel));
			}
		});
		cancelBt=(Button) v.findViewById(R.id.loadCancelId);
		cancelBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyLog.v("LoadCancelBt");
				// Setting interceptFlag stops a running download after its current chunk. The
				// partial file is deleted and DOWN_CANCEL reported only when the load had not
				// finished.
				interceptFlag = true;
				dismissSysTemDialog();
				if(isLoadOver==false){
					try{
					File saveFile = new File(MyConstant.rootSdCard + "/" + MyConstant.downloadDir + upLoadFileName);
					saveFile.delete();
					}catch(Exception ex){}
				}
				
				if(isLoadOver==false){
					MainActivity.downloadStateIsChange=true;
					MainActivity.downloadState=MyConstant.DOWN_CANCEL;		
				
				}
				
			}
		});
	}
	/**
	 * Written by the download thread and read by the handler for the bar and by command threads
	 * for MEDIA_getLoadProcess.
	 */
	private  int progress=0;

	/**
	 * Downloads the file at the given URL into the download folder on a new thread.
	 */
	private void startLoadThread(final String url) {
		MainActivity.downloadStateIsChange=false;
		isLoadOver=false;
		final String sdCardPath = MyConstant.rootSdCard + "/" + MyConstant.downloadDir;
		try{
			// The decoded result is discarded; the call only rejects URLs that make getDeCode
			// throw, and the still-encoded url is what gets downloaded.
			MyURLCode.getDeCode(url);
		}catch(Exception e){
			return;
		}
		
		try{
			File file=new File(sdCardPath);
			if(!file.exists()){
					file.mkdirs();
				}
		}catch(Exception e){}

		Thread t=new Thread() {
			public void run() {
				try {
					
					// Every null return lands in DOWN_ERROR. Specific messages already posted
					// inside getFileFromService, such as NoSDCard, are therefore followed by
					// DOWN_ERROR, whose text the dialog shows last.
					File loadedFile = getFileFromService(url, sdCardPath,upLoadFileName);					
					if (loadedFile==null) {
						MyLog.v("error:"+"loadedFile==null");
						handler.removeMessages(MyConstant.DOWN_ERROR);
						Message loadMsg=handler.obtainMessage();
						loadMsg.what=MyConstant.DOWN_ERROR;
						handler.sendMessage(loadMsg);//download error
				} 
				}
				catch(Exception e){
					e.printStackTrace();
					MyLog.v("error:"+"loadedFile=="+e.getMessage());
					handler.removeMessages(MyConstant.DOWN_ERROR);
					Message loadMsg=handler.obtainMessage();
					loadMsg.what=MyConstant.DOWN_ERROR;
					handler.sendMessage(loadMsg);//download error
				}
			}
		};
		t.start();
	    }

	private  File getFileFromService(String url, String sdCardPath, String fileName){
		loadIndex=0;
		URL get_url;
		try {
			get_url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		//check sdcard exist
		HttpURLConnection conn ;
		int fileSize ;
		InputStream is ;
		try {
			conn = (HttpURLConnection) get_url.openConnection();
			// getContentLength connects and returns -1 when the server sends no length. A -1
			// passes the space check below, and the percentage later comes out negative.
			fileSize = conn.getContentLength();
			MyLog.v("Load File Size is "+fileSize);
			SDCardInfo sdInfo = new SDCardInfo(ct);
			if(!sdInfo.checkSDCardIsExist()){
				MyLog.v("NoSDCard");
				handler.removeMessages(MyConstant.NoSDCard);
				Message loadMsg=handler.obtainMessage();
				loadMsg.what=MyConstant.NoSDCard;
				handler.sendMessage(loadMsg);//download error
				return null;
			}
			long availableSize=sdInfo.getSDCardAvailSize();
			// Example: 50 000 000 bytes free and a 60 000 000-byte file posts NoSpaceOfSDCard and
			// returns null.
			if(availableSize<fileSize){
				MyLog.v("NoSpaceOfSDCard");
				handler.removeMessages(MyConstant.NoSpaceOfSDCard);
				Message loadMsg=handler.obtainMessage();
				loadMsg.what=MyConstant.NoSpaceOfSDCard;
				handler.sendMessage(loadMsg);//download error
				return null;
			}

		} catch (Exception e) {
			MyLog.v("Exception 1:"+e.getMessage());
			return null;
		}
		conn.setConnectTimeout(5000);
		try {
			is = conn.getInputStream();
		} catch (Exception e) {
			MyLog.v("Exception 2:"+e.getMessage());
			return null;
		}

		FileOutputStream fos;
		try {
			// The file name is appended directly to sdCardPath, so the download folder path must
			// end in a separator.
			fos = new FileOutputStream(sdCardPath + fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			MyLog.v("Exception 3:"+e.getMessage());
			handler.removeMessages(MyConstant.DOWN_SAVEDIRERROR);
			Message loadMsg=handler.obtainMessage();
			loadMsg.what=MyConstant.DOWN_SAVEDIRERROR;
			handler.sendMessage(loadMsg);//download error
			return null;
		}
		int count = 0;
		// Reads in 4 KiB chunks; each chunk posts one DOWN_UPDATE, and removeMessages keeps at
		// most one pending.
		byte buf[] = new byte[1024*4];
		do{
			int len = 0;
			try {
				len =is.read(buf);
			} catch (IOException e) {
				e.printStackTrace();
				return null; // a broken read is a failed load, not its end
			}
			if (len > 0) count += len; // the end of stream (-1) is no byte: a finished load reports 100
			// Example: 2048 of 8192 bytes gives (2048 / 8192) * 100 = 25.
			progress = (int) ((count * 1.0 / fileSize) * 100); 
			handler.removeMessages(MyConstant.DOWN_UPDATE);
			Message loadMsg=handler.obtainMessage();
			loadMsg.what=MyConstant.DOWN_UPDATE;
			handler.sendMessage(loadMsg);
			//下载完成
			if (len <= 0) {
				handler.removeMessages(MyConstant.DOWN_OVER);
				Message msgno=handler.obtainMessage();
				msgno.what=MyConstant.DOWN_OVER;
				handler.sendMessage(msgno);//progress=100
				break;
			}
			try {
				fos.write(buf, 0, len);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			
			
		}while(!interceptFlag);
		try{
			fos.flush();
			is.close();
			fos.close();
		}catch(Exception e){
			
		}
		// The returned File only names the saved path; callers check it just for null.
		File loadedFile = new File(sdCardPath + fileName);
		return loadedFile;
	}


}
