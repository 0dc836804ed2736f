/*
 * Plays the video whose URI comes in the launching intent's data, full screen. Playback begins
 * only when the play button is pressed: the player is reset, given the URI and the surface, and
 * prepared asynchronously; the prepared listener then starts it and hides the controls. A Timer
 * sends message 0 every 1.5 s to handleProgress, which moves the 0–100 seek bar to the playback
 * position on the main thread. Releasing the seek bar turns its value back into a seek in
 * milliseconds. Tapping the video shows the controls, and a background thread hides them again 5 s
 * later through message 1.
 */
package com.ralsadex.dlnaplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.ralsadex.familycloud.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DlnaMediaPlayerActivity extends Activity {

	private SurfaceView surfaceView = null;
	private Button playButton = null;
	private Button pauseButton = null;
	private Button stopButton = null;
	private SeekBar seekBar = null;
	private MediaPlayer mediaPlayer = null;
	private Uri uri = null;
	/**
	 * Last seek-bar value (0–100) chosen by the user, not a time in milliseconds.
	 */
	private int position = 0;
	/**
	 * Set by the pause button and read by the play button, which resumes with start() instead of
	 * preparing the source again while it is true.
	 */
	private boolean paused = false;
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dlna_media_player);

		Intent intent = getIntent();
		uri = intent.getData();
		System.out.println("VideoURI--->>" + uri.toString());
		mediaPlayer = new MediaPlayer();

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setButtonVisiable();
			}
		});
		playButton = (Button) findViewById(R.id.playButton);
		pauseButton = (Button) findViewById(R.id.pauseButton);
		stopButton = (Button) findViewById(R.id.stopButton);
		seekBar = (SeekBar) findViewById(R.id.seekBar);

		// A 0–100 range lets the bar value be read as a percentage, the same scale as the
		// buffering percent put into the secondary progress.
		seekBar.setMax(100);

		// Runs on the timer's own thread, first at once and then every 1500 ms, until onDestroy
		// cancels the timer.
		timer.schedule(mTimerTask, 0, 1500);

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
				if (mediaPlayer.isPlaying()) {
					position = seekBar.getProgress();
					int time = mediaPlayer.getDuration();
					try {
						// Scales the bar value to milliseconds: progress 25 of max 100 on a 120000
						// ms video seeks to 25 * 120000 / 100 = 30000 ms.
						mediaPlayer.seekTo(position * time / seekBar.getMax());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					System.out.println("mediaPlayer is not playing-->>>");
				}
				System.out.println("onProgressStoptouch-->>");
			}

			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

				System.out.println("onProgressStarttouch-->>");
			}

			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar,
					int progress, boolean fromUser) {
			}
		});

		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();

				setButtonInvisiable();
			}
		});

		mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

					public void onBufferingUpdate(MediaPlayer mp,int percent) {
						seekBar.setSecondaryProgress(percent);
					}
				});

		mediaPlayer.setOnErrorListener(new OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				System.out.println("MediaPlayer ERR:" + what + ":" + extra);
				// reset() puts the player back in the idle state, so the next press of play can
				// set the data source again.
				mediaPlayer.reset();
				return false;
			}
		});

		mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

			public void onSeekComplete(MediaPlayer mp) {

				// Restarts playback after each completed seek and hides the controls, as
				// onPrepared does.
				mediaPlayer.start();
				setButtonInvisiable();
			}
		});

		// The display is attached only when play is pressed, so the surface callbacks are left
		// empty.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(new Callback() {

			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			public void surfaceCreated(SurfaceHolder holder) {
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});

		playButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// After a pause, the prepared player is simply resumed. Otherwise, if nothing is
				// playing (first press, after stop, or after an error reset), the player is
				// rebuilt from the URI.
				if (paused) {
					paused = false;
					mediaPlayer.start();
				} else if (!mediaPlayer.isPlaying()) {
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					try {
						mediaPlayer.setDataSource(DlnaMediaPlayerActivity.this,uri);
						mediaPlayer.setDisplay(surfaceView.getHolder());
						// onPrepared starts playback once this asynchronous preparation finishes.
						mediaPlayer.prepareAsync();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		pauseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a playing player is paused, so paused becomes true only for a player that
				// can be resumed with start().
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					paused = true;
				}
			}
		});

		stopButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					// After stop(), paused is false and isPlaying() is false, so the next press of
					// play takes the reset-and-prepare branch.
					mediaPlayer.stop();
				}
			}
		});
	}

	TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {

			if (mediaPlayer == null) {
				return;
			}

			if (mediaPlayer.isPlaying()) {
				// Skips updates while the user holds the bar, so the thumb is not pulled away
				// mid-drag.
				if (seekBar.isPressed()) {
					return;
				}
				handleProgress.obtainMessage();
				// The update is sent to the Handler so the seek bar is changed on the main thread
				// that created it.
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	// 0: update the seek bar from the playback position; 1: hide the controls
	Handler handleProgress = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Scales milliseconds to the bar: 30000 ms into a 120000 ms video gives 100 *
					// 30000 / 120000 = 25. The duration check skips the update while the duration
					// is zero or negative.
					long temp_progress = seekBar.getMax() * position / duration;
					seekBar.setProgress((int) temp_progress);
				}
				break;
			case 1:
				// Reached when the 5 s wait started by setButtonVisiable ends, and hides the same
				// four controls as setButtonInvisiable.
				playButton.setVisibility(View.INVISIBLE);
				pauseButton.setVisibility(View.INVISIBLE);
				stopButton.setVisibility(View.INVISIBLE);
				seekBar.setVisibility(View.INVISIBLE);
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled and queued progress messages removed before release, so those
		// updates are not handled after the player is released.
		timer.cancel();
		handleProgress.removeMessages(0);
		mediaPlayer.release();
	}

	/**
	 * Called when playback starts and after each completed seek.
	 */
	private void setButtonInvisiable() {
		playButton.setVisibility(View.INVISIBLE);
		pauseButton.setVisibility(View.INVISIBLE);
		stopButton.setVisibility(View.INVISIBLE);
		seekBar.setVisibility(View.INVISIBLE);
	}

	private void setButtonVisiable() {
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.VISIBLE);
		seekBar.setVisibility(View.VISIBLE);

		// Each tap starts its own thread, which waits 5 s and then sends message 1 so the
		// main-thread Handler hides the controls.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					handleProgress.obtainMessage();
					handleProgress.sendEmptyMessage(1);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
}
