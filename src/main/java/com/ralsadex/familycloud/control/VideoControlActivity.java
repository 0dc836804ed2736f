/*
 * Remote-control screen for a media list played on another device, either over DLNA through
 * MainActivity.remoteController or over a private protocol through MainUiActivity.m_api, chosen by
 * the net_type extra. onCreate reads net_type, media_type, uuid and the URL and name lists from
 * the intent, lets init wire the buttons, then builds either an image gallery with background
 * loader threads or a playback view whose seek bar is kept current by polling. Three handlers on
 * the UI thread split the work: mDLNAHandler takes DLNA play results and poll values, handler
 * takes private-protocol replies plus next/previous, auto-advance and error messages, and mHandler
 * starts image loads and pushes volume changes. The index pes names the current item; buttons,
 * shakes, gallery selection, auto-advance and remote skips all move it before posting UpdateNext
 * or UpdateLast. onDestroy ends both poll loops, stops the remote player and deletes the
 * downloaded picture files.
 */
package com.ralsadex.familycloud.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.common.ShakeDetector;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;
import com.ralsadex.familycloud.local.music.Serialmilist;
import com.ralsadex.familycloud.local.music.milist;
import com.ralsadex.familycloud.local.picture.ShowPictureActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.privateCommunicationProtocol.UpdateMessageConst;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoControlActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private MyPowerManager myPowerManager = null;
	private String filenameString = null;
	private TextView mTextView_filmname = null;

	private TextView mTextView_play_duration = null;
	private TextView mTextView_total_duration = null;
	private TextView mTextView_playstatus = null;
	private ImageButton sendtoButton = null;
	private ImageButton lastButton = null;
	private ImageButton playButton = null;
	private ImageButton nextButton = null;
	private ImageButton voiceButton = null;
	private ImageButton backButton = null;
	private Context cont = this;
	private SeekBar seekbar = null;
	private SeekBar soundBar = null;
	/**
	 * Message codes for mDLNAHandler; play and pause are also compared against message codes in
	 * that handler, not only used as labels.
	 */
	private static final int SENDFAILURE = 2;
	private static final int SENDSUCCESS = 3;
	private static final int play = 4;
	private static final int pause = 5;
	private static final int TOTALDURATION = 1000;
	private static final int GETPLAYPOSITION = 2000;
	/**
	 * Index into urllist and list_name of the item the remote side should be showing; every
	 * next/previous path changes it before the command is sent.
	 */
	private int pes = 0;
	/**
	 * Index last confirmed by a successful DLNA play; SENDFAILURE copies it back into pes so a
	 * failed send is undone.
	 */
	private int playingPes = 0;
	/**
	 * Static, so shared by every instance; any user action clears it, and only while it stays true
	 * does closeprogressDialog schedule the image slideshow's autonext.
	 */
	public static boolean auto = true;
	/**
	 * Static renderer id passed to every remoteController call, including those made from worker
	 * threads.
	 */
	private static String uuid = null;
	private ShakeDetector mShakeDetector = null;
	private ProgressDialog progressDialog;
	/**
	 * urllist and list_name are parallel: list_name.get(i) is read whenever urllist.size() > i, so
	 * list_name must be at least as long.
	 */
	private List<String> urllist = new ArrayList<String>();
	private List<String> list_name = new ArrayList<String>();
	/**
	 * Both values are milliseconds, as musicTime and videoTime divide by 1000. total_prosition 0
	 * means not yet known; a negative value marks a failed duration read.
	 */
	private int seekbar_prosition = 0;
	private int total_prosition = 0;
	private Timer timer;
	private TimerTask timertask;
	/**
	 * Flipped by the play button; starts true to match the pause icon init sets.
	 */
	private boolean playing = true;
	private int newprogress = 0;
	/**
	 * True only while the last seek bar change came from the user; newprogress holds that value
	 * until the finger lifts.
	 */
	boolean userMovedSeekbar = false;
	private int maxaudio = 100;
	private String net_type;
	private Serialmilist sml;
	private milist mt;
	private String musicname;
	private String musicpath;
	private String media_type;
	// ---------------------picture---------------------
	private ImageView image1;
	private RelativeLayout mrelativelayout;
	/**
	 * Static adapter and cache; "background_non_load" is the placeholder bitmap put in during
	 * onCreate.
	 */
	public static ImageAdapter imageAdapter;
	private DetialGallery images_ga;
	private int audionum = 0;
	private SeekBar volumeBar;
	private ImageView deviceImage;
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	/**
	 * Fixed when the activity is constructed; when non-null, remote pictures are downloaded to
	 * files, otherwise they are decoded straight from the stream.
	 */
	String SDCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath();// sd card path
	private Bitmap bitMap = null;
	private Bitmap oldbitmap = null;
	private AssetManager assetManager;
	private final String TAG = VideoControlActivity.class.getSimpleName();
	/**
	 * Loader threads started by mHandler case 1; GalleryWhetherStop flags the live ones to stop
	 * before queuing new URLs.
	 */
	private List<LoadImageThread> listtask = new ArrayList<VideoControlActivity.LoadImageThread>();
	// Local path
	private String PATH = "";
	private ShakeDetector.OnShakeListener listener;

	Vibrator vt;
	private int serverPhotoCount = 0;
	/**
	 * Cleared in onDestroy so queued GetPlayPosition messages stop chaining further position and
	 * duration requests.
	 */
	private boolean isRunning = true;
	private final int delayMillis = 4000;
	/**
	 * When true, onDestroy does not send m_api.stop(), because the player has already exited or
	 * the user accepted a network error.
	 */
	private boolean isPLAYER_EXIT = false;
	/**
	 * Set by STATE_PLAYING; a PLAYER_EXIT message is only honoured after it.
	 */
	private boolean isplaying = false;
	static private String wifiSSID = null;
	/**
	 * Set false after a network or connect error so the back key cannot leave while the error
	 * dialog is pending.
	 */
	private boolean cangoback = true;
	/**
	 * Makes sure only one network error dialog is shown even if both error messages arrive.
	 */
	private boolean isshowexit = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mobile_control_video);
		cont = this;

		myPowerManager = new MyPowerManager(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// net_type and media_type must be present: every branch below calls equals on them.
		net_type = bundle.getString("net_type");
		media_type = bundle.getString("media_type");
		Log.e("dev_c", "===============>>>>>>>>>>>>>>net_type:" + net_type);
		Log.e("dev_c", "===============>>>>>>>>>>>>>>media_type:" + media_type);
		uuid = bundle.getString("uuid");
		// init must run after net_type is read, because setUpVolumeBar inside it branches on
		// net_type.
		init();
		// Private audio and video ask the device for its volume at once; images have no volume
		// control.
		if (!media_type.equals("image") && net_type.equals("private")) {
			MainUiActivity.m_api.getVolume();
		}
		if (DeviceContentActivity.isLocalDevice) {
			isLocalDevice = true;
		} else {
			isLocalDevice = false;
		}
		if (net_type.equals("dlna")) {
			if (media_type.equals("image")) {
				// ---------------------picture-----------------
				mTextView_filmname.setVisibility(View.GONE);
				seekbar.setVisibility(View.GONE);
				mrelativelayout.setVisibility(View.GONE);
				mTextView_play_duration.setVisibility(View.GONE);
				mTextView_total_duration.setVisibility(View.GONE);

				urllist = bundle.getStringArrayList("list");
				assetManager = getAssets();
				Bitmap image = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				// The launcher icon is cached under "background_non_load" as the placeholder
				// image.
				VideoControlActivity.imagesCache.put("background_non_load",
						image);
				images_ga = (DetialGallery) findViewById(R.id.gallery);
				// The gallery gets the message handler so it can post into the same queue as the
				// protocol replies.
				images_ga.sethandler(handler);
				images_ga.setVisibility(View.VISIBLE);
				// urls is the same list object as urllist; the adapter and GalleryWhetherStop read
				// it under this name.
				urls = urllist;
				imageAdapter = new ImageAdapter(urls, assetManager, this);
				images_ga.setAdapter(imageAdapter);
				images_ga.setOnItemClickListener(this);
				images_ga
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								// Only a move of exactly one from pes counts as next or previous
								// and is sent to the renderer; for example, with pes 3, selecting
								// 4 sets pes to 4 and posts UpdateNext, while selecting 6 only
								// updates num.
								num = position;
								Log.i("7", "position==" + position);
								Log.i("7", "pes==" + pes);
								if (position == pes - 1) {

									pes = position;
									handler.removeMessages(5);
									Message msg2 = handler.obtainMessage();
									msg2.what = UpdateMessageConst.UpdateLast;
									handler.sendMessage(msg2);
								} else if (position == pes + 1) {
									pes = position;
									handler.removeMessages(4);
									Message msg2 = handler.obtainMessage();
									msg2.what = UpdateMessageConst.UpdateNext;
									handler.sendMessage(msg2);
								}
								// The loading dialog is shown only when the selected image is not
								// yet cached; closeprogressDialog dismisses it after a load.
								if (!UrlConnectionActivity
										.containsKey(urls.get(num))) {
									progressDialog.show();
								}
								// Loading is started through a short debounce, so fast scrolling
								// does not start a thread for every passed image.
								GalleryWhetherStop();
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});

				// ---------------------picture-----------------
			} else if (media_type.equals("audio")) {
				mTextView_playstatus.setText(getString(R.string.musicplaystatus));
				urllist = bundle.getStringArrayList("list");
				list_name = bundle.getStringArrayList("list_name");
				image1.setVisibility(View.GONE);
				// The name is shown only when pes is inside the list; with an empty list the title
				// stays unchanged.
				if (urllist.size() > pes) {
					mTextView_filmname.setText(list_name.get(pes));
				}
				// Starts the one-second DLNA poll for duration and position.
				startUpdateSeekbar();
			} else if (media_type.equals("video")) {
				mTextView_playstatus.setText(getString(R.string.videoplaystatus));
				urllist = bundle.getStringArrayList("list");
				list_name = bundle.getStringArrayList("list_name");
				image1.setVisibility(View.GONE);
				if (urllist.size() > pes) {
					mTextView_filmname.setText(list_name.get(pes));
				}
				Log.i("dev_b", "@@@@@@@@@@video video video");
				startUpdateSeekbar();
			}

		} else if (net_type.equals("private")) {
			// Routes private-protocol replies, such as durations, positions and status, into
			// handler until onDestroy sets it back to null.
			MainUiActivity.m_api.setHandler(handler);
			if (media_type.equals("image")) {
				mTextView_filmname.setVisibility(View.GONE);
				seekbar.setVisibility(View.GONE);
				mrelativelayout.setVisibility(View.GONE);
				mTextView_play_duration.setVisibility(View.GONE);
				mTextView_total_duration.setVisibility(View.GONE);

				// Replaces the dialog made in init with one built the same way.
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("");
				progressDialog.setMessage(getString(R.string.loading));
				urllist = bundle.getStringArrayList("list");
				assetManager = getAssets();
				Bitmap image = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				VideoControlActivity.imagesCache.put("background_non_load",
						image);
				images_ga = (DetialGallery) findViewById(R.id.gallery);
				images_ga.sethandler(handler);
				images_ga.setVisibility(View.VISIBLE);
				urls = urllist;
				imageAdapter = new ImageAdapter(urls, assetManager, this);
				images_ga.setAdapter(imageAdapter);
				images_ga.setOnItemClickListener(this);

				images_ga
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								num = position;
								Log.i("7", "position==" + position);
								Log.i("7", "pes==" + pes);
								if (position == pes - 1) {

									pes = position;
									handler.removeMessages(5);
									Message msg2 = handler.obtainMessage();
									msg2.what = UpdateMessageConst.UpdateLast;
									handler.sendMessage(msg2);
								} else if (position == pes + 1) {
									pes = position;
									handler.removeMessages(4);
									Message msg2 = handler.obtainMessage();
									msg2.what = UpdateMessageConst.UpdateNext;
									handler.sendMessage(msg2);
								}
								if (!UrlConnectionActivity
										.containsKey(urls.get(num))) {
									progressDialog.show();
								}
								GalleryWhetherStop();
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});

				// GET_STATUS re-posts itself every second once started, so play status is polled
				// for the life of the screen.
				Message msggetst = new Message();
				msggetst.what = UpdateMessageConst.GET_STATUS;
				handler.removeMessages(9);
				handler.sendMessageDelayed(msggetst, 1000);
			} else if (media_type.equals("audio")) {
				mTextView_playstatus.setText(getString(R.string.musicplaystatus));
				// The reply arrives as UpdateTotalDuration on handler.
				MainUiActivity.m_api.getMediaDuration();
				Message msg2 = new Message();
				msg2.what = UpdateMessageConst.GetPlayPosition;
				urllist = bundle.getStringArrayList("list");
				list_name = bundle.getStringArrayList("list_name");
				image1.setVisibility(View.GONE);
				if (list_name.size() > pes) {
					mTextView_filmname.setText(list_name.get(pes));
				}
				// updatethread posts GetPlayPosition every second; a Thread can be started only
				// once, so this runs only from onCreate.
				updatethread.start();
				Message msggetst = new Message();
				msggetst.what = UpdateMessageConst.GET_STATUS;
				handler.removeMessages(9);
				handler.sendMessageDelayed(msggetst, 1000);
			} else if (media_type.equals("video")) {
				mTextView_playstatus.setText(getString(R.string.videoplaystatus));
				MainUiActivity.m_api.getMediaDuration();
				Message msg2 = new Message();
				msg2.what = UpdateMessageConst.GetPlayPosition;
				// Video asks for a position at once instead of waiting for the first tick of
				// updatethread.
				handler.sendMessage(msg2);
				urllist = bundle.getStringArrayList("list");
				list_name = bundle.getStringArrayList("list_name");
				updatethread.start();
				// Video tolerates a missing name list and shows an empty title.
				if (list_name == null) {
					mTextView_filmname.setText("");

				} else if (list_name.size() > pes) {
					mTextView_filmname.setText(list_name.get(pes));
				}
				Message msggetst = new Message();
				msggetst.what = UpdateMessageConst.GET_STATUS;
				handler.removeMessages(9);
				handler.sendMessageDelayed(msggetst, 1000);
			}
		}

		vt = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// The detector belongs to MyService; this listener is registered here and removed in
		// onStop.
		mShakeDetector = MyService.mShakeDetector;
		listener = new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake(boolean direction) {
				// A shake counts as user input: it cancels a queued image load and stops the
				// slideshow.
				mHandler.removeMessages(1);
				auto = false;
				MyLog.v("OnShake");
				// Shakes move through the list only for the private protocol.
				if (net_type.equals("private")) {
					// true means next, with a patterned vibration; false means previous, with a
					// single 300 ms buzz.
					if (direction) {
						MyLog.v("OnShake ==>right");
						long[] l = { 50, 300, 100, 200 };
						vt.vibrate(l, -1);
						// Next only while another item exists; with 5 items and pes 4 nothing
						// happens.
						if (urllist.size() > pes + 1) {
							pes = pes + 1;
							handler.removeMessages(4);
							Message msg2 = handler.obtainMessage();
							msg2.what = UpdateMessageConst.UpdateNext;
							handler.sendMessage(msg2);
						}

					} else {
						MyLog.v("OnShake ==>left");
						vt.vibrate(300);
						// Previous only while pes is at least 1.
						if (urllist.size() > pes - 1 && (pes - 1) >= 0) {
							pes = pes - 1;
							handler.removeMessages(5);
							Message msg2 = handler.obtainMessage();
							msg2.what = UpdateMessageConst.UpdateLast;
							handler.sendMessage(msg2);
						}

					}
				}
			}

		};
		mShakeDetector.registerOnShakeListener(listener);
		// watch for wifi changes
		netBroadcastReceive = new NetBroadcastReceiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Connectivity changes are watched for as long as this screen lives; onDestroy unregisters
		// the receiver.
		registerReceiver(netBroadcastReceive, filter);
		// Cleared while this screen is up and set back to true in onDestroy.
		MainActivity.isshowBroadcast = false;

	}

	/**
	 * Polls the DLNA renderer once a second. The duration is fetched until it becomes non-zero,
	 * and the position only after that. A negative value from either call ends the screen in
	 * mDLNAHandler. A later start ends the poll of an earlier one.
	 */
	private void startUpdateSeekbar() {
		// Re-enables polling, which TOTALDURATION or GETPLAYPOSITION may have turned off.
		threadgetdlnaPosition = true;
		// Each call takes a new run number; an older loop sees the mismatch and exits, so
		// restarting after a successful send never leaves two loops.
		final int pollRun = ++dlnaPollRun;
		// The first duration read runs on the calling thread before the loop starts, and its
		// result is shown through TOTALDURATION.
		total_prosition = (int) MainActivity.remoteController
				.getMediaDuration(uuid);
		Message msg0 = new Message();
		msg0.what = TOTALDURATION;
		mDLNAHandler.sendMessage(msg0);
		new Thread(new Runnable() {
			public void run() {
				while (threadgetdlnaPosition && pollRun == dlnaPollRun) {
					Log.v("6", " Thread going");
					try {
						Thread.sleep(1000);
						// The position is read only after a positive duration is known; until then
						// the loop keeps asking for the duration.
						if (total_prosition > 0) {
							seekbar_prosition = (int) MainActivity.remoteController
									.getCurPlayPosition(uuid);
							Message msg1 = new Message();
							msg1.what = GETPLAYPOSITION;
							// Pending updates of the same kind are dropped so the UI thread
							// handles only the newest value.
							mDLNAHandler.removeMessages(GETPLAYPOSITION);
							mDLNAHandler.sendMessage(msg1);
						}
						if (total_prosition == 0) {
							total_prosition = (int) MainActivity.remoteController
									.getMediaDuration(uuid);
							Message msg0 = new Message();
							msg0.what = TOTALDURATION;
							mDLNAHandler.removeMessages(TOTALDURATION);
							mDLNAHandler.sendMessage(msg0);
						}
					} catch (Exception e) {
					}
				}

			}
		}).start();
	}

	public void init() {
		// Created here so that gallery selection and onDestroy can always use progressDialog;
		// onCreate may replace it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getString(R.string.loading));
		mTextView_filmname = (TextView) findViewById(R.id.filmname);
		mTextView_play_duration = (TextView) findViewById(R.id.play_duration);
		mTextView_total_duration = (TextView) findViewById(R.id.total_duration);
		mTextView_playstatus = (TextView) findViewById(R.id.playstatus);
		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		sendtoButton = (ImageButton) findViewById(R.id.sendto);
		lastButton = (ImageButton) findViewById(R.id.last);
		playButton = (ImageButton) findViewById(R.id.play);
		// Starts on the pause icon because playing starts true.
		playButton.setImageResource(R.drawable.pause);
		nextButton = (ImageButton) findViewById(R.id.next);
		voiceButton = (ImageButton) findViewById(R.id.voice);
		backButton = (ImageButton) findViewById(R.id.back);
		deviceImage = (ImageView) findViewById(R.id.menuButtonId);

		mrelativelayout = (RelativeLayout) findViewById(R.id.text1);
		image1 = (ImageView) findViewById(R.id.image1);

		volumeBar = (SeekBar) findViewById(R.id.seekBar2);
		// Called after volumeBar is looked up, because it attaches a listener to it. net_type
		// must already be set, which onCreate does before init().
		setUpVolumeBar();

		// Toggles the volume bar and asks the private device for its current volume each time.
		voiceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.removeMessages(1);
				auto = false;
				MainUiActivity.m_api.getVolume();
				if (volumeBar.getVisibility() == View.VISIBLE) {
					volumeBar.setVisibility(View.GONE);
				} else {
					volumeBar.setVisibility(View.VISIBLE);
				}
			}
		});

		// The device image and the back button do the same thing: clear queued polls and timers,
		// stop the remote player and close the screen.
		deviceImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.removeMessages(1);
				auto = false;
				long currentTime = System.currentTimeMillis();
				// Queued messages are removed first so nothing fires against a finishing screen.
				handler.removeMessages(9);
				handler.removeMessages(5);
				handler.removeMessages(4);
				handler.removeMessages(10);
				handler.removeMessages(6);
				handler.removeMessages(14);
				handler.removeMessages(15);
				if (net_type.equals("private")) {
					MainUiActivity.m_api.stop();
				}
				if (net_type.equals("dlna")) {
					// The DLNA stop runs on a worker thread so the network call does not block the
					// UI thread; finish does not wait for it.
					new Thread(new Runnable() {
						public void run() {
							MainActivity.remoteController.stop(uuid);
						}
					}).start();
					Log.i("dev_b", "stop  stop stop");
				}
				finish();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.removeMessages(1);
				auto = false;
				long currentTime = System.currentTimeMillis();
				handler.removeMessages(9);
				handler.removeMessages(5);
				handler.removeMessages(4);
				handler.removeMessages(10);
				handler.removeMessages(6);
				handler.removeMessages(14);
				handler.removeMessages(15);
				if (net_type.equals("private")) {
					MainUiActivity.m_api.stop();
				}
				if (net_type.equals("dlna")) {
					new Thread(new Runnable() {
						public void run() {
							MainActivity.remoteController.stop(uuid);
						}
					}).start();
					Log.i("dev_b", "stop  stop stop");
				}
				finish();
			}
		});

		// Each tap flips playing; true shows the pause icon and resumes, false shows the play icon
		// and pauses.
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.removeMessages(1);
				auto = false;
				MyLog.v("playButton");
				playing = !playing;
				if (playing) {
					playButton.setImageResource(R.drawable.pause);
					MyLog.v("Pause");
					if (net_type.equals("private")) {
						MainUiActivity.m_api.play();
					} else {
						// DLNA commands go through mDLNAHandler; the opposite command is removed
						// from the queue so only the latest tap takes effect.
						Message msg3 = mDLNAHandler.obtainMessage();
						msg3.what = play;
						mDLNAHandler.removeMessages(play);
						mDLNAHandler.removeMessages(pause);
						mDLNAHandler.sendMessage(msg3);
					}
				} else {
					playButton.setImageResource(R.drawable.play);
					MyLog.v("play");
					if (net_type.equals("private")) {
						MainUiActivity.m_api.pause();
					} else {
						Message msg4 = mDLNAHandler.obtainMessage();
						msg4.what = pause;
						mDLNAHandler.removeMessages(pause);
						mDLNAHandler.removeMessages(play);
						mDLNAHandler.sendMessage(msg4);
					}
				}
			}
		});

		// Previous works only for the private protocol; total_prosition is reset so the next
		// GetPlayPosition fetches the new item's duration.
		lastButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (net_type.equals("private")) {
					total_prosition = 0;
					mHandler.removeMessages(1);
					auto = false;
					if (media_type.equals("image")) {
						// Images move pes back and let UpdateLast send the command; at the first
						// item a toast is queued for 800 ms later, replacing any toast still
						// queued.
						if (urllist.size() > pes - 1 && (pes - 1) >= 0) {
							pes = pes - 1;
							handler.removeMessages(5);
							Message msg2 = handler.obtainMessage();
							msg2.what = UpdateMessageConst.UpdateLast;
							handler.sendMessage(msg2);

						} else {
							handler.removeMessages(17);
							Message msg2 = handler.obtainMessage();
							msg2.what = UpdateMessageConst.UpdateShowToast;
							Bundle bdl = new Bundle();
							bdl.putString("showtoast",
									getString(R.string.pic_last));
							msg2.setData(bdl);
							handler.sendMessageDelayed(msg2, 800);
						}
					} else if (media_type.equals("audio")) {
						if (urllist.size() > pes - 1 && (pes - 1) >= 0) {
							pes = pes - 1;
							// Audio and video send the command directly; if the call returns
							// false, pes is moved back so it still names the item that is playing.
							// For example, pes 2 becomes 1 and returns to 2 on failure.
							if (MainUiActivity.m_api.Musicbefore(pes)) {
								mTextView_filmname.setText(list_name.get(pes));
							} else {
								pes = pes + 1;
							}
						} else {
							handler.removeMessages(17);
							Message msg2 = handler.obtainMessage();
							msg2.what = UpdateMessageConst.UpdateShowToast;
							Bundle bdl = new Bundle();
							bdl.putString("showtoast",
									getString(R.string.audio_last));
							msg2.setData(bdl);
							handler.sendMessageDelayed(msg2, 800);
						}
					} else if (media_type.equals("video")) {
						if (urllist.size() > pes - 1 && (pes - 1) >= 0) {
							pes = pes - 1;
							if (MainUiActivity.m_api.Videobefore(pes)) {
								mTextView_filmname.setText(list_name.get(pes));
							} else {
								pes = pes + 1;
							}
						} else {
							handler.removeMessages(17);
							Message msg2 = handler.obtainMessage();
							msg2.what = UpdateMessageConst.UpdateShowToast;
							Bundle bdl = new Bundle();
							bdl.putString("showtoast",
									getString(R.string.video_last));
							msg2.setData(bdl);
							handler.sendMessageDelayed(msg2, 800);
						}
					}
				}
			}
		});
		// Next works only for private audio and video; images advance through the gallery, shakes
		// or autonext.
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (net_type.equals("private")) {
					total_prosition = 0;
					mHandler.removeMessages(1);
					if (media_type.equals("audio")) {
						if (urllist.size() > pes + 1) {
							pes = pes + 1;
							// A false return undoes the increment, in the same way as the previous
							// button.
							if (MainUiActivity.m_api.Musicnext(pes)) {
								mTextView_filmname.setText(list_name.get(pes));
								MyLog.v("Next position:" + pes);
								MyLog.v("Next Name:" + list_name.get(pes));
							} else {
								pes = pes - 1;
							}
						} else {
							handler.removeMessages(17);
							Message msg2 = handler.obtainMessage();
							msg2.what = UpdateMessageConst.UpdateShowToast;
							Bundle bdl = new Bundle();
							bdl.putString("showtoast",
									getString(R.string.audio_next));
							msg2.setData(bdl);
							handler.sendMessageDelayed(msg2, 800);
						}

					} else if (media_type.equals("video")) {
						if (urllist.size() > pes + 1) {
							pes = pes + 1;
							if (MainUiActivity.m_api.Videonext(pes)) {
								mTextView_filmname.setText(list_name.get(pes));
							} else {
								pes = pes - 1;
							}
						} else {
							handler.removeMessages(17);
							Message msg2 = handler.obtainMessage();
							msg2.what = UpdateMessageConst.UpdateShowToast;
							Bundle bdl = new Bundle();
							bdl.putString("showtoast",
									getString(R.string.video_next));
							msg2.setData(bdl);
							handler.sendMessageDelayed(msg2, 800);
						}
					}
				}
			}
		});
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A seek is sent only when the finger lifts, using the last value the user dragged
				// to. Case 1 of handler also skips setProgress while userMovedSeekbar is set, so polling
				// does not move the thumb during a drag.
				if (userMovedSeekbar) {
					if (net_type.equals("dlna")) {
						MainActivity.remoteController.seek(uuid, newprogress);
					} else if (net_type.equals("private")) {
						MainUiActivity.m_api.setCurPlayPosition(String
								.valueOf(newprogress));
					}
					// Resets the flag after the seek is sent.
					userMovedSeekbar = !userMovedSeekbar;
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A programmatic setProgress reports fromUser false and clears the flag, so only
				// user drags record newprogress.
				userMovedSeekbar = fromUser;
				if (userMovedSeekbar) {
					newprogress = progress;
				}
			}
		});
	}

	public void setUpVolumeBar() {
		// For DLNA the current volume is read from the renderer on the calling thread; a negative
		// reading is ignored and audionum stays at its last value.
		if (net_type.equals("dlna")) {
			int curaudio = MainActivity.remoteController.getVolume(uuid);
			if (curaudio >= 0) {
				audionum = curaudio;
			}

		}
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user moves update audionum; the command is sent once the finger lifts.
				if (fromUser)
					audionum = progress;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				int Max = volumeBar.getMax();
				int current = audionum;
				if (net_type.equals("private")) {
					// The private protocol takes "current>max", for example "30>100" for 30 on a
					// bar of 100.
					MainUiActivity.m_api.setVolume(current + ">" + Max);
				} else if (net_type.equals("dlna")) {
					// mHandler's case 2 sends audionum to the renderer.
					mHandler.sendEmptyMessage(2);
				}
			}
		});
		// One second later Flashaudio moves the bar to audionum, which shows the DLNA reading
		// taken above.
		Message msggetst = new Message();
		msggetst.what = UpdateMessageConst.Flashaudio;
		handler.sendMessageDelayed(msggetst, 1000);
	}

	@Override
	protected void onDestroy() {
		// Ends the DLNA poll loop and updatethread, and stops queued GetPlayPosition messages from
		// chaining further requests.
		threadgetdlnaPosition = false;
		threadgetPosition = false;
		isRunning = false;
		handler.removeMessages(13);
		handler.removeMessages(5);
		handler.removeMessages(4);
		handler.removeMessages(1);
		handler.removeMessages(9);
		handler.removeMessages(7);
		handler.removeMessages(6);
		handler.removeMessages(8);
		handler.removeMessages(16);
		if (MyConstant.isNewVersion) {
			handler.removeMessages(22);
		}

		mDLNAHandler.removeMessages(TOTALDURATION);
		mDLNAHandler.removeMessages(GETPLAYPOSITION);
		// Detaches this screen so m_api stops posting replies into a finishing activity.
		MainUiActivity.m_api.setHandler(null);
		// No stop is sent when the player has already exited or the user closed after a network
		// error.
		if (net_type.equals("private") && !isPLAYER_EXIT) {
			MainUiActivity.m_api.stop();
		}

		if (net_type.equals("dlna")) {
			// Unlike the buttons, this DLNA stop runs on the UI thread.
			MainActivity.remoteController.stop(uuid);
			if (timer != null) {
				timer.cancel();
			}
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (SDCardRoot != null) {
			// delete the cached picture files
			new Thread(new Runnable() {
				public void run() {
					Iterator<String> iter = downloadedFiles.keySet()
							.iterator();
					while (iter.hasNext()) {
						String key;
						String filep;
						key = iter.next();
						filep = downloadedFiles.get(key);
						File file = new File(filep);
						Log.v("7", "delete file=" + filep);
						file.delete();
					}
					downloadedFiles.clear();
				}
			}).start();
		}
		MainActivity.isshowBroadcast = true;
		if (netBroadcastReceive != null) {
			unregisterReceiver(netBroadcastReceive);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The wake lock is held only while this screen is in the foreground.
		myPowerManager.releaseWakeLock();
		super.onPause();
	}

	@Override
	protected void onResume() {
		myPowerManager.acquireWakeLock();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Removes the shake listener registered in onCreate and stops any vibration still running.
		mShakeDetector.unregisterOnShakeListener(listener);
		vt.cancel();
		super.onStop();
	}

	/**
	 * Milliseconds to "mm:ss" with minutes wrapped at 60, so hours are lost: 3725000 ms is 3725 s,
	 * 62 min, shown as "02:05". Negative values under one second give "00:00".
	 */
	public String musicTime(int time) {
		int ss = time / 1000;
		int mm = ss / 60;
		ss = ss % 60;
		mm = mm % 60;
		return String.format("%02d:%02d", mm, ss);
	}

	/**
	 * Milliseconds to "hh:mm:ss" with hours not wrapped: 3725000 ms gives "01:02:05".
	 */
	public String videoTime(int time) {
		int ss = time / 1000;
		int hh = (ss / 60) / 60;
		int mm = ss / 60;
		ss = ss % 60;
		mm = mm % 60;
		return String.format("%02d:%02d:%02d", hh, mm, ss);
	}

	/**
	 * Sends the item at pes to the DLNA renderer as the given UPnP class: stop, then play on a
	 * worker thread, with the result posted to mDLNAHandler.
	 */
	private void synctosharedev(String MediaStyle) {

		if (MainActivity.remoteController != null) {
			URL url = null;
			try {
				// A malformed URL is only logged and leaves url null, which is then passed to
				// play.
				url = new URL(urllist.get(pes).toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			final String mediaStyle = MediaStyle;
			final URL urltempUrl = url;
			// pes is captured now, so SENDSUCCESS records the index that was actually sent even if
			// pes moves while the call runs.
			final int sentPes = pes;
			Log.v("dev_c", "paly url:" + url);
			// Built on the parent activity when this screen is hosted inside one, else on itself.
			progressDialog = new ProgressDialog(getParent() != null ? getParent() : this);
			progressDialog.setTitle("");
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					MainActivity.remoteController.stop(uuid);
					int successflag = MainActivity.remoteController.play(uuid,
							urltempUrl, mediaStyle);
					// play returning 0 means success; any other value is a failure.
					if (successflag != 0) {
						// Failure
						Message msg = new Message();
						msg.what = SENDFAILURE;
						mDLNAHandler.sendMessage(msg);
					} else {
						// Success
						Message msg = new Message();
						msg.what = SENDSUCCESS;
						msg.arg1 = sentPes;
						Bundle bundle = new Bundle();
						bundle.putString("shareuuid", uuid);
						bundle.putString("media_type", "image");
						msg.setData(bundle);
						mDLNAHandler.sendMessage(msg);

					}
					Looper.myLooper().quit();
					Looper.loop();

				}
			}).start();
		}

	}

	/**
	 * The isRecycled check prevents recycling the same bitmap twice.
	 */
	private void finish_picture() {
		if (oldbitmap != null && !oldbitmap.isRecycled()) {
			oldbitmap.recycle();
		}

	}

	/**
	 * Debounces gallery selection: a worker remembers num, waits 100 ms and acts only if num has
	 * not changed, so a fast fling loads just the image where it stops.
	 */
	private void GalleryWhetherStop() {
		Runnable runnable = new Runnable() {// gallery status

			public void run() {
				try {
					int index = num;
					Thread.sleep(100);
					if (index == num) {
						ArrayList<String> url = new ArrayList<String>();
						// Live loaders are told to stop; each checks its flag before its next URL,
						// so an image already being decoded still finishes.
						for (int i = 0; i < listtask.size(); i++) {
							if (listtask.get(i).isAlive()) {
								listtask.get(i).flag = true;
							}
						}
						listtask.clear();
						url.clear();
						// The selected image is always queued, even when cached; each neighbour is
						// queued only when not cached. With num 0 and 3 URLs, urls[0] and, if
						// uncached, urls[1] are queued.
						if (urls.get(num) != null) {
							url.add(urls.get(num));
							Log.i("6", "url.size()=" + url.size());
							Log.v("6", "urls=" + url.get(0));
						}
						if (num != 0 && urls.get(num - 1) != null) {
							if (!UrlConnectionActivity.containsKey(urls
									.get(num - 1))) {
								url.add(urls.get(num - 1));
							}
						}
						if (num != (urls.size() - 1)
								&& urls.get(num + 1) != null) {
							if (!UrlConnectionActivity.containsKey(urls
									.get(num + 1))) {
								url.add(urls.get(num + 1));
							}
						}
						Log.i("6", "url.size()=" + url.size());
						// mHandler starts the loader 200 ms later, and a load queued earlier but
						// not yet started is replaced.
						if (url.size() > 0) {
							mHandler.removeMessages(1);
							Message m = new Message();
							m.what = 1;
							Bundle data = new Bundle();
							data.putStringArrayList("url", url);
							m.setData(data);
							mHandler.sendMessageDelayed(m, 200);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Chooses file download or direct stream decode by SDCardRoot, and tries a second time when
	 * the first attempt returns null.
	 */
	private Bitmap transImage_large_url(int position, String file) {
		Bitmap bitmap = null;
		if (SDCardRoot != null) {
			bitmap = transImage_large_url_SDCard(position, file);
			if (bitmap == null) {
				bitmap = transImage_large_url_SDCard(position, file);
			}
		} else {
			bitmap = transImage_large_url_noSDCard(file);
			if (bitmap == null) {
				bitmap = transImage_large_url_noSDCard(file);
			}
		}
		return bitmap;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, then the stream is opened again and
	 * decoded with a power-of-two inSampleSize, so both sides are at most 720.
	 */
	private Bitmap transImage_large_url_noSDCard(String file) {
		int i = 0;
		Bitmap bitmap = null;
		BitmapFactory.Options options;
		options = null;
		URL url;
		try {
			url = new URL(file);
			InputStream indata = url.openStream();
			int size = 720;
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(indata, null, options);
			if (indata != null) {
				indata.close();
			}
			// The shift halves the size until it fits: 3000x2000 gives 750x500 at i=2, still over
			// 720, and 375x250 at i=3, so inSampleSize is 8. Unknown bounds of -1 stay -1 under
			// the shift and stop at i=0.
			while (true) {

				if ((options.outWidth >> i <= size)
						&& (options.outHeight >> i <= size)) {
					break;
				}
				i += 1;
			}
			try {
				Log.v("dev_d", "path :" + file);
				indata = url.openStream();
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(indata, null, options);
				if (indata != null) {
					indata.close();
				}
			} catch (Exception e) {
				// A failed second pass gives the filepicture placeholder; a failure before that
				// leaves null. Both turn off ShowPictureActivity.auto.
				ShowPictureActivity.auto = false;
				bitmap = BitmapFactory.decodeResource(cont.getResources(),
						R.drawable.filepicture);
				e.printStackTrace();
			}
		} catch (Exception e) {
			ShowPictureActivity.auto = false;
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Reads the whole stream into memory in 1 KB chunks and closes it; the caller gets every byte
	 * as one array.
	 */
	public byte[] ReadInputStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inputStream.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
		}
		inputStream.close();
		return outstream.toByteArray();
	}

	/**
	 * Downloads a remote picture once into a fixed folder under SDCardRoot and decodes it from
	 * there; later calls for the same URL decode the saved file. A URL with no "." makes the first
	 * substring throw, which passes to the caller.
	 */
	private Bitmap transImage_large_url_SDCard(int position, String file) {
		Bitmap bitmap = null;
		String end = file.substring(file.lastIndexOf("."));
		File f = new File(SDCardRoot + "/.TCLtmp/");
		if (!f.exists()) {
			f.mkdir();
			PATH = f.getAbsolutePath();
		} else {
			PATH = f.getAbsolutePath();
		}
		if (PATH != null) {
			// Already downloaded: isdb true makes a missing file return null instead of a
			// placeholder.
			if (downloadedFiles.containsKey(file)) {
				bitmap = transImage_large(
						downloadedFiles.get(file), true);

			} else {
				try {
					// The cache file is named by the last path segment, so two URLs ending in the
					// same name share one file and the later download overwrites it.
					// downloadedFiles keeps the URL to local path mapping, and onDestroy
					// deletes every file listed in it.
					String pname = file.substring(file.lastIndexOf("/") + 1);
					URL urls = new URL(file);
					HttpURLConnection conn = (HttpURLConnection) urls
							.openConnection();
					// Plain GET with a 5 second connect timeout; the body is held in memory before
					// it is written to the file.
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(5000);
					InputStream inputStream = conn.getInputStream();
					byte[] bytes = ReadInputStream(inputStream);
					String filep = PATH + "/" + pname;
					File file2 = new File(filep);
					FileOutputStream fileOutputStream = new FileOutputStream(
							file2);
					fileOutputStream.write(bytes);
					fileOutputStream.close();
					downloadedFiles.put(file, filep);
					Log.v("7", "map push filep=" + filep + "url= " + file);
					bitmap = transImage_large(filep, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Maps each remote URL to the local file it was saved as; loader threads fill it and onDestroy
	 * deletes and clears it.
	 */
	private HashMap<String, String> downloadedFiles = new HashMap<String, String>();

	/**
	 * Decodes a local file with the same two-pass, power-of-two sampling as the stream version, so
	 * both sides are at most 720. A missing file gives null when isdb is true, otherwise the
	 * folderpicture placeholder.
	 */
	private Bitmap transImage_large(String file, boolean isdb) {
		File fi = new File(file);
		if (fi.exists()) {
			int i = 0;
			InputStream indata = null;
			try {
				indata = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			int size = 720;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(indata, null, options);
			try {
				indata.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			while (true) {
				if ((options.outWidth >> i <= size)
						&& (options.outHeight >> i <= size)) {
					break;
				}
				i += 1;
			}
			try {
				indata = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			options.inSampleSize = (int) Math.pow(2.0D, i);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeStream(indata, null, options);
		} else if (isdb) {
			return null;
		} else {
			return BitmapFactory.decodeResource(getResources(),R.drawable.folderpicture);
		}
	}

	/**
	 * Gallery position last selected; GalleryWhetherStop reads it from a worker thread to detect
	 * whether the selection has moved.
	 */
	private int num = 0;
	List<String> urls = new ArrayList<String>();

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		handler.removeMessages(4);
		auto = false;
		if (position == pes - 1) {
			MainUiActivity.m_api.Photobefore(position);
			pes = position;
		} else if (position == pes + 1) {
			MainUiActivity.m_api.Photonext(position);
			pes = position;
		}
	}

	private NetBroadcastReceiver netBroadcastReceive = null;

	/**
	 * Concatenates the decimal code of each char, so "Ab" gives "6598"; null or empty input gives
	 * null. A result longer than 41 chars is cut to its first 40, while one of exactly 41 is kept.
	 */
	public static String string2ASCII(String s) {
		if (s == null || "".equals(s)) {
			return null;
		}

		char[] chars = s.toCharArray(); // 把字符中转换为字符数组
		String ret = "";
		for (int i = 0; i < chars.length; i++) {
			ret = ret + char2ASCII(chars[i]);
		}
		if (ret.length() > 41) {
			ret = ret.substring(0, 40);
		}
		return ret;

	}

	/**
	 * Returns the UTF-16 code unit, so values are not limited to the ASCII range: 'A' gives 65.
	 */
	public static int char2ASCII(char c) {
		return (int) c;
	}

	/**
	 * Reacts to connectivity broadcasts: compares the Wi-Fi SSID with the one stored in
	 * MainActivity.wifiBeforeName, or warns when Wi-Fi is down.
	 */
	public class NetBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetInfo.isConnected()) {
				// The first connected broadcast only records the SSID; later ones compare against
				// it.
				if (MainActivity.wifiBeforeName == null) {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					MainActivity.wifiBeforeName = wifiInfo.getSSID();
				} else {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					String wifiCurName = wifiInfo.getSSID();
					// On a different network the new SSID is stored at once, and a dialog that
					// cannot be cancelled offers only a return to MainActivity.
					if (!wifiCurName.equals(MainActivity.wifiBeforeName)) {
						Toast.makeText(context,
								context.getString(R.string.wifichange),
								Toast.LENGTH_SHORT).show();
						MainActivity.wifiBeforeName = wifiCurName;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setCancelable(false);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.netstate);
						builder.setMessage(R.string.networkchange);
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										Intent mIntent = new Intent();
										mIntent.setClass(context,
												MainActivity.class);
										context.startActivity(mIntent);
									}
								});
						builder.create();
						builder.show();
					}
				}
			} else {
				Toast.makeText(context,
						context.getString(R.string.netdisconnect),
						Toast.LENGTH_SHORT).show();
				// Without Wi-Fi, the dialog offers Wi-Fi settings or exit; it is skipped when
				// MainActivity.activityFlag equals g_MainUiActivity. Exit ends the whole process
				// through System.exit.
				if (MainActivity.activityFlag != MyConstant.g_MainUiActivity) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.netstate);
					builder.setMessage(R.string.setnetwork);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.setup,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIFI_SETTINGS));
								}
							});
					builder.setNegativeButton(R.string.exit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// System.exit skips onDestroy, so the cleanup there does not
									// run.
									System.exit(0);
								}
							});
					builder.create();
					builder.show();
				}
			}
		}
	}

	/**
	 * Loads a fixed batch of images into the UrlConnectionActivity cache one after another,
	 * stopping early when flag is set.
	 */
	class LoadImageThread extends Thread implements Runnable {
		private List<String> thisurl = new ArrayList<String>();
		public boolean flag = false;

		/**
		 * The URLs are copied, so changes to the caller's list do not affect this batch.
		 */
		public LoadImageThread(List<String> url) {
			Log.i("6", "load image url()=" + url.size());
			thisurl.clear();
			for (int i = 0; i < url.size(); i++) {
				thisurl.add(url.get(i));
			}
		}

		public void run() {
			loadimage();
		}

		// load image
		public void loadimage() {
			Bitmap bitmap;
			for (int i = 0; i < thisurl.size(); i++) {
				String url = thisurl.get(i);
				// A stop request is honoured before the next URL and the flag is reset.
				if (flag) {
					flag = !flag;
					break;
				}
				try {
					boolean islocal = false;
					String uri;
					// URLs that point at this phone's own server on port 8348 are turned into
					// local file paths and decoded from disk; all other URLs are fetched.
					uri = URLDecoder.decode(url, "utf-8");
					int temp = uri.indexOf("http://"
							+ MainUiActivity.getLocalIpAddress().toString() + ":8348");
					if (temp > -1) {
						islocal = true;
						uri = uri.replace(
								"http://"
										+ MainUiActivity.getLocalIpAddress().toString()
										+ ":8348", "");
					}
					if (!islocal) {
						Log.v("6", "0003");
						bitmap = transImage_large_url(i, url);
					} else {
						Log.v("6", "0004");
						bitmap = transImage_large(uri, false);
					}
					// The result, which may be null or a placeholder, is cached under the original
					// URL.
					UrlConnectionActivity.putbitmap(thisurl.get(i), bitmap,
							getAssets(), thisurl);
					// Unless stopped, mHandler case 0 refreshes the gallery and closes the loading
					// dialog.
					if (!flag) {
						Message m = new Message();
						m.what = 0;
						mHandler.sendMessage(m);
					}
				} catch (Exception e) {
					// Any failure caches the filepicture placeholder, so the gallery still moves
					// on and the dialog still closes.
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.filepicture);
					UrlConnectionActivity.putbitmap(thisurl.get(i), bitmap,
							getAssets(), thisurl);
					if (!flag) {
						Message m = new Message();
						m.what = 0;
						mHandler.sendMessage(m);
					}
					e.printStackTrace();
				}
				try {
					// A 300 ms pause between images.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the UI thread and handles DLNA send results, play/pause commands and the values from
	 * the poll loop.
	 */
	private Handler mDLNAHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDSUCCESS:
				Log.i("dev_b", "@@@@@@@@@@sendsuccess!!!!!!!!!!!!!!!");
				// The index comes from the message, not from pes, which may have moved since the
				// send.
				playingPes = msg.arg1;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (list_name.size() > pes) { // a picture list has no names
					mTextView_filmname.setText(list_name.get(pes));
				}
				// Restarts polling for the new item; the new run number ends the previous loop.
				startUpdateSeekbar();
				break;
			case SENDFAILURE:
				// The failed item is undone: pes names the item the renderer still plays.
				pes = playingPes;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				new AlertDialog.Builder(VideoControlActivity.this)
						.setTitle(R.string.sorry)
						.setMessage(R.string.failure_sendto)
						.setPositiveButton(R.string.known,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								})

						.setCancelable(false).show();
				break;
			case play:
				if (net_type.equals("dlna")) {
					new Thread(new Runnable() {
						public void run() {
							// Transport calls run on a worker thread because they go over the
							// network.
							MainActivity.remoteController.play(uuid);
						}
					}).start();
				} else {
					MainUiActivity.m_api.play();
				}
				break;
			case pause:
				if (net_type.equals("dlna")) {
					new Thread(new Runnable() {
						public void run() {
							MainActivity.remoteController.pause(uuid);
						}
					}).start();
				} else {
					MainUiActivity.m_api.pause();
				}
				break;
			case TOTALDURATION:
				// A negative duration ends polling and shows a dialog whose OK closes the screen;
				// the value is still formatted and set as the bar maximum.
				if (total_prosition < 0) {
					MyLog.v("VideoControlActivity "
							+ getString(R.string.outtimeclose));
					threadgetdlnaPosition = false;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							VideoControlActivity.this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.sorry);
					builder.setMessage(R.string.outtimeclose);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									finish();
								}
							});
					builder.create();
					builder.show();
				}
				Log.i("dev_b", "total_prosition=" + total_prosition);
				if (media_type.equals("audio")) {
					mTextView_total_duration
							.setText(musicTime(total_prosition));
				} else {
					mTextView_total_duration
							.setText(videoTime(total_prosition));
				}
				seekbar.setMax(total_prosition);
				break;
			case GETPLAYPOSITION:
				Log.i("dev_b", "seekbar_prosition=" + seekbar_prosition);
				// A negative position ends polling and closes the screen.
				if (seekbar_prosition < 0) {
					threadgetdlnaPosition = false;
					finish();
				}
				if (media_type.equals("audio")) {
					mTextView_play_duration
							.setText(musicTime(seekbar_prosition));
				} else {
					mTextView_play_duration
							.setText(videoTime(seekbar_prosition));
				}
				seekbar.setProgress(seekbar_prosition);
				break;
			}
		}
	};

	private boolean isLocalDevice = true;
	/**
	 * Loop flag for startUpdateSeekbar; dlnaPollRun is the run number that lets only the newest
	 * loop continue.
	 */
	private boolean threadgetdlnaPosition = true;
	private int dlnaPollRun = 0;

	/**
	 * Receives private-protocol replies, whose values arrive as strings in the message data, along
	 * with navigation, slideshow and error messages posted from this screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdateMessageConst.UpdatePlayPosition:// ui:change progress_bar here
				// Each position reply also asks for the duration again.
				MainUiActivity.m_api.getMediaDuration();
				seekbar_prosition = Integer.parseInt(msg.getData().getString(
						"Duration"));
				if (media_type.equals("audio")) {
					mTextView_play_duration.setText((musicTime(seekbar_prosition)));
				} else {
					mTextView_play_duration.setText((videoTime(seekbar_prosition)));
				}

				// The thumb moves only while the position is below a known duration and the user
				// is not dragging; while total_prosition is 0 it stays put.
				if (seekbar_prosition < total_prosition && !userMovedSeekbar) {
					seekbar.setProgress(seekbar_prosition);
				}
				break;
			case UpdateMessageConst.UpdateTotalDuration:// ui:change total duration display here
				total_prosition = Integer.parseInt(msg.getData().getString(
						"Duration"));
				// A zero duration is asked for again; when that request cannot be made it is set
				// to -1 so the status shows and polls know a reply came. -1 is shown as "00:00".
				if (total_prosition == 0) {
					if (MainUiActivity.m_api.getMediaDuration()) {
						break;
					}
					total_prosition = -1;
				}
				if (media_type.equals("audio")) {
					Log.v("dev_a", "VideoControlActivity audio time="
							+ musicTime(total_prosition));
					mTextView_total_duration.setText(musicTime(total_prosition));
				} else {
					mTextView_total_duration.setText(videoTime(total_prosition));
				}
				seekbar.setMax(total_prosition);
				break;
			// pes must already point at the target item; this case only sends it.
			case UpdateMessageConst.UpdateNext:

				MyLog.v("==========>>>>>>>>>> next ");
				if (net_type.equals("dlna")) {
					if (media_type.equals("audio")) {
						// DLNA re-sends the whole item as a new play, with the UPnP class that
						// matches the media type.
						synctosharedev("object.item.audioItem");
					} else if (media_type.equals("video")) {
						synctosharedev("object.item.videoItem");
					} else if (media_type.equals("image")) {
						synctosharedev("object.item.imageItem");
						images_ga.setSelection(pes);
					}
				} else if (net_type.equals("private")) {
					// Reset so GetPlayPosition asks for the new item's duration.
					total_prosition = 0;
					if (media_type.equals("audio")) {
						if (urllist.size() > pes) {
							mTextView_filmname.setText(list_name.get(pes));
						}
						MainUiActivity.m_api.Musicnext(pes);
					} else if (media_type.equals("video")) {
						if (urllist.size() > pes) {
							mTextView_filmname.setText(list_name.get(pes));
						}
						MainUiActivity.m_api.Videonext(pes);
					} else if (media_type.equals("image")) {
						MainUiActivity.m_api.Photonext(pes);
						images_ga.setSelection(pes);
					}
				}
				break;
			// Mirror of UpdateNext, sending the private "before" commands.
			case UpdateMessageConst.UpdateLast:
				if (net_type.equals("dlna")) {
					if (media_type.equals("audio")) {
						synctosharedev("object.item.audioItem");
					} else if (media_type.equals("video")) {
						synctosharedev("object.item.videoItem");
					} else if (media_type.equals("image")) {
						synctosharedev("object.item.imageItem");
						images_ga.setSelection(pes);
					}
				} else if (net_type.equals("private")) {
					total_prosition = 0;
					if (media_type.equals("audio")) {
						if (urllist.size() > pes) {
							mTextView_filmname.setText(list_name.get(pes));
						}
						MainUiActivity.m_api.Musicbefore(pes);
					} else if (media_type.equals("video")) {
						if (urllist.size() > pes) {
							mTextView_filmname.setText(list_name.get(pes));
						}
						MainUiActivity.m_api.Videobefore(pes);
					} else if (media_type.equals("image")) {
						MainUiActivity.m_api.Photobefore(pes);
						images_ga.setSelection(pes);
					}
				}
				break;
			case UpdateMessageConst.GetPlayPosition:
				// isRunning goes false in onDestroy, so polls still queued then no longer chain 10
				// and 7.
				if (isRunning) {
					Message msg5 = new Message();
					msg5.what = UpdateMessageConst.PlayPosition;
					handler.sendMessageDelayed(msg5, 200);
					Log.v("6", "total_prosition= " + total_prosition);
					if (total_prosition == 0) {
						Message msg4 = new Message();
						msg4.what = UpdateMessageConst.TotalDuration;
						handler.sendMessageDelayed(msg4, 200);
					}

				}
				break;
			case UpdateMessageConst.TotalDuration:
				MainUiActivity.m_api.getMediaDuration();
				break;
			case UpdateMessageConst.STATUS_ERROR:
				MainUiActivity.m_api.stop();
				finish();
				break;
			case UpdateMessageConst.GET_STATUS:
				Message msggetst = new Message();
				msggetst.what = UpdateMessageConst.GET_STATUS;
				// Removing before posting keeps just one status poll in the queue.
				handler.removeMessages(9);
				handler.sendMessageDelayed(msggetst, 1000);
				MainUiActivity.m_api.getPlayStatus();
				break;
			case UpdateMessageConst.PlayPosition:
				MainUiActivity.m_api.getCurPlayPosition();
				break;
			case UpdateMessageConst.Updateaudio: {
				String audionum1 = msg.getData().getString("audionum");
				// A missing or empty value is read as 0.
				if (audionum1 == null || "".equals(audionum1)) {
					audionum1 = "0";
				}
				// The newer format is "current>max", for example "30>100" sets the maximum to 100
				// and the thumb to 30; a single number sets the thumb and is sent back as the
				// volume.
				if (MyConstant.isNewVersion) {
					String[] value = audionum1.split(">");
					if (value.length > 1) {
						int recvCurrent = Integer.parseInt(value[0]);
						int recvMax = Integer.parseInt(value[1]);
						maxaudio = recvMax;
						volumeBar.setMax(maxaudio);
						volumeBar.setProgress(recvCurrent);
						Log.v("dev_a", "getVolume Max is:" + recvMax);
						Log.v("dev_a", "getVolume Current is:" + recvCurrent);
					} else {
						try {
							audionum = Integer.parseInt(audionum1);
							volumeBar.setProgress(audionum);
							MainUiActivity.m_api.setVolume(audionum + "");
						} catch (Exception e) {
						}
					}
				} else {
					// The older format is parsed without a catch, so a non-numeric value throws
					// here.
					audionum = Integer.parseInt(audionum1);
					volumeBar.setProgress(audionum);
					MainUiActivity.m_api.setVolume(audionum + "");
				}

			}
				break;
			case UpdateMessageConst.Flashaudio:
				volumeBar.setProgress(audionum);
				break;
			case UpdateMessageConst.closeprogressDialog: {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Each finished image load in slideshow mode schedules the next step 4 seconds
				// later, replacing one already scheduled.
				if (VideoControlActivity.auto) {
					handler.removeMessages(14);
					Message autonext = handler.obtainMessage();
					autonext.what = UpdateMessageConst.autonext;
					handler.sendMessageDelayed(autonext, 4000);
				}
			}
				break;
			case UpdateMessageConst.autonext: {
				// Advances only while more images exist and no user action has cleared auto;
				// UpdateNext sends the new index.
				if (urllist.size() > pes + 1 && VideoControlActivity.auto) {
					pes = pes + 1;
					handler.removeMessages(4);
					Message msg2 = handler.obtainMessage();
					msg2.what = UpdateMessageConst.UpdateNext;
					handler.sendMessage(msg2);
				}
			}
				break;
			case UpdateMessageConst.PLAYER_EXIT: {
				// The exit is accepted only after the player has reported playing, and it marks
				// the player as gone so onDestroy sends no stop.
				if (msg.getData().getString("imp").equals("PLAYER_EXIT")
						&& isplaying) {
					isPLAYER_EXIT = true;
					handler.removeMessages(9);
					handler.removeMessages(5);
					handler.removeMessages(4);
					handler.removeMessages(10);
					handler.removeMessages(6);
					handler.removeMessages(14);
					handler.removeMessages(15);
					finish();
				}
			}
				break;
			case UpdateMessageConst.STATE_STOPPED: {
				// Images always close on stop; audio and video close only when the list has at
				// most one item, so longer lists stay open for the next item.
				if (media_type.equals("image")) {
					handler.removeMessages(9);
					handler.removeMessages(5);
					handler.removeMessages(4);
					handler.removeMessages(10);
					handler.removeMessages(6);
					handler.removeMessages(14);
					handler.removeMessages(15);
					MainUiActivity.m_api.stop();
					finish();
				} else {
					if (urllist.size() <= 1) {
						handler.removeMessages(9);
						handler.removeMessages(5);
						handler.removeMessages(4);
						handler.removeMessages(10);
						handler.removeMessages(6);
						handler.removeMessages(14);
						handler.removeMessages(15);
						MainUiActivity.m_api.stop();
						finish();
					}
				}
			}
				break;
			case UpdateMessageConst.UpdateShowToast: {
				String str_toast = msg.getData().getString("showtoast");
				Toast.makeText(VideoControlActivity.this, str_toast,
						Toast.LENGTH_SHORT).show();
			}
				break;
			case UpdateMessageConst.STATE_PLAYING:
				isplaying = true;
				break;
			// network_err and connect_err act the same: back is blocked and the first error shows
			// a dialog whose OK marks the player gone and closes.
			case UpdateMessageConst.network_err: {
				MyLog.v("Video ControlActivity UpdateMessageConst.network_err");
				cangoback = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(cont);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.netstate);
				builder.setMessage(R.string.network_err);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isPLAYER_EXIT = true;
								finish();
							}
						});
				builder.create();
				if (!isshowexit) {
					isshowexit = !isshowexit;
					builder.show();
				}
			}
				break;
			case UpdateMessageConst.connect_err: {
				MyLog.v("Video ControlActivity UpdateMessageConst.connect_err");
				cangoback = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(cont);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.netstate);
				builder.setMessage(R.string.network_err);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isPLAYER_EXIT = true;
								finish();
							}
						});
				builder.create();
				if (!isshowexit) {
					isshowexit = !isshowexit;
					builder.show();
				}
			}
				break;
			case UpdateMessageConst.UpdateNextFromNet: {
				// The remote side moved to index skipIndex; pes follows it. Private audio and
				// video only update the title, since playback has already switched there.
				pes = Integer.parseInt(msg.getData().getString("skipIndex"));
				Log.v("dev_a", "==========>>>>>>>>>> skip to pes");
				if (net_type.equals("dlna")) {
					if (media_type.equals("image")) {
						synctosharedev("object.item.imageItem");
						images_ga.setSelection(pes);
					}
				} else if (net_type.equals("private")) {
					total_prosition = 0;
					if (media_type.equals("audio")) {
						if (urllist.size() > pes) {
							mTextView_filmname.setText(list_name.get(pes));
						}
					} else if (media_type.equals("video")) {
						if (urllist.size() > pes) {
							mTextView_filmname.setText(list_name.get(pes));
						}
					} else if (media_type.equals("image")) {
						MainUiActivity.m_api.Photonext(pes);
						images_ga.setSelection(pes);
					}
				}
			}
				break;
			case UpdateMessageConst.UpdateCloseRemote:
				MainUiActivity.m_api.closeRemote();
				finish();
				break;
			case UpdateMessageConst.ClosePlayer:
				MainUiActivity.m_api.stop();
				finish();
				Log.v("dev_a", "VideoControlActivity ClosePlayer");
				break;

			}

		}
	};

	private boolean threadgetPosition = true;
	/**
	 * Posts GetPlayPosition once a second until onDestroy clears threadgetPosition; exceptions are
	 * ignored and the loop goes on.
	 */
	private Thread updatethread = new Thread(new Runnable() {

		public void run() {
			while (threadgetPosition) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = UpdateMessageConst.GetPlayPosition;
					handler.sendMessage(msg);
				} catch (Exception e) {

				}
			}
		}
	});

	/**
	 * Exceptions in these cases are caught and logged so a failed load or volume call does not
	 * reach the looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// Case 0 follows each finished image load: refresh the gallery, then let
					// handler close the dialog and schedule auto-advance.
					imageAdapter.notifyDataSetChanged();
					Message m = new Message();
					m.what = UpdateMessageConst.closeprogressDialog;
					handler.sendMessage(m);
					break;
				case 1:

					Log.i("6",
							"msg.getData().getStringArrayList="
									+ msg.getData().getStringArrayList("url")
											.size());
					// Case 1 starts a loader for the URLs from GalleryWhetherStop and keeps it so
					// the next selection can stop it.
					LoadImageThread task = new LoadImageThread(msg.getData()
							.getStringArrayList("url"));
					task.start();
					listtask.add(task);
					break;
				case 2:
					// Case 2 sends the volume: DLNA uses audionum, and the private protocol reads
					// the bar as "current>max".
					if (net_type.equals("dlna")) {
						Log.v("7", "remoteController_progress===" + audionum);
						MainActivity.remoteController.setVolume(uuid, audionum);
					} else if (net_type.equals("private")) {
						int Max = volumeBar.getMax();
						int current = volumeBar.getProgress();
						String s = current + ">" + Max;
						MainUiActivity.m_api.setVolume(s);
						Log.v("dev_a", "VideControlActivity volume:" + s);
					}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While an error dialog is pending, back is refused and nothing is cleared or closed.
			if (!cangoback) {
				return cangoback;
			}
			// Otherwise queued polls are cleared before finish, and newer versions also close the
			// remote session.
			handler.removeMessages(9);
			handler.removeMessages(5);
			handler.removeMessages(4);
			handler.removeMessages(10);
			handler.removeMessages(6);
			handler.removeMessages(14);
			handler.removeMessages(15);
			if (MyConstant.isNewVersion) {
				handler.removeMessages(22);
				MainUiActivity.m_api.closeRemote();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
