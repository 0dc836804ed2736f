/*
 * Plays a list of videos full-screen in landscape. The list is built from the intent's "urilist"
 * and "video_name_list" extras into the static playList, and a popup controller offers previous,
 * play/pause, next, volume and sending to a renderer device. All timed work goes through
 * myHandler: PROGRESS_CHANGED refreshes the seek bar every 100 ms, HIDE_CONTROLER hides the
 * controller after TIME ms, gotonext/gotolast debounce skips, and CLOSE dismisses the loading
 * dialog if no video has prepared within VideoLoadTime. Every load shows the dialog, rearms CLOSE,
 * calls setVideoPath and then records path and name, and onPrepared cancels CLOSE and starts
 * playback. The "PlayEvent" broadcasts, shake gestures and call-state changes drive the same
 * methods, and progress, position and duration are mirrored into MainActivity static fields.
 */
package com.ralsadex.familycloud.local.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.MyService;
import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyDataBase;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.common.MyPowerManager;
import com.ralsadex.familycloud.common.MySharedDeviceAdapter;
import com.ralsadex.familycloud.common.ShakeDetector;
import com.ralsadex.familycloud.control.VideoControlActivity;
import com.ralsadex.familycloud.local.RendererUrl;
import com.ralsadex.familycloud.local.picture.MyHelpGuideActivity;
import com.ralsadex.familycloud.mainUi.MainUiActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Full-screen video player that plays a list of video paths passed in the
 * intent, with a popup controller and the option to send the video to a
 * renderer device.
 */
public class VideoPlayerActivity extends Activity {
	private static final String TAG = "VideoPlayerActivity";
	/**
	 * Static, so it outlives this activity. onCreate appends to it through getVideoFile and
	 * finishvideo clears it, so the list holds only the current launch's videos while this player
	 * is alive.
	 */
	public static LinkedList<MovieInfo> playList = new LinkedList<MovieInfo>();
	/**
	 * Message codes handled by myHandler. back_false has no case there, so choosing it in an alert
	 * does nothing.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	private static final int back_true = 2;
	private static final int back_false = 3;
	private static final int gotonext = 4;
	private static final int gotolast = 5;
	private static final int seekTo_progress = 100;
	private static final int CLOSE = 120;
	/**
	 * Delay in milliseconds before HIDE_CONTROLER hides the controller.
	 */
	private static final int TIME = 6868;
	/**
	 * Index into playList of the video being loaded or played. It is static, so gotoVideo assigns
	 * it through the class name because its parameter has the same name.
	 */
	private static int position = 0;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * One third of screenHeight, set by getScreenSize. It is the height the controller popup gets
	 * from showController.
	 */
	private static int controlHeight = 0;
	private MyPowerManager myPowerManager = null;// 电源管理器
	/**
	 * True when the source is a streamed URI (the intent data or CHOOSE_URL). Only then does the
	 * progress loop draw the buffer level as secondary progress.
	 */
	private boolean isOnline = false;
	private boolean isChangedVideo = false;

	private ProgressDialog Progressshow;
	/**
	 * Last thumb position the user dragged to, in milliseconds, because the seek bar max is the
	 * duration in milliseconds. It is applied only when seekTo_progress runs.
	 */
	private int seekProgress = 0;
	private static String wifiSSID = null;
	private MySharedDeviceAdapter mySharedDeviceAdapter;
	String videopath;
	Vibrator vt;
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;

	private MyPlayerControlBroadcastReciver myPlayerControlBroadcastReciver = null;
	private VideoView vv = null;
	private SeekBar seekBar = null;
	/**
	 * False while the user's finger is on the seek bar, so the 100 ms progress loop does not pull
	 * the thumb back under the finger.
	 */
	private boolean seekBar_canchange = true;
	private TextView durationTextView = null;
	private TextView playedTextView = null;
	private GestureDetector mGestureDetector = null;

	private AudioManager mAudioManager = null;
	private int maxVolume = 0;
	private int currentVolume = 0;

	private ImageButton ib_last = null;
	private ImageButton ib_play = null;
	private ImageButton ib_next = null;
	private ImageButton ib_viose = null;
	private ImageButton ib_sendto = null;
	private LinearLayout la2 = null;
	private LinearLayout la3 = null;
	private LinearLayout la4 = null;
	private LinearLayout la5 = null;
	private LinearLayout la6 = null;

	private View controlView = null;
	private PopupWindow controler = null;
	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;

	/**
	 * Starts true, so the first onPrepared shows the controller.
	 */
	private boolean isControllerShow = true;
	private boolean isPaused = false;
	private boolean isFullScreen = false;
	private boolean isSilent = false;
	private boolean isSoundShow = false;
	private int playedTime;
	String videoname = "";
	private Context ct;

	/**
	 * Direction of the last skip, which the error listener uses: 1 is next, 2 is previous, and
	 * onPrepared resets it to 0. The initial 3 matches no branch, so an error before any prepare
	 * or skip does nothing there.
	 */
	private int skipDirection = 3;
	private ArrayList<String> uri_list = new ArrayList<String>();
	private ArrayList<String> video_name_list = new ArrayList<String>();
	private NetBroadcastReceiver netBroadcastReceive = null;
	private exPhoneCallListener myPhoneCallListener;
	ShakeDetector mShakeDetector;
	ShakeDetector.OnShakeListener listener;

