package com.ralsadex.familycloud.local.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ralsadex.familycloud.local.video.SoundView;
import com.ralsadex.familycloud.local.video.alert;
import com.ralsadex.familycloud.mainUi.MainUiActivity;
import com.ralsadex.familycloud.privateProtocol.LoadImageState;
import com.ralsadex.familycloud.privateProtocol.MyImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class musicplayer extends Activity {

    private static final int Strartbar = 0;
    private static final int SHOWPLAY = 1;
    private static final int CLOSE = 2;
    private static final int SHOWLOAD = 3;
    private static final int goplayMusic = 4;
    private static final int goplay = 5;
    /**
     * These codes reuse values from the playHandler set above (1, 2, 3, 4 and 5 appear in both).
     * This is harmless because each Handler only receives its own messages, and removeMessages
     * only clears messages aimed at that handler.
     */
    private static final int HIDE_CONTROLER = 1;
    private static final int gotolast = 5;
    private static final int gotonext = 4;
    private static final int back_true = 2;
    private static final int back_false = 3;
    private static final int TIME = 6868;
    private static String wifiSSID = null;
    AlertDialog.Builder builder;
    private Context mContext;
    private LrcRead mLrcRead;
    private TextView albumText;
    private TextView singerText;
    private TextView time01;
    private TextView time02;
    private TextView playtypename;
    private SeekBar seekbar = null;
    private SeekBar soundBar = null;
    private ImageView albumImage;
    private LinearLayout guochi2;
    private LinearLayout mianlayout001;
    private LinearLayout linearLayout1_green;
    private milist mt;
    private Serialmilist sml;
    private ProgressDialog Progressshow;
    private Context ct;
    private String musicalbume, musicsinger, musicname, musicpath, ThumbnailsPath;
    private MediaPlayer myMediaPlayer;
    private MyPowerManager myPowerManager = null;
    private List<String> myMusicList = new ArrayList<String>();
    private MySharedDeviceAdapter mySharedDeviceAdapter;
    private LyricView lyricView;
    private LinearLayout la2 = null, la3 = null, la4 = null;
    private TextView musictitle = null;
    private ImageView menuButtonId;
    /**
     * Index into both myMusicList and sml's list, which are built in the same order.
     */
    private int currentListItem = 0;
    Vibrator vt;
    ShakeDetector.OnShakeListener listener;
    ShakeDetector mShakeDetector;
    /**
     * Last seek bar position picked by the user, in ms.
     */
    private int progre = 0;
    int newsound = 0;
    private Handler handler = new Handler();
    private AudioManager mAudioManager = null;
    /**
     * True while the pause icon is shown.
     */
    private boolean isplay = true;
    /**
     * Set once a track has prepared; cleared when a track completes.
     */
    private boolean isprepare = false;
    private List<LyricContent> LyricList = new ArrayList<LyricContent>();
    private int index = 0;
    private int CurrentTime = 0, CountTime = 0;
    private boolean ishavelrc = false;
    private boolean isSoundShow = false;
    private SoundView mSoundView = null;
    private PopupWindow mSoundWindow = null;
    private int currentVolume = 0, maxVolume = 0;
    private int play_modeul = 1;
    private int position = 0;
    private Bitmap bmap = null;
    /**
     * Polls the player every 100 ms and copies position and duration into MainActivity and the
     * seek bar. The re-post is inside the try, so any exception, for example once the player is
     * released, ends the polling.
     */
    Runnable progressUpdater = new Runnable() {
        public void run() {
            try {
                int mMax, mStart;
                mStart = myMediaPlayer.getCurrentPosition();
                MainActivity.seekTime = mStart;
                mMax = myMediaPlayer.getDuration();
                MainActivity.mediaDuration = mMax;
                time02.setText(ShowTime(mMax));
                time01.setText(ShowTime(mStart));
                seekbar.setMax(mMax);
                // isuser is false while the thumb is being dragged, so the poll does not pull it
                // back under the user's finger.
                if (isuser) {
                    seekbar.setProgress(mStart);
                }
                handler.postDelayed(progressUpdater, 100);
            } catch (Exception e) {

            }
        }
    };
    Handler mHandler = new Handler();
    private boolean isuser = true;
    Runnable mRunnable = new Runnable() {
        public void run() {
            // Redraws the lyric view every 100 ms while posted; as in progressUpdater, an exception (the
            // player released) ends it.
            try {
                lyricView.SetIndex(lyricIndex());
                lyricView.invalidate();
                mHandler.postDelayed(mRunnable, 100);
            } catch (Exception e) {
            }
        }
    };
    private NetBroadcastReceiver netBroadcastReceive = null;
    private exPhoneCallListener myPhoneCallListener;
    private Handler hdle = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Only code 200 is consumed, and it does nothing; all other codes go to the default
            // handling.
            if (msg.what != 200) {
                super.handleMessage(msg);
                return;
            }
        }
    };
    /**
     * Handles the exit confirmation, delayed skips and the delayed hiding of the volume panel.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE:
                    try {
                        myMediaPlayer.stop();
                        myMediaPlayer.release();
                        isplay = false; // onPause must not touch the released player
                        if (bmap != null && !bmap.isRecycled()) {
                            bmap.recycle();
                        }
                        linearLayout1_green.setVisibility(View.GONE);
                        finish();
                    } catch (Exception e) {

                    }
                    break;
                case back_false:

                    break;
                case gotonext:
                    nextMusic();
                    break;
                case gotolast:
                    lastMusic();
                    break;
                case HIDE_CONTROLER:
                    linearLayout1_green.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private boolean isLandscape = true;
    private boolean isstop = false;
    /**
     * This handler is created while the activity is constructed on the main thread, so it is bound
     * to the main looper. The worker thread in onCreate posts here so that dialog and button
     * updates run on the UI thread.
     */
    private Handler playHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Strartbar:
                    try {
                        viewHolder.start.setImageResource(R.drawable.pause);
                        StrartbarUpdate();
                    } catch (Exception e) {

                    }
                    break;
                case SHOWPLAY:
                    try {
                        // isstop is set in onDestroy, so a late message does not touch the dialog
                        // or buttons of a finishing activity.
                        if (!isstop) {
                            if (Progressshow.isShowing())
                                Progressshow.dismiss();
                            if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
                                viewHolder.start.setImageResource(R.drawable.pause);
                            } else {
                                viewHolder.start.setImageResource(R.drawable.play);
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
                case CLOSE:
                    try {
                        if (Progressshow.isShowing())
                            Progressshow.dismiss();
                        // stop() is only valid once prepared, which isprepare tracks.
                        if (isprepare)
                            myMediaPlayer.stop();
                        MyLog.v("musicplayer "
                                + getString(R.string.outtimeclose));
                    } catch (Exception e) {

                    }
                    break;
                case SHOWLOAD:
                    try {
                        if (!Progressshow.isShowing()) {
                            Progressshow.setMessage(getString(R.string.loading));
                            Progressshow.show();
                        }
                    } catch (Exception e) {

                    }
                    break;
                case goplayMusic:
                    try {
                        if (!isstop) {
                            playMusic(musicpath);
                            Message msg2 = new Message();
                            msg2.what = SHOWPLAY;
                            playHandler.sendMessage(msg2);
                        }
                    } catch (Exception e) {

                    }
                    break;
                case goplay:
                    try {
                        myMediaPlayer.start();
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };
    private MyImageLoader myImageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.music);
        myPowerManager = new MyPowerManager(this);
        MyDataBase myDataBase = new MyDataBase(this);
        boolean isNotFirst = myDataBase.querySharedTypeFromDatabase(MyConstant.MusicIsNotFirst);
        // The guide is shown and the flag saved only when MainActivity.activityFlag is 10. A
        // launch from elsewhere leaves the guide pending.
        if (false == isNotFirst) {
            if (MyConstant.g_MyListViewFolderContentActivity == MainActivity.activityFlag) {
                Intent guide_intent = new Intent(musicplayer.this,
                        MyHelpGuideActivity.class);
                startActivity(guide_intent);
                myDataBase.setSharedTypeToDatabase(MyConstant.MusicIsNotFirst);
            }
        }
        Progressshow = new ProgressDialog(musicplayer.this);
        Progressshow.setMessage(getString(R.string.loading));
        Progressshow.show();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getOrientation();
        MainActivity.isshowBroadcast = false;
        mContext = musicplayer.this;
        builder = new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.sorry);
        builder.setMessage(R.string.outtimeclose);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.create();
        Intent intent = this.getIntent();
        // Requires an "allserial" extra holding a Serialmilist and a "position" inside it. A
        // missing bundle or an out-of-range position throws here.
        sml = (Serialmilist) intent.getExtras().getSerializable("allserial");
        position = intent.getIntExtra("position", 0);
        mt = sml.getMilist().get(position);
        musicname = mt.getMusicname();
        musicpath = mt.getMusicpath();
        musicalbume = mt.getAlbume();
        musicsinger = mt.getSonger();
        ThumbnailsPath = mt.getThumbnailsPath();
        checkmusictype(mt.getMusictype());
        // An empty lyric path means the track has no lyrics.
        if ("".equals(mt.getMusiclrc())) {
            ishavelrc = false;
        } else {
            ishavelrc = true;
        }

        menuButtonId = (ImageView) findViewById(R.id.menuButtonId);
        menuButtonId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // back_true equals CLOSE, the code myHandler handles.
                alert at = new alert(ct,
                        myHandler,
                        getString(R.string.muicplay_exit_title),
                        getString(R.string.muicplay_exit_content), back_true,
                        back_false);
                at.show();
            }
        });
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        soundBar = (SeekBar) findViewById(R.id.seekbar_green);
        soundBar.setMax(maxVolume);
        soundBar.setProgress(currentVolume);
        mLrcRead = new LrcRead();
        mSoundView = new SoundView(musicplayer.this);
        mSoundView.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {
            @Override
            public void setYourVolume(int index) {
                cancelDelayHide();
                updateVolume(index);
                hideControllerDelay();
            }
        });
        // The popup has a fixed size of 44 by 163 pixels.
        mSoundWindow = new PopupWindow(mSoundView, 44, 163);
        myMediaPlayer = new MediaPlayer();
        // At the end of the list nextMusic only shows a toast, so playback stops after the last
        // track.
        myMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isprepare = false;
                nextMusic();
            }
        });
        // musicList must run before currentListItem is read. init needs mt and myMediaPlayer, and
        // both are set above.
        musicList();
        init();
        musicpath = myMusicList.get(currentListItem);
        if (sml.getMilist().size() > currentListItem) {
            musicalbume = sml.getMilist().get(currentListItem).getAlbume();
            musicsinger = sml.getMilist().get(currentListItem).getSonger();
            ThumbnailsPath = sml.getMilist().get(currentListItem).getThumbnailsPath();
            setmusicimage(ThumbnailsPath);
        } else {
            musicalbume = "";
            musicsinger = "";
            ThumbnailsPath = "";
        }

        musictitle.setText(String.valueOf(sml.getMilist().get(currentListItem).getMusicname()));
        lrcinit();
        mHandler.post(mRunnable);
        // MediaPlayer.prepare() blocks until the source is ready, so the first track is prepared
        // off the UI thread. Skips go through play_next, which does the same; playMusic is
        // synchronized, so only one thread at a time resets, prepares and starts the player.
        playMusicOffUiThread();

        musictitle.setText(String.valueOf(sml.getMilist().get(currentListItem).getMusicname()));

        vt = (Vibrator) getApplication().getSystemService(
                Context.VIBRATOR_SERVICE);
        mShakeDetector = MyService.mShakeDetector;

        // A left shake plays the next track with a pattern: wait 50 ms, vibrate 300, pause 100,
        // vibrate 200, with no repeat (-1). The other side vibrates 300 ms and goes back one
        // track.
        listener = new ShakeDetector.OnShakeListener() {
            public void onShake(boolean left) {
                if (left) {
                    long[] pattern = {50, 300, 100, 200};
                    vt.vibrate(pattern, -1);
                    nextMusic();
                } else {
                    vt.vibrate(300);
                    lastMusic();
                }
            }
        };
        myPhoneCallListener = new exPhoneCallListener();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        netBroadcastReceive = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once. With Wi-Fi down, the disconnect dialog can appear as soon as the player opens.
        registerReceiver(netBroadcastReceive, filter);
        // The warning does not stop anything. playMusic checks the suffix again and skips playback
        // for unsupported files.
        if (!(checkEndsWithInStringArray(musicpath,
                getResources().getStringArray(R.array.fileEndingAudio)))) {
            Log.e("lyr", "===============================>source format Error!");
            Dialog warningDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.warning))
                    .setMessage(
                            getString(R.string.wrong_FileNotSupport))
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
            warningDialog.show();
        }
    }

    private void init() {
        ct = this;
        if (myImageLoader == null) myImageLoader = new MyImageLoader(ct);
        la2 = (LinearLayout) findViewById(R.id.Layoutbutton2);
        la3 = (LinearLayout) findViewById(R.id.Layoutbutton3);
        la4 = (LinearLayout) findViewById(R.id.Layoutbutton4);
        musictitle = (TextView) findViewById(R.id.musicname);
        linearLayout1_green = (LinearLayout) findViewById(R.id.linearLayout1_green);
        albumText = (TextView) findViewById(R.id.titile);
        singerText = (TextView) findViewById(R.id.songer);
        time01 = (TextView) findViewById(R.id.time01);
        time02 = (TextView) findViewById(R.id.time02);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        soundBar = (SeekBar) findViewById(R.id.seekbar_green);
        soundBar.setMax(maxVolume);
        soundBar.setProgress(currentVolume);
        albumImage = (ImageView) findViewById(R.id.sendtotvImageView);
        lyricView = (LyricView) findViewById(R.id.LyricShow);
        lyricView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guochi2 = (LinearLayout) findViewById(R.id.guochi2);
                mianlayout001 = (LinearLayout) findViewById(R.id.mianlayout001);
                mianlayout001.setVisibility(View.VISIBLE);
                guochi2.setVisibility(View.GONE);
            }
        });

        albumText.setText(mt.getAlbume());
        try {
            // A null singer throws, and the catch clears the field.
            if (mt.getSonger().toString().indexOf("unknown") > 0) {
                singerText.setText("");
            } else {
                singerText.setText(mt.getSonger());
            }
        } catch (Exception e) {
            singerText.setText("");
        }
        time01.setText("0");
        findView();
        if (myMediaPlayer.isPlaying()) {
            viewHolder.start.setImageResource(R.drawable.pause);
        } else {
            viewHolder.start.setImageResource(R.drawable.play);
        }
        listener();
        //---------------音量---------------------------------
        soundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                cancelDelayHide();
                updateVolume(newsound);
                hideControllerDelay();
                MainActivity.isSeekVolume = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only user drags update newsound, and the value is applied when the touch ends.
            @Override
            public void onProgressChanged(SeekBar seek, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    newsound = progress;
                    Log.v("liyurong", "newsound:" + progress);
                }
            }
        });
        //----------------------------------------------------

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The seek is applied only on release, to the last position the user dragged to.
            // Progress changes made by the poll are ignored.
            public void onStopTrackingTouch(SeekBar seekBar) {
                myMediaPlayer.seekTo(progre);
                isuser = true;
                MyLog.v("seekBar to " + progre);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                isuser = false;
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    progre = progress;
                }
            }
        });
    }

    /**
     * Builds the path list in the same order as sml's list, so currentListItem indexes both. When
     * several entries share musicname, the last one wins; with no match the index stays 0.
     */
    void musicList() {

        if (sml.getMilist().size() > 0) {
            for (milist file : sml.getMilist()) {
                myMusicList.add(file.getMusicpath());
                if (musicname.equals(file.getMusicname())) {
                    currentListItem = myMusicList.size() - 1;
                }
            }
        }
    }

    void findView() {
        viewHolder.start = (ImageButton) findViewById(R.id.start);
        viewHolder.next = (ImageButton) findViewById(R.id.next);
        viewHolder.last = (ImageButton) findViewById(R.id.last);
        viewHolder.vio = (ImageButton) findViewById(R.id.vio);
        viewHolder.tv = (ImageButton) findViewById(R.id.tv);
        // The send-to-TV button is hidden while MainActivity.isRemotePlay is set.
        if (!MainActivity.isRemotePlay) {
            viewHolder.tv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv.setVisibility(View.GONE);
        }
    }

    void listener() {

        viewHolder.tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // At least one renderer must be in MainUiActivity.rendererDeviceInfoList.
                if (MainUiActivity.rendererDeviceInfoList == null || MainUiActivity.rendererDeviceInfoList.size() == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.nofounddevice), Toast.LENGTH_SHORT).show();
                    return;
                }
                mySharedDeviceAdapter = new MySharedDeviceAdapter(mContext, MainUiActivity.rendererDeviceInfoList);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.playersetup));
                builder.setAdapter(mySharedDeviceAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int deviceIndex) {
                        // A private-protocol device gets a socket to its IP and the track. Control
                        // then passes to VideoControlActivity and this screen finishes.
                        if (MainUiActivity.rendererDeviceInfoList.get(deviceIndex).getIsPrivateDevice()) {//私有协议推屏
                            String ip = MainUiActivity.rendererDeviceInfoList.get(deviceIndex).getDeviceIp();
                            MainUiActivity.m_api.NewNetSocket(ip);
                            MainUiActivity.m_api.sendaudio(RendererUrl.forPath(musicpath), musicalbume, musicsinger, musicname);//音乐

                            ArrayList<String> listurl = new ArrayList<String>();
                            ArrayList<String> list_name = new ArrayList<String>();
                            list_name.add(String.valueOf(sml.getMilist().get(currentListItem).getMusicname()));
                            listurl.add(musicpath.toString());

                            Intent intent = new Intent();
                            intent.setClass(musicplayer.this, VideoControlActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("media_type", "audio");//音乐or视频
                            bundle.putString("net_type", "private");//dlna or 私有协议
                            bundle.putString("ip", ip);//私有协议下的ip地址
                            bundle.putStringArrayList("list", listurl);
                            bundle.putStringArrayList("list_name", list_name);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                            finish();
                        } else {//dlna推屏
                            // For DLNA, the chosen UUID is stopped and then played. A non-zero
                            // result shows the failure dialog and keeps this screen open. Nothing
                            // happens when remoteController is null.
                            if (MainActivity.remoteController != null) {
                                String uuid = MainUiActivity.rendererDeviceInfoList.get(deviceIndex).getDeviceUPNP();
                                MainActivity.remoteController.stop(uuid);
                                int n = MainActivity.remoteController.play(uuid, RendererUrl.toURL(musicpath), "object.item.audioItem");
                                if (n != 0) {
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(R.string.sorry)
                                            .setMessage(R.string.failure_sendto)
                                            .setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .setCancelable(false)
                                            .show();
                                } else {
                                    ArrayList<String> listurl = new ArrayList<String>();
                                    ArrayList<String> list_name = new ArrayList<String>();
                                    list_name.add(sml.getMilist().get(currentListItem).getMusicname());
                                    listurl.add(musicpath.toString());

                                    Intent intent = new Intent();
                                    intent.setClass(musicplayer.this, VideoControlActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("media_type", "audio");//音乐or视频
                                    bundle.putString("net_type", "dlna");//dlna or 私有协议
                                    bundle.putString("uuid", uuid);//dlna的uuid
                                    bundle.putStringArrayList("list", listurl);
                                    bundle.putStringArrayList("list_name", list_name);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 0);
                                    finish();
                                }
                            }
                        }
                    }
                });
                builder.create().show();
            }
        });

        viewHolder.vio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each toggle restarts the 6868 ms hide timer.
                cancelDelayHide();
                if (isSoundShow) {
                    linearLayout1_green.setVisibility(View.GONE);
                } else {
                    linearLayout1_green.setVisibility(View.VISIBLE);
                }
                isSoundShow = !isSoundShow;
                hideControllerDelay();
            }
        });
        viewHolder.start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Drops a pending delayed skip so it cannot replace the track right after
                // play/pause.
                myHandler.removeMessages(gotolast);
                myHandler.removeMessages(gotonext);
                MyLog.v("musicpalyer pause/play");
                if (isplay) {
                    viewHolder.start.setImageResource(R.drawable.play);
                    if (myMediaPlayer.isPlaying()) {
                        myMediaPlayer.pause();
                    } else {
                        myMediaPlayer.start();
                    }
                    isplay = false;
                } else {
                    isplay = true;
                    viewHolder.start.setImageResource(R.drawable.pause);
                    myMediaPlayer.start();
                }
            }
        });
        viewHolder.next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myHandler.removeMessages(gotolast);
                myHandler.removeMessages(gotonext);
                // Delays the skip by 700 ms. Each tap cancels the pending one, so rapid taps cause
                // a single skip, and a tap in the other direction cancels it.
                myHandler.sendEmptyMessageDelayed(gotonext, 700);
            }
        });
        viewHolder.last.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myHandler.removeMessages(gotonext);
                myHandler.removeMessages(gotolast);
                myHandler.sendEmptyMessageDelayed(gotolast, 700);
            }
        });
    }

    public void lrcinit() {
        LyricList = new ArrayList<LyricContent>();
        try {
            if (ishavelrc)
                LyricList = mLrcRead.Read(mt.getMusiclrc());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        lyricView.setLyric(LyricList);
    }

    /** Prepares and starts musicpath on a new thread, then posts SHOWPLAY. */
    private void playMusicOffUiThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                playMusic(musicpath);
                Message msg2 = new Message();
                msg2.what = SHOWPLAY;
                playHandler.sendMessage(msg2);
            }
        }).start();
    }

    synchronized void playMusic(String path) {
        MyLog.e("before path:" + path);
        try {
            if (!(checkEndsWithInStringArray(path, getResources().getStringArray(R.array.fileEndingAudio)))) {
                Log.e("lyr", "===============================>source format Error!");
                Handler hd = new Handler(Looper.getMainLooper());
                hd.post(new Runnable() {
                    public void run() {
                        Dialog warningDialog = new AlertDialog.Builder(musicplayer.this).setTitle(getString(R.string.warning)).setMessage(
                                getString(R.string.wrong_FileNotSupport)).setPositiveButton(
                                getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        warningDialog.show();
                    }
                });
            } else {
                seekbar.setProgress(0);
                // reset() returns the player to idle so a new data source can be set while a
                // previous track is still loaded.
                myMediaPlayer.reset();
                Uri muri = Uri.parse(path);
                MyLog.v("after path:" + muri);
                myMediaPlayer.setDataSource(this, muri);
                myMediaPlayer.prepare();
                myMediaPlayer.start();
                isplay = true;
                isprepare = true;
                // Drops a pending CLOSE so a track that did prepare is not stopped by it.
                playHandler.removeMessages(CLOSE);
                Message msg2 = new Message();
                msg2.what = Strartbar;
                playHandler.sendMessage(msg2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e("MediaPlayer.prepare error  " + e.getMessage());
            Looper mainLooper = Looper.getMainLooper();
            Handler hdler = new MainHandler(mainLooper);
            hdler.removeMessages(0);
            Message message = hdler.obtainMessage();
            message.what = 0;
            hdler.sendMessage(message);
            MyLog.v("url error");
        }
    }

    /**
     * No wrap-around: at the last entry it only shows a toast and returns false.
     */
    boolean nextMusic() {
        boolean success = false;
        if (sml.getMilist().size() <= currentListItem + 1) {
            Toast.makeText(this, getString(R.string.audio_next), 200).show();
        } else {
            play_next_all();
            success = true;
        }
        return success;
    }

    /**
     * Wraps to 0 after the last entry, but nextMusic only calls this when a next entry exists.
     */
    private void play_next_all() {
        if (currentListItem >= myMusicList.size() - 1) {
            currentListItem = 0;
        } else {
            currentListItem++;
        }
        play_next();
    }

    /**
     * Loads the entry at currentListItem, so callers must set a valid index first. Also publishes
     * the index to MainActivity.
     */
    boolean play_next() {
        MainActivity.isSkipAction = true;
        MainActivity.position = currentListItem;
        playHandler.removeMessages(SHOWLOAD);
        Message mes = new Message();
        mes.what = SHOWLOAD;
        playHandler.sendMessage(mes);
        musicname = myMusicList.get(currentListItem);
        musicpath = myMusicList.get(currentListItem);
        ThumbnailsPath = sml.getMilist().get(currentListItem).getThumbnailsPath();
        setmusicimage(ThumbnailsPath);
        musicalbume = sml.getMilist().get(currentListItem).getAlbume();
        musicsinger = sml.getMilist().get(currentListItem).getSonger();
        albumText.setText(musicalbume);
        if (sml.getMilist().get(currentListItem).getSonger().indexOf("unknown") > 0) {
            singerText.setText("");
        } else {
            singerText.setText(sml.getMilist().get(currentListItem).getSonger());
        }

        if ("".equals(sml.getMilist().get(currentListItem).getMusiclrc())) {
            ishavelrc = false;
        } else {
            ishavelrc = true;
        }
        mt = sml.getMilist().get(currentListItem);
        lrcinit();
        musictitle.setText(String.valueOf(sml.getMilist().get(currentListItem).getMusicname()));
        playMusicOffUiThread();
        return true;
    }

    /**
     * Likewise, there is no wrap from the first track to the last.
     */
    boolean lastMusic() {
        boolean success = false;
        if (currentListItem > 0) {
            currentListItem--;
            play_next();
            success = true;
        } else {
            Toast.makeText(this, getString(R.string.audio_last), 200).show();
        }
        return success;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Releases the player before finishing. super still runs, so the default back handling
        // happens too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                MyLog.v("musicpalyer onKeyDown");
                MainActivity.isback = true;
                myMediaPlayer.stop();
                myMediaPlayer.release();
                isplay = false; // onPause must not touch the released player
                if (bmap != null && !bmap.isRecycled()) {
                    bmap.recycle();
                }
                linearLayout1_green.setVisibility(View.GONE);
                this.finish();
            } catch (Exception e) {

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void StrartbarUpdate() {
        handler.post(progressUpdater);
    }

    /**
     * Formats milliseconds as mm:ss, and hours wrap into minutes. 3,725,000 ms is 3725 s, or 62
     * minutes and 5 seconds, shown as "02:05".
     */
    public String ShowTime(int time) {
        time /= 1000;
        int minute = time / 60;
        int hour = minute / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Returns the lyric line for the current position. With lines at 1000, 5000 and 9000 ms: 500
     * gives 0, 6000 gives 1 and 9500 gives 2. The previous index is kept when the position equals
     * a line time exactly, when the list is empty, or when the position is at or past the
     * duration. While paused, the last sampled time is reused.
     */
    public int lyricIndex() {
        if (myMediaPlayer.isPlaying()) {
            CurrentTime = myMediaPlayer.getCurrentPosition();
            CountTime = myMediaPlayer.getDuration();
        }
        if (CurrentTime < CountTime) {
            for (int i = 0; i < LyricList.size(); i++) {
                if (i < LyricList.size() - 1) {
                    if (CurrentTime < LyricList.get(i).getLyricTime()
                            && i == 0) {
                        index = i;
                    }
                    if (CurrentTime > LyricList.get(i).getLyricTime()
                            && CurrentTime < LyricList.get(i + 1).getLyricTime()) {
                        index = i;
                    }
                }
                if (i == LyricList.size() - 1
                        && CurrentTime > LyricList.get(i).getLyricTime()) {
                    index = i;
                }
            }
        }
        return index;
    }

    private void cancelDelayHide() {
        myHandler.removeMessages(HIDE_CONTROLER);
    }

    private void hideController() {
        if (mSoundWindow.isShowing()) {
            mSoundWindow.dismiss();
            isSoundShow = false;
        }
    }

    private void updateVolume(int index) {
        if (mAudioManager != null) {
            Log.v("liyurong", "setVolume :" + index);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            currentVolume = index;
        }
    }

    /**
     * Hides the volume panel after 6868 ms. Callers cancel any pending hide first, so the timer
     * restarts.
     */
    private void hideControllerDelay() {
        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    /**
     * Pauses playback and releases the wake lock taken in onResume.
     */
    @Override
    protected void onPause() {
        try {
            if (isplay) {
                viewHolder.start.setImageResource(R.drawable.play);
                if (myMediaPlayer.isPlaying())
                    myMediaPlayer.pause();
                isplay = false;
            }
            if (MyConstant.isNewVersion) {
                try {
                    unregisterReceiver(myPlayerControlBroadcastReciver);
                } catch (Exception e) {

                }
            }
            myPowerManager.releaseWakeLock();
            super.onPause();
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        try {
            if (MyConstant.isNewVersion) {
                MainActivity.mediaDuration = 0;
                MainActivity.seekTime = 0;
                // Only when MyConstant.isNewVersion, the receiver is registered on every resume
                // and unregistered in onPause. The unregister is wrapped because the receiver may
                // not be registered.
                myPlayerControlBroadcastReciver = new MyPlayerControlBroadcastReciver();
                MyLog.v("VideoControlActivity registerReceiver(myPlayerControlBroadcastReciver, intentFilter)");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("PlayEvent");
                registerReceiver(myPlayerControlBroadcastReciver, intentFilter);
            }
            // onPause always leaves isplay false, so returning to the screen restarts playback,
            // even after a manual pause.
            if (!isplay) {
                isplay = true;
                viewHolder.start.setImageResource(R.drawable.pause);
                myMediaPlayer.start();
            }
            if (mShakeDetector != null) {
                mShakeDetector.registerOnShakeListener(listener);
            }
            myPowerManager.acquireWakeLock();
        } catch (Exception e) {

        }
        super.onResume();
    }

    /**
     * Matches the registration in onResume so shakes are not handled while the screen is hidden.
     * Also cancels any running vibration.
     */
    @Override
    protected void onStop() {
        try {
            if (mShakeDetector != null) {
                mShakeDetector.unregisterOnShakeListener(listener);
            }
            vt.cancel();
        } catch (Exception e) {

        }
        super.onStop();
    }

    /**
     * The popup is dismissed before the layout is replaced. init then rebinds every view and
     * listener to the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isSoundShow) {
            mSoundWindow.dismiss();
            isSoundShow = !isSoundShow;
        }
        setContentView(R.layout.music);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        init();
        lyricView.setLyric(LyricList);
    }

    /**
     * ("Hello", 3) gives "Hel...". An n of 0, or n at least the length, returns the name
     * unchanged; a null name or negative n gives " ".
     */
    private String getSubName(String name, int n) {
        String value = name;
        if (value != null && n >= 0) {
            if (n != 0 && n < value.length()) {
                String newValue = value.substring(0, n);
                value = newValue + "...";
            }
        } else {
            value = " ";
        }
        return value;
    }

    private void checkmusictype(String mtype) {

    }

    /**
     * isstop is set first so queued SHOWPLAY and goplayMusic messages skip their work. The player
     * is stopped and released on a worker thread.
     */
    @Override
    protected void onDestroy() {
        try {
            isstop = true;
            if (Progressshow.isShowing()) {
                Progressshow.dismiss();
            }
            handler.removeCallbacks(progressUpdater);
            mHandler.removeCallbacks(mRunnable);
            playHandler.removeMessages(SHOWPLAY);
            playHandler.removeMessages(CLOSE);
            myHandler.removeMessages(gotonext);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        myMediaPlayer.stop();
                        myMediaPlayer.release();
                    } catch (Exception e) {

                    }
                }
            }).start();
            MainActivity.isshowBroadcast = true;
            if (netBroadcastReceive != null) {
                unregisterReceiver(netBroadcastReceive);
            }
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(myPhoneCallListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private void setmusicimage(String path) {

        myImageLoader.setImageDrawableId(R.drawable.music_cq);
        myImageLoader.DisplayImage(path, (Activity) ct, albumImage, new LoadImageState() {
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
    }

    /**
     * Decodes in two passes: first bounds only, then the real decode with the smallest
     * power-of-two sample size that keeps both sides at or below 720. The first pass uses up the
     * stream, so the URL is opened twice. Any exception gives null.
     */
    private Bitmap transImage_large_url_noSDCard(String url) {
        int input = 720;
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            int i = 0;
            while (true) {
                // For example, 3000x2000 is tried at shifts 0 to 3 (widths 3000, 1500, 750, 375),
                // so inSampleSize becomes 8 after 1.5 s of sleeps.
                if ((options.outWidth >> i <= input)
                        && (options.outHeight >> i <= input)) {
                    try {
                        HttpURLConnection conn2 = (HttpURLConnection) aURL.openConnection();
                        conn2.setConnectTimeout(2000);
                        conn2.setReadTimeout(2000);
                        InputStream is2 = conn2.getInputStream();
                        options.inSampleSize = (int) Math.pow(2.0D, i);
                        options.inJustDecodeBounds = false;
                        bm = BitmapFactory.decodeStream(is2, null, options);
                        is2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                i += 1;
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Case-sensitive suffix match against the fileEndingAudio resource array. A null path is
     * caught and reported as not matching.
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,
                                               String[] fileEndings) {
        boolean result = false;
        try {
            for (String aEnd : fileEndings) {
                if (checkItsEnd.endsWith(aEnd)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    private MyPlayerControlBroadcastReciver myPlayerControlBroadcastReciver = null;

    /**
     * Remote control commands arrive as "PlayEvent" broadcasts. 1 jumps to the list index in
     * cmdValue, 23 and 24 toggle play/pause like the button, 15 stops and closes, 27 seeks to
     * cmdValue in ms, and 25 sets the volume. Non-numeric values are swallowed.
     */
    private class MyPlayerControlBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PlayEvent")) {
                int cmdType = intent.getIntExtra("cmdType", -1);
                String cmdValue = intent.getStringExtra("cmdValue");
                MyLog.v("get CmdEvent");
                switch (cmdType) {
                    case 1:
                        try {
                            // cmdValue must be an index into the current list.
                            int index = Integer.parseInt(cmdValue);
                            currentListItem = index;
                            play_next();
                        } catch (Exception e) {

                        }
                        break;
                    case 24:
                        myHandler.removeMessages(gotolast);
                        myHandler.removeMessages(gotonext);
                        MyLog.v("musicpalyer pause/play");
                        if (isplay) {
                            viewHolder.start.setImageResource(R.drawable.play);
                            if (myMediaPlayer.isPlaying()) {
                                myMediaPlayer.pause();
                            } else {
                                myMediaPlayer.start();
                            }
                            isplay = false;
                        } else {
                            isplay = true;
                            viewHolder.start.setImageResource(R.drawable.pause);
                            myMediaPlayer.start();
                        }
                        break;
                    case 23:
                        myHandler.removeMessages(gotolast);
                        myHandler.removeMessages(gotonext);
                        MyLog.v("musicpalyer pause/play");
                        if (isplay) {
                            viewHolder.start.setImageResource(R.drawable.play);
                            if (myMediaPlayer.isPlaying()) {
                                myMediaPlayer.pause();
                            } else {
                                myMediaPlayer.start();
                            }
                            isplay = false;
                        } else {
                            isplay = true;
                            viewHolder.start.setImageResource(R.drawable.pause);
                            myMediaPlayer.start();
                        }
                        break;
                    case 15:
                        if (myMediaPlayer != null) {
                            myMediaPlayer.stop();
                        }
                        finish();
                        break;
                    case 27:
                        try {
                            myMediaPlayer.getDuration();
                            int seekTime = Integer.parseInt(cmdValue);
                            isuser = false;
                            myMediaPlayer.seekTo(seekTime);
                            isuser = true;
                            MyLog.v("musicplayer seek " + seekTime);
                        } catch (Exception e) {

                        }
                        break;
                    case 25:
                        try {
                            // cmdValue has the form "current>max". For example, "7>15" sets the
                            // bar's max to 15 and the stream volume to 7.
                            String[] valume = cmdValue.split(">");
                            int maxValume = Integer.parseInt(valume[1]);
                            int current = Integer.parseInt(valume[0]);
                            soundBar.setMax(maxValume);
                            soundBar.setProgress(current);
                            updateVolume(current);
                        } catch (Exception e) {

                        }
                        break;
                }
            }
        }
    }

    /**
     * This handler is bound explicitly to the main looper so playMusic can use it from the worker
     * thread started in onCreate. Code 0 only dismisses the loading dialog after a failed prepare.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (Progressshow != null && Progressshow.isShowing())
                        Progressshow.dismiss();
                    break;
            }
        }
    }

    /**
     * Tracks the Wi-Fi network and interrupts playback with dialogs when it changes or drops.
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifinetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifinetInfo.isConnected()) {
                // The first connected event only records the SSID. A later event with a different
                // SSID shows the change dialog and stores the new name, so the dialog appears once
                // per change.
                if (MainActivity.wifiBeforeName == null) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(
                            Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    MainActivity.wifiBeforeName = wifiInfo.getSSID();
                } else {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(
                            Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String wifiCurName = wifiInfo.getSSID();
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
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(context, MainActivity.class);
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
                // No dialog appears when MainActivity.activityFlag is 6. Exit ends the whole
                // process through System.exit(0), not just this screen.
                if (MainActivity.activityFlag != MyConstant.g_MainUiActivity) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(R.string.netstate);
                    builder.setMessage(R.string.setnetwork);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.setup,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    startActivity(new Intent(
                                            "android.settings.WIFI_SETTINGS"));
                                }
                            });
                    builder.setNegativeButton(R.string.exit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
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
     * Only ringing pauses playback; nothing here resumes it when the call ends.
     */
    public class exPhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isplay) {
                        viewHolder.start.setImageResource(R.drawable.play);
                        if (myMediaPlayer.isPlaying())
                            myMediaPlayer.pause();
                        isplay = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:

                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