	/**
	 * Milliseconds after which CLOSE dismisses the loading dialog if onPrepared has not cancelled
	 * it.
	 */
	private int VideoLoadTime = 30000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 隐藏左上角的程序头标，以全屏显示播放窗体 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MyDataBase myDataBase = new MyDataBase(this);
		// The help guide opens only once, because the database flag is set right after, and only
		// when the player was opened from the folder-content activity.
		boolean isNotFirst = myDataBase.querySharedTypeFromDatabase(MyConstant.VideoIsNotFirst);
		if (!isNotFirst && MainActivity.activityFlag == MyConstant.g_MyListViewFolderContentActivity) {
			Intent guide_intent = new Intent(this, MyHelpGuideActivity.class);
			startActivity(guide_intent);
			myDataBase.setSharedTypeToDatabase(MyConstant.VideoIsNotFirst);
		}
		setContentView(R.layout.local_video);
		ct = this;
		myPowerManager = new MyPowerManager(this);

		// Cleared while the player exists and set back to true in onDestroy.
		MainActivity.isshowBroadcast = false;

		// The controller popup needs an attached window before showAtLocation can anchor to vv.
		// Waiting for the first idle moment of the main looper defers this until layout is done.
		// Returning false removes the handler, so it runs only once.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if ((controler != null) && (vv.isShown()))
				{
					controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0);
					controler.update(0, 0, screenWidth, controlHeight);
				}
				return false;// 删除此监听
			}
		});
		Intent intent = getIntent();
		uri_list = intent.getStringArrayListExtra("urilist");
		video_name_list = intent.getStringArrayListExtra("video_name_list");
		// The intent's position indexes the list that getVideoFile builds on the next line from
		// the same intent extras.
		position = intent.getIntExtra("position", 0);
		getVideoFile(playList, uri_list, video_name_list);

		controlView = getLayoutInflater().inflate(R.layout.video_controler, null);
		// The popup is created without a size. showController and the idle handler give it
		// screenWidth by controlHeight.
		controler = new PopupWindow(controlView);

		durationTextView = (TextView) controlView.findViewById(R.id.duration);
		playedTextView = (TextView) controlView.findViewById(R.id.has_played);

		mSoundView = new SoundView(this);
		// Called when a volume drag ends. It also raises MainActivity.isSeekVolume and, like the
		// live listener below, holds off the auto-hide while the volume is applied.
		mSoundView.setOnStopVolumeChangeListener(new SoundView.OnVolumeStopChangedListener() {
			@Override
			public void setStopVolume(int index) {
				MyLog.v("VideoPlayerActivity set Volume stop");
				MainActivity.isSeekVolume = true;
				cancelDelayHide();
				updateVolume(index);
				hideControllerDelay();
			}
		});
		mSoundView.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {
			@Override
			public void setYourVolume(int index) {
				MyLog.v("VideoPlayerActivity Volume :" + index);

				cancelDelayHide();
				updateVolume(index);
				hideControllerDelay();
			}
		});

		// Fixed 44 by 163 pixel window for the volume view.
		mSoundWindow = new PopupWindow(mSoundView, 44, 163);

		ib_last = (ImageButton) controlView.findViewById(R.id.last);
		ib_play = (ImageButton) controlView.findViewById(R.id.play);
		ib_next = (ImageButton) controlView.findViewById(R.id.next);
		ib_viose = (ImageButton) controlView.findViewById(R.id.voice);
		ib_sendto = (ImageButton) controlView.findViewById(R.id.sendto);

		// Sending to another device is offered only when this playback is not already a remote
		// one.
		if (!MainActivity.isRemotePlay) {
			ib_sendto.setVisibility(View.VISIBLE);
		} else {
			ib_sendto.setVisibility(View.GONE);
		}

		la2 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton2);
		la3 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton3);
		la4 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton4);
		la5 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton5);
		la6 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton6);
		vv = (VideoView) findViewById(R.id.vv);

		// A failed load continues in the direction the user was skipping, so one broken file does
		// not stop a run of skips. For example, at position 2 of 5 going forward, an error loads
		// position 3, and an error there loads position 4. At the end of the list, an alert asks
		// about leaving instead. With skipDirection 0 (set after a successful prepare), playback
		// just stops.
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (skipDirection == 0) {
					vv.stopPlayback();
					isOnline = false;
				} else if (skipDirection == 1) {
					int pos = position + 1;
					if (pos < playList.size()) {
						Progressshow.show();
						position = pos;
						vv.setVideoPath(playList.get(pos).path, Progressshow, VideoPlayerActivity.this);
						videopath = playList.get(pos).path;
						videoname = playList.get(pos).displayName;
						cancelDelayHide();
						hideControllerDelay();
					} else {
						alert at = new alert(ct, myHandler, getString(R.string.vido_exit),
								getString(R.string.vido_exit_next), back_true, back_false);
						at.show();
					}
				} else if (skipDirection == 2) {
					int pos = position - 1;
					if (pos >= 0) {
						Progressshow.show();
						position = pos;
						vv.setVideoPath(playList.get(pos).path, Progressshow, VideoPlayerActivity.this);
						videopath = playList.get(pos).path;
						videoname = playList.get(pos).displayName;
						cancelDelayHide();
						hideControllerDelay();
					} else {
						alert at = new alert(ct, myHandler, getString(R.string.vido_exit),
								getString(R.string.vido_exit_last), back_true, back_false);
						at.show();
					}
				}
				return false;// 返回　true，则播放过程中出错不会产生提示信息
			}
		});

		// The dialog is shown before any load is started. CLOSE is armed so it is dismissed after
		// VideoLoadTime even if onPrepared never comes.
		Progressshow = new ProgressDialog(this);// 建立一个ProgressDialog
		Progressshow.setMessage(getString(R.string.loading));
		Progressshow.show();

		myHandler.removeMessages(CLOSE);
		Message msg = new Message();
		msg.what = CLOSE;
		myHandler.sendMessageDelayed(msg, VideoLoadTime);

		// Intent data is treated as a streamed source. If playList is not empty, the playList load
		// further down replaces it with setVideoPath.
		Uri uri = (Uri) this.getIntent().getData();
		if (uri != null) {
			vv.stopPlayback();
			vv.setVideoURI(uri);
			isOnline = true;
			ib_play.setImageResource(R.drawable.pause);
		} else {
			ib_play.setImageResource(R.drawable.play);
		}
		vv.setMySizeChangeLinstener(new VideoView.MySizeChangeLinstener() {
			@Override
			public void doMyThings() {
				// Whenever the custom view reports a size change, the picture is refitted to its
				// aspect ratio.
				setVideoScale(SCREEN_DEFAULT);
			}
		});
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Read once here. After that, currentVolume follows only updateVolume.
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		ib_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Removing any pending gotonext before posting a new one collapses taps within 700
				// ms into one skip.
				myHandler.removeMessages(gotonext);
				myHandler.sendEmptyMessageDelayed(gotonext, 700);

			}
		});
		ib_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelDelayHide();
				// Resuming rearms the auto-hide, while pausing leaves the controller visible.
				// isPaused flips after either branch.
				if (isPaused) {
					vv.start();
					ib_play.setImageResource(R.drawable.pause);
					hideControllerDelay();
				} else {
					vv.pause();
					ib_play.setImageResource(R.drawable.play);
				}
				isPaused = !isPaused;
			}
		});
		ib_last.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				myHandler.removeMessages(gotolast);
				myHandler.sendEmptyMessageDelayed(gotolast, 700);

			}
		});
		ib_viose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelDelayHide();
				if (isSoundShow) {
					mSoundWindow.dismiss();
				} else {
					// Pixel offsets that place the volume window relative to the video view. A
					// second tap dismisses it.
					mSoundWindow.showAsDropDown(vv, 410, -220);
				}
				isSoundShow = !isSoundShow;
				hideControllerDelay();
			}
		});
		ib_sendto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelDelayHide();
				// Renderer devices come from the static list in MainUiActivity. With none found,
				// only a toast is shown.
				if (MainUiActivity.rendererDeviceInfoList != null && MainUiActivity.rendererDeviceInfoList.size() != 0) {
					mySharedDeviceAdapter = new MySharedDeviceAdapter(ct, MainUiActivity.rendererDeviceInfoList);
					AlertDialog.Builder builder = new AlertDialog.Builder(ct);
					builder.setTitle(ct.getString(R.string.playersetup));

					builder.setAdapter(mySharedDeviceAdapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ArrayList<String> list_name = new ArrayList<String>();
							list_name.add(videoname);
							// A private device is reached by IP: a socket is opened and the video
							// URL is sent. A DLNA device is addressed by its UPNP id: it is
							// stopped and then asked to play, with 0 meaning success. On success,
							// both paths open VideoControlActivity with the one-item path and name
							// lists and finish this player.
							if (MainUiActivity.rendererDeviceInfoList.get(which).getIsPrivateDevice()) {
								String ip = MainUiActivity.rendererDeviceInfoList.get(which).getDeviceIp();

								MainUiActivity.m_api.NewNetSocket(ip);
								MainUiActivity.m_api.sendvideo(RendererUrl.forPath(videopath));
								ArrayList<String> listurl = new ArrayList<String>();
								listurl.add(videopath.toString());
								Intent intent = new Intent();
								intent.setClass(VideoPlayerActivity.this, VideoControlActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("media_type", "video");
								bundle.putString("net_type", "private");
								bundle.putString("ip", ip);
								bundle.putStringArrayList("list", listurl);
								bundle.putStringArrayList("list_name", list_name);
								intent.putExtras(bundle);
								startActivityForResult(intent, 0);
								finish();
							}
							// ********dlna***************
							else {
								if (null != MainActivity.remoteController) {
									String uuid = MainUiActivity.rendererDeviceInfoList.get(which).getDeviceUPNP();
									MainActivity.remoteController.stop(uuid);
									int n = MainActivity.remoteController.play(uuid, RendererUrl.toURL(videopath),
											"object.item.videoItem");
									if (n == 0) {
										ArrayList<String> listurl = new ArrayList<String>();
										listurl.add(videopath.toString());
										Intent intent = new Intent();
										intent.setClass(VideoPlayerActivity.this, VideoControlActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("media_type", "video");
										bundle.putString("net_type", "dlna");
										bundle.putString("uuid", uuid);
										bundle.putStringArrayList("list", listurl);
										bundle.putStringArrayList("list_name", list_name);
										intent.putExtras(bundle);
										startActivityForResult(intent, 0);
										finish();
									} else {
										new AlertDialog.Builder(ct).setTitle(R.string.sorry)
												.setMessage(R.string.failure_sendto)
												.setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
													}
												}).setCancelable(false).show();
									}
								}
							}
						}
					});
					builder.create().show();
				} else {
					Toast.makeText(VideoPlayerActivity.this, getString(R.string.nofounddevice), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// Each touch listener swaps the background of the button's container on down and up.
		// Returning false leaves the event unconsumed, so the click listener still fires.
		ib_last.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					la2.setBackgroundResource(R.drawable.button_n1);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					la2.setBackgroundResource(R.drawable.button_n);
				}

				return false;
			}
		});
		ib_play.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					la3.setBackgroundResource(R.drawable.button_n1);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					la3.setBackgroundResource(R.drawable.button_n);
				}

				return false;
			}
		});
		ib_next.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					la4.setBackgroundResource(R.drawable.button_n1);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					la4.setBackgroundResource(R.drawable.button_n);
				}

				return false;
			}
		});
		ib_viose.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					la5.setBackgroundResource(R.drawable.button_n1);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					la5.setBackgroundResource(R.drawable.button_n);
				}

				return false;
			}
		});
		ib_sendto.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					la6.setBackgroundResource(R.drawable.button_n1);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					la6.setBackgroundResource(R.drawable.button_n);
				}

				return false;
			}
		});

		seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
		// The bar's max is set to the duration in milliseconds in onPrepared, so progress values
		// are playback positions in milliseconds.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Only user-made changes are kept. The seek itself waits until the finger lifts and
			// seekTo_progress applies seekProgress.
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				if (fromUser) {

					seekProgress = progress;

				}
			}

			public void onStartTrackingTouch(SeekBar seekbar) {
				// Stops the progress loop from moving the thumb and cancels the pending hide while
				// the user drags.
				seekBar_canchange = false;
				myHandler.removeMessages(HIDE_CONTROLER);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks through the handler, which also re-enables thumb updates, then rearms the
				// hide.
				myHandler.sendEmptyMessage(seekTo_progress);
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			}
		});
		/**
		 * 得到屏幕的宽和高， 根据不同的屏幕来更改控制器的大小和格式， 以适应不同的屏幕
		 */
		getScreenSize();

		// Long press toggles pause; pausing shows the controller and keeps it up, while resuming
		// schedules it to hide. Double tap switches between full-screen stretch and aspect fit. A
		// single confirmed tap toggles the controller.
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			public void onLongPress(MotionEvent e) {
				if (isPaused) {
					vv.start();
					ib_play.setImageResource(R.drawable.pause);
					cancelDelayHide();
					hideControllerDelay();
				} else {
					vv.pause();
					ib_play.setImageResource(R.drawable.play);
					cancelDelayHide();
					showController();
				}
				isPaused = !isPaused;
			}

			public boolean onDoubleTap(MotionEvent e) {
				if (isFullScreen) {
					setVideoScale(SCREEN_DEFAULT);
				} else {
					setVideoScale(SCREEN_FULL);
				}
				isFullScreen = !isFullScreen;
				Log.d(TAG, "onDoubleTap");
				if (isControllerShow) {
					showController();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (!isControllerShow) {
					showController();
					hideControllerDelay();
				} else {
					cancelDelayHide();
					hideController();
				}
				return true;
			}
		});

		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {

				// Each prepared video starts stretched to the screen, but isFullScreen is set to
				// false, so the next double tap selects SCREEN_FULL again.
				setVideoScale(SCREEN_FULL);
				isFullScreen = false;
				if (isControllerShow) {
					showController();
				}
				if (Progressshow.isShowing()) {
					Progressshow.dismiss();
				}

				myHandler.removeMessages(CLOSE);

				/* Set the maximum of the SeekBar to the video duration */
				int i = vv.getDuration();
				Log.d("onCompletion", i + "");
				seekBar.setMax(i);

				// Milliseconds become h:m:s. For example, 3725000 ms is 3725 s, so minute = 62,
				// hour = 1, second = 5, and minute % 60 = 2, which gives 01:02:05.
				// MainActivity.mediaDuration gets seconds here, while the progress loop later
				// writes getDuration() in milliseconds.
				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				durationTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				MainActivity.mediaDuration = i;
				vv.start();
				// Reset so that a later playback error stops the player instead of skipping.
				skipDirection = 0;
				ib_play.setImageResource(R.drawable.pause);
				hideControllerDelay();
				// Starts the progress loop, which reposts itself every 100 ms until finishvideo
				// removes it.
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});

		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// When a video ends, the next one in the list loads with the usual dialog and
				// CLOSE timeout. After the last video, the activity finishes and sets
				// MainActivity.isback.
				int n = playList.size();
				isOnline = false;
				if (++position < n) {
					MainActivity.isSkipAction = true;
					MainActivity.position = position;
					Progressshow.show();
					myHandler.removeMessages(CLOSE);
					Message msg = new Message();
					msg.what = CLOSE;
					myHandler.sendMessageDelayed(msg, VideoLoadTime);

					vv.setVideoPath(playList.get(position).path, Progressshow, VideoPlayerActivity.this);
					videopath = playList.get(position).path;
					videoname = playList.get(position).displayName;
				} else {
					vv.stopPlayback();
					finish();
					MainActivity.isback = true;
				}
			}
		});

		// With an empty list, nothing loads here, and getVideoFile has already shown the dialog
		// that finishes the activity.
		if (playList.size() > 0) {
			Progressshow.show();
			myHandler.removeMessages(CLOSE);
			Message msg2 = new Message();
			msg2.what = CLOSE;
			myHandler.sendMessageDelayed(msg2, VideoLoadTime);

			vv.setVideoPath(playList.get(position).path, Progressshow, VideoPlayerActivity.this);
			videopath = playList.get(position).path;
			videoname = playList.get(position).displayName;
			cancelDelayHide();
			hideControllerDelay();
		}
		vt = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		// The shake detector is owned by MyService. The listener is registered in onResume and
		// removed in onStop, so shakes act only while the player is visible.
		mShakeDetector = MyService.mShakeDetector;
		listener = new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake(boolean direction) {

				if (direction) {// east
					// Vibration pattern: off 50 ms, on 300 ms, off 100 ms, on 200 ms. Repeat index
					// -1 plays it once. A shake one way skips forward after 100 ms; the other way
					// vibrates once for 300 ms and skips back.
					long[] pattern = { 50, 300, 100, 200 }; // OFF/ON/OFF/ON
					vt.vibrate(pattern, -1);
					myHandler.removeMessages(gotonext);
					myHandler.sendEmptyMessageDelayed(gotonext, 100);
				} else {// west
					vt.vibrate(300);
					myHandler.removeMessages(gotolast);
					myHandler.sendEmptyMessageDelayed(gotolast, 100);
				}

			}
		};

		// 创建类NetBroadcastReceiver的实例。
		netBroadcastReceive = new NetBroadcastReceiver();

		// 创建一个IntentFilter
		IntentFilter filter = new IntentFilter();
		// 为实例化的IntentFilter增加Action。这里增加了网络连接发生改变的Action。
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		// Registered for the activity's whole life and unregistered in onDestroy.
		registerReceiver(netBroadcastReceive, filter);

		myPhoneCallListener = new exPhoneCallListener();
		TelephonyManager tman = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// Ringing pauses playback; see exPhoneCallListener. The listener is removed in onDestroy.
		tman.listen(myPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/** 上一首视频 */
	void lastvideo() {

		// Set before loading, so an error on the previous video keeps moving backward. At position
		// 0, pos becomes -1 and the exit alert is shown instead.
		skipDirection = 2;

		isOnline = false;

		int pos = position - 1;
		if (pos >= 0) {
			Progressshow.show();

			MainActivity.isSkipAction = true;
			MainActivity.position = pos;

			myHandler.removeMessages(CLOSE);

			Message msg = new Message();
			msg.what = CLOSE;
			myHandler.sendMessageDelayed(msg, VideoLoadTime);

			position = pos;
			vv.setVideoPath(playList.get(pos).path, Progressshow, VideoPlayerActivity.this);
			videopath = playList.get(pos).path;
			videoname = playList.get(pos).displayName;
			cancelDelayHide();
			hideControllerDelay();
		} else {
			alert at = new alert(ct, myHandler, getString(R.string.vido_exit), getString(R.string.vido_exit_last),
					back_true, back_false);
			at.show();
		}
	}

	/** 跳转到指定视频 */
	void gotoVideo(int position) {
		// Indexes outside 0..size-1 are ignored silently. Unlike the skip methods, this changes
		// neither skipDirection nor MainActivity.position.
		int n = playList.size();
		Log.v("devlog", "VideoPlayerActivity Total Num " + n);
		Log.v("devlog", "VideoPlayerActivity Play index " + position);
		if (position >= 0 && position < n) {
			VideoPlayerActivity.position = position;
			Progressshow.show();
			myHandler.removeMessages(CLOSE);
			Message msg = new Message();
			msg.what = CLOSE;
			myHandler.sendMessageDelayed(msg, VideoLoadTime);

			vv.setVideoPath(playList.get(position).path, Progressshow, VideoPlayerActivity.this);
			videopath = playList.get(position).path;
			videoname = playList.get(position).displayName;
			cancelDelayHide();
			hideControllerDelay();
		}

	}

	/** 下一首视频 */
	void nextvideo() {
		// Mirrors lastvideo going forward. For example, with 3 videos at position 2, pos 3 is not
		// below 3, so the exit alert is shown.
		skipDirection = 1;

		int n = playList.size();

		isOnline = false;
		int pos = position + 1;
		if (pos < n) {
			MainActivity.isSkipAction = true;
			MainActivity.position = pos;
			Log.v("devlog", "music or video IpMessageConst.PLAY_INDEX>>" + MainActivity.position);
			Progressshow.show();
			myHandler.removeMessages(CLOSE);

			Message msg = new Message();
			msg.what = CLOSE;
			myHandler.sendMessageDelayed(msg, VideoLoadTime);

			position = pos;

			vv.setVideoPath(playList.get(pos).path, Progressshow, VideoPlayerActivity.this);
			videopath = playList.get(pos).path;
			videoname = playList.get(pos).displayName;
			cancelDelayHide();
			hideControllerDelay();
		} else {
			alert at = new alert(ct, myHandler, getString(R.string.vido_exit), getString(R.string.vido_exit_next),
					back_true, back_false);
			at.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result carries either a playList index in CHOOSE or, when CHOOSE is -1, a stream URL
		// in CHOOSE_URL. A URL switches the player into streaming mode. Without either, playback
		// just stays stopped.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			vv.stopPlayback();
			int result = data.getIntExtra("CHOOSE", -1);
			Log.d("RESULT", result + "");

			if (result != -1) {
				isOnline = false;
				isChangedVideo = true;
				vv.setVideoPath(playList.get(result).path, Progressshow, VideoPlayerActivity.this);
				videopath = playList.get(result).path;
				videoname = playList.get(result).displayName;
				position = result;
			} else {

				String url = data.getStringExtra("CHOOSE_URL");
				if (url != null) {
					vv.setVideoPath(url, Progressshow, VideoPlayerActivity.this);
					isOnline = true;
					isChangedVideo = true;
				}

			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 获取GestureDetector，获取手机屏幕手势改变 改变视频的播放状态
	 * 
	 * @param event
	 * @return
	 */

	public boolean onTouchEvent(final MotionEvent event) {
		// Taps on the video area go first to the gesture detector. The default handling runs only
		// for events it does not consume.
		boolean result = mGestureDetector.onTouchEvent(event);
		/*
		 * If you want to preserve the default behaviour
		 */
		if (!result) {
			event.getAction();

			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Screen size changes on rotation. Hiding and reshowing the controller resizes it to the
		// new screenWidth and controlHeight.
		getScreenSize();
		if (isControllerShow) {
			cancelDelayHide();
			hideController();
			showController();
			hideControllerDelay();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		// The control receiver is registered only when isNewVersion is set. The try block absorbs
		// the error from unregistering one that was never registered.
		if (MyConstant.isNewVersion) {
			try {
				unregisterReceiver(myPlayerControlBroadcastReciver);
			} catch (Exception e) {
			}
		}
		// Saved so onResume can seek back to the same point. The wake lock taken in onResume is
		// released here.
		playedTime = vv.getCurrentPosition();
		vv.pause();
		ib_play.setImageResource(R.drawable.play);
		myPowerManager.releaseWakeLock();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Remote-control position and duration in MainActivity are reset before each registration
		// of the "PlayEvent" receiver.
		if (MyConstant.isNewVersion) {
			MainActivity.mediaDuration = 0;
			MainActivity.seekTime = 0;

			myPlayerControlBroadcastReciver = new MyPlayerControlBroadcastReciver();
			MyLog.v("VideoPlayerActivity registerReceiver(myPlayerControlBroadcastReciver, intentFilter)");
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("PlayEvent");
			registerReceiver(myPlayerControlBroadcastReciver, intentFilter);
		}
		// Only a pause made by the user, a gesture or a ringing call sets isPaused. In that case,
		// resuming seeks to playedTime and restarts playback.
		if (isPaused) {
			vv.seekTo(playedTime);
			vv.start();
			ib_play.setImageResource(R.drawable.pause);
			isPaused = !isPaused;
		}
		if (vv.isPlaying()) {
			ib_play.setImageResource(R.drawable.pause);
			hideControllerDelay();
		}
		// The player always forces landscape when it returns to the foreground.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mShakeDetector.registerOnShakeListener(listener);
		myPowerManager.acquireWakeLock();
		super.onResume();

	}

	@Override
	protected void onStop() {
		mShakeDetector.unregisterOnShakeListener(listener);
		// Stops any shake vibration that is still running when the activity leaves the screen.
		vt.cancel();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The pending load timeout is dropped first so CLOSE cannot fire after the dialog is gone.
		// finishvideo then tears down popups, loops and the shared list.
		myHandler.removeMessages(CLOSE);

		MainActivity.isshowBroadcast = true;
		if (netBroadcastReceive != null) {
			unregisterReceiver(netBroadcastReceive);
		}
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(myPhoneCallListener, PhoneStateListener.LISTEN_NONE);
		finishvideo();
		super.onDestroy();
	}

	private Handler hdle = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0xc8:
				break;
			default:
				super.handleMessage(msg);
				break;
			}

		}
	};

	private void finishvideo() {
		// Popups and the progress dialog are dismissed before the activity window goes away.
		if (controler.isShowing()) {
			controler.dismiss();
		}
		if (mSoundWindow.isShowing()) {
			mSoundWindow.dismiss();
		}
		if (Progressshow.isShowing()) {
			Progressshow.dismiss();
		}
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);

		// Stopping playback runs on a separate thread, and any exception there is dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (vv.isPlaying()) {
						vv.stopPlayback();
						vv.destroyDrawingCache();
					}
				} catch (Exception e) {
				}
			}
		}).start();
		// Clearing the static list here keeps the next launch from adding its videos after this
		// launch's videos.
		playList.clear();

	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {// progress进程会更新seekBar

			switch (msg.what) {
			case PROGRESS_CHANGED:
				// Positions are in milliseconds. The buffer is drawn as a share of max: with max
				// 600000 and 40% buffered, the secondary progress is 600000 * 40 / 100 = 240000.
				int i = vv.getCurrentPosition();
				MainActivity.seekTime = i;
				MainActivity.mediaDuration = vv.getDuration();
				if (seekBar_canchange) {
					seekBar.setProgress(i);
				}
				if (isOnline) {
					int j = vv.getBufferPercentage();
					seekBar.setSecondaryProgress(seekBar.getMax() * j / 100);
				} else {
					seekBar.setSecondaryProgress(0);
				}

				i /= 1000;
				int minute = i / 60;

				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				playedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));

				// Reposts itself, which keeps the loop running until finishvideo removes
				// PROGRESS_CHANGED.
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
				break;
			case HIDE_CONTROLER:
				hideController();
				break;
			case back_true:
				finish();
				break;
			case gotonext:
				nextvideo();
				break;
			case gotolast:
				lastvideo();
				break;
			case seekTo_progress:
				vv.seekTo(seekProgress);
				// Thumb updates resume only after the seek has been issued.
				seekBar_canchange = true;
				break;
			case CLOSE:
				// Only hides the dialog and logs. The load that timed out is not stopped.
				if (Progressshow.isShowing()) {
					Progressshow.dismiss();
				}
				MyLog.v(TAG + " " + getString(R.string.outtimeclose));
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 获取屏幕的宽高
	 */
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		// For example, a 720-pixel-high screen gives a 240-pixel controller.
		controlHeight = screenHeight / 3;
	}

	/**
	 * 隐藏控制器
	 */
	private void hideController() {
		// The popup is shrunk to zero size instead of dismissed, so showController can bring it
		// back with a plain update. Hiding the controller also closes the volume window.
		if (controler.isShowing()) {
			controler.update(0, 0, 0, 0);
			isControllerShow = false;
		}
		if (mSoundWindow.isShowing()) {
			mSoundWindow.dismiss();
			isSoundShow = false;
		}
	}

	/**
	 * 延迟隐藏控制器
	 */
	private void hideControllerDelay() {
		// Does not cancel earlier hides, which is why most callers call cancelDelayHide first.
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * 显示控制器
	 */
	private void showController() {
		controler.update(0, 0, screenWidth, controlHeight);
		isControllerShow = true;
	}

	/**
	 * 取消隐藏控制器
	 */
	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	/**
	 * 设置视频全屏显示或按原比例显示
	 * 
	 * @param flag
	 */
	private void setVideoScale(int flag) {
		// SCREEN_FULL stretches the video to the whole screen. SCREEN_DEFAULT keeps the aspect
		// ratio in the screen minus 25 pixels of height by comparing cross products. For example,
		// on a 1280x720 screen (area 1280x695), a 1920x800 video gives 1920*695 > 1280*800, so the
		// height becomes 1280*800/1920 = 533. A 640x360 video gives 640*695 < 1280*360, so the
		// width becomes 695*640/360 = 1235. A zero video size keeps the full area.
		vv.getLayoutParams();

		switch (flag) {
		case SCREEN_FULL:
			vv.setVideoScale(screenWidth, screenHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;

		case SCREEN_DEFAULT:
			int videoWidth = vv.getVideoWidth();
			int videoHeight = vv.getVideoHeight();
			int mWidth = screenWidth;
			int mHeight = screenHeight - 25;

			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			vv.setVideoScale(mWidth, mHeight);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}
	}

	/**
	 * 统一拿到maxVolume和currntVolume,然后 使用下面的公式进行换算 output =
	 * currentVolume*119/maxVolume + 85
	 */
	private int findAlphaFromSound() {
		// Maps the volume linearly onto 85..204. With maxVolume 15, a current volume of 0 gives 85
		// and 15 gives 204. The fallback of 204 equals the full-volume value.
		if (mAudioManager != null) {
			return 85 + (119 * currentVolume / maxVolume);
		} else {
			return 204;
		}
	}

	private void updateVolume(int index) {
		// 如果获取的系统AudioManager为空,则直接返回
		if (mAudioManager == null) {
			return;
		}
		// While isSilent is set, the stream is forced to 0, but currentVolume and the volume view
		// still take the requested index.
		if (isSilent) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		} else {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		}
		currentVolume = index;

		// 更新音量视图
		if (mSoundView != null) {
			MyLog.v("mSoundView invalidate");
			mSoundView.setVolumeIndex(index);
			mSoundView.invalidate();
			mSoundView.postInvalidate();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also sets MainActivity.isback before finishing, as the end of the list does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyLog.v("VideoPalyerActivity onKeyDown");
			MainActivity.isback = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyPlayerControlBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// cmdType selects the action and cmdValue carries its argument as text. 23 and 24 both
			// toggle pause like the play button, 27 seeks to a millisecond position, 15 finishes,
			// and 1 jumps to a list index through gotoVideo. Unparseable values are ignored.
			if (intent.getAction().equals("PlayEvent")) {
				int cmdType = intent.getIntExtra("cmdType", -1);
				String cmdValue = intent.getStringExtra("cmdValue");
				MyLog.v("get CmdEvent");
				switch (cmdType) {
				case 23:
					cancelDelayHide();
					if (isPaused) {
						vv.start();
						ib_play.setImageResource(R.drawable.pause);
						hideControllerDelay();
					} else {
						vv.pause();
						ib_play.setImageResource(R.drawable.play);
					}
					isPaused = !isPaused;
					break;
				case 24:
					cancelDelayHide();
					if (isPaused) {
						vv.start();
						ib_play.setImageResource(R.drawable.pause);
						hideControllerDelay();
					} else {
						vv.pause();
						ib_play.setImageResource(R.drawable.play);
					}
					isPaused = !isPaused;
					break;
				case 27:
					try {
						int seekTimes = Integer.parseInt(cmdValue);
						vv.seekTo(seekTimes);
					} catch (NumberFormatException e) {
					}
					break;
				case 25:
					try {
						// The value has the form "current>max". For example, "7>15" sets the
						// volume to 7. The max part is only logged.
						String[] valume = cmdValue.split(">");
						int current = Integer.parseInt(valume[0]);
						int maxValume = Integer.parseInt(valume[1]);
						updateVolume(current);
						cancelDelayHide();
						hideControllerDelay();

						MyLog.v("videoPlayerActivity CurrentVolume:" + current);
						MyLog.v("videoPlayerActivity MaxVolume:" + maxValume);
					} catch (Exception e) {
					}
					break;
				case 15:
					finish();
					break;
				case 1:
					try {
						gotoVideo(Integer.parseInt(cmdValue));
					} catch (NumberFormatException e) {
					}
					break;
				}
			}
		}
	}

	public class NetBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {

			// On a Wi-Fi connection, the first event only records the network name in
			// MainActivity. A later event with a different name shows a toast and a dialog whose
			// OK opens MainActivity. When Wi-Fi is not connected, a toast appears, and outside the
			// main UI a dialog offers Wi-Fi settings or ends the process.
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifiNetInfo.isConnected()) {
				if (null == MainActivity.wifiBeforeName) {
					WifiManager wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
					WifiInfo info = wifiInfo.getConnectionInfo();

					MainActivity.wifiBeforeName = info.getSSID();
					MyLog.v("111111111111111111111111111");

				} else {
					WifiManager wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
					WifiInfo info = wifiInfo.getConnectionInfo();

					String wifiCurName = info.getSSID();

					if (!wifiCurName.equals(MainActivity.wifiBeforeName)) {
						Toast.makeText(context, context.getString(R.string.wifichange), Toast.LENGTH_SHORT).show();
						MainActivity.wifiBeforeName = wifiCurName;
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setCancelable(false);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.netstate);
						builder.setMessage(R.string.networkchange);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent mIntent = new Intent();
								mIntent.setClass(context, MainActivity.class);
								context.startActivity(mIntent);
							}
						});

						builder.create();
						builder.show();

						MyLog.v("22222222222222222222222222222222");
					}
				}

			} else {
				Toast.makeText(context, context.getString(R.string.netdisconnect), Toast.LENGTH_SHORT).show();
				if (MainActivity.activityFlag != MyConstant.g_MainUiActivity) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.netstate);
					builder.setMessage(R.string.setnetwork);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.setup, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog1, int which) {
							startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
						}
					});
					builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog2, int which) {
							System.exit(0);
						}
					});
					builder.create();
					builder.show();
				}
			}
		}
	}

	public class exPhoneCallListener extends PhoneStateListener {
		/**
		 * A ringing call pauses playback if it is running. Returning to idle does not resume it,
		 * but onResume resumes playback because isPaused is set.
		 */
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (!isPaused) {
					vv.pause();
					ib_play.setImageResource(R.drawable.play);
					isPaused = !isPaused;
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	}

	/**
	 * One playlist entry, the display name and path taken from the intent lists at the same index.
	 */
	public class MovieInfo {
		String displayName;
		String path;
	}

	private void getVideoFile(LinkedList<MovieInfo> list, List<String> urllist, List<String> video_name_list)// 根据路径列表和名称列表生成播放列表
	{
		// Pairs each path with the name at the same index, using an empty name when the name list
		// is shorter. ishave stays false only when the path list is empty, and then a dialog
		// finishes the activity when the user confirms.
		boolean ishave = false;
		for (int j = 0; j < urllist.size(); j++) {
			String vpath1 = urllist.get(j);// 得到文件路径
			String vname1 = "";
			if (video_name_list.size() > j) {
				vname1 = video_name_list.get(j);
			}

			MovieInfo mi = new MovieInfo();
			mi.displayName = vname1;
			mi.path = vpath1;
			list.add(mi);
			ishave = true;
		}

		if (!ishave) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.warning))
					.setMessage(getString(R.string.wrong_FileNotSupport))
					.setPositiveButton(getString(R.string.known), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
		}
	}

}
