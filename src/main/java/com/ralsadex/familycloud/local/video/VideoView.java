/*
 * Keeps one MediaPlayer at a time: every new path releases the old player and prepares a new one
 * asynchronously, and playback calls made before preparation finishes are remembered in
 * mStartWhenPrepared and mSeekWhenPrepared and carried out in mPreparedListener. Until then the
 * getters return 0 or false rather than touching the player. The surface callbacks attach or
 * detach the display as the surface comes and goes, independent of the player's lifetime. Every
 * failure, whether thrown while opening or reported by the player, goes through mErrorListener,
 * which clears the prepared state.
 */
package com.ralsadex.familycloud.local.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralsadex.familycloud.R;

/**
 * The video surface of VideoPlayerActivity (R.id.vv): a SurfaceView around one MediaPlayer.
 * Beyond the usual transport calls it takes the player screen's loading dialog with each path
 * (dismissed when the video fails), lets the screen size the view itself (setVideoScale) and
 * tells it when the video's own size becomes known (MySizeChangeLinstener).
 *
 * The player is opened as soon as a path is set; the surface is attached when it exists, so
 * audio and the transport work before (and without) a visible surface.
 */
public class VideoView extends SurfaceView {
	private static final String TAG = "VideoView";

	public interface MySizeChangeLinstener {
		void doMyThings();
	}

	private Uri mUri;
	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * True only between onPrepared and the next release, stop or error; every transport call
	 * checks it because MediaPlayer throws IllegalStateException in the states before that.
	 */
	private boolean mIsPrepared = false;
	/**
	 * A start requested before preparation finished; carried out once in onPrepared, then cleared.
	 */
	private boolean mStartWhenPrepared = false;
	/**
	 * A seek requested before preparation finished, in milliseconds; 0 means none, so a pending
	 * seek to 0 is never carried out.
	 */
	private int mSeekWhenPrepared = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * The last percentage from onBufferingUpdate; reset to 0 on each open.
	 */
	private int mCurrentBufferPercentage = 0;

	private ProgressDialog mProgressDialog = null;
	private Activity mActivity = null;

	private MySizeChangeLinstener mMyChangeLinstener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;

	public VideoView(Context context) {
		super(context);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}

	private void initVideoView() {
		getHolder().addCallback(mSHCallback);
		// Older Android versions need push buffers for MediaPlayer output; newer ones set the type
		// themselves and ignore this call.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Sizes the view to width x height pixels; the screen computes full-screen or aspect-fitted
	 * sizes itself.
	 */
	public void setVideoScale(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// A view not yet added to a parent has no layout params, so plain ones are made;
		// setLayoutParams then requests a new layout.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		}
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
		mMyChangeLinstener = l;
	}

	/**
	 * Plays path (a local file path or a URL). dialog is the screen's loading dialog: it is
	 * dismissed when the video fails. activity is the player screen, used for the failure notice.
	 */
	public void setVideoPath(String path, ProgressDialog dialog, Activity activity) {
		mProgressDialog = dialog;
		mActivity = activity;
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		// A new video drops any start or seek pending for the previous one, so the caller must
		// call start after setVideoPath; a start made earlier has no effect.
		mStartWhenPrepared = false;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			try {
				// stop throws in states such as preparing; the exception is ignored so that
				// release still runs.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mIsPrepared = false;
		mStartWhenPrepared = false;
	}

	private void openVideo() {
		if (mUri == null) {
			return;
		}
		// The old player is reset and released first, so no two players ever play at once.
		release();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mCurrentBufferPercentage = 0;
			mIsPrepared = false;
			mMediaPlayer.setDataSource(getContext(), mUri);
			// The surface may not exist yet; surfaceCreated attaches it later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// Returns at once; mPreparedListener or mErrorListener is called later.
			mMediaPlayer.prepareAsync();
		} catch (Exception ex) {
			Log.w(TAG, "Unable to open content: " + mUri, ex);
			// Opening failures take the same path as playback errors, so the loading dialog is
			// dismissed and the notice shown.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mIsPrepared = false;
	}

	private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// A size of 0 means the video size is not known yet or there is no picture, so the
			// surface buffer is resized only for non-zero sizes.
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			}
			if (mMyChangeLinstener != null) {
				mMyChangeLinstener.doMyThings();
			}
		}
	};

	private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mIsPrepared = true;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			}
			// The seek comes before the start so playback begins at the saved position; for
			// example seekTo(30000) then start() before preparation plays from 30 s.
			if (mSeekWhenPrepared != 0) {
				mp.seekTo(mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
			}
			if (mStartWhenPrepared) {
				mp.start();
				mStartWhenPrepared = false;
			}
			// The screen's listener runs last, after the pending seek and start have been applied.
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
		}
	};

	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	/**
	 * Dismisses the loading dialog, then lets the screen react (skip on or stop). When the screen's
	 * listener does not take the error (returns false), a short notice is shown.
	 */
	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "Error: " + what + "," + extra);
			mIsPrepared = false;
			mStartWhenPrepared = false;
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			boolean handled = false;
			if (mOnErrorListener != null) {
				handled = mOnErrorListener.onError(mp, what, extra);
			}
			// No notice is shown while the player screen is closing.
			if (!handled && (mActivity == null || !mActivity.isFinishing())) {
				Toast.makeText(getContext(), R.string.unPlayFile, Toast.LENGTH_SHORT).show();
			}
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	};

	private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
		}
	};

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				try {
					// Any exception is ignored so the surface callback never fails; playback only
					// lacks a picture.
					mMediaPlayer.setDisplay(holder);
				} catch (Exception e) {
				}
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				try {
					// The display is detached before the surface goes away, so the player holds no
					// destroyed surface.
					mMediaPlayer.setDisplay(null);
				} catch (Exception e) {
				}
			}
		}
	};

	public void start() {
		if (mMediaPlayer != null && mIsPrepared) {
			mMediaPlayer.start();
			mStartWhenPrepared = false;
		} else {
			// Before preparation, the start is only remembered; for example setVideoPath then
			// start() sets the flag, and onPrepared starts playback.
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		if (mMediaPlayer != null && mIsPrepared) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
		// A pause also cancels a start that is still waiting for preparation.
		mStartWhenPrepared = false;
	}

	public int getDuration() {
		if (mMediaPlayer != null && mIsPrepared) {
			return mMediaPlayer.getDuration();
		}
		return 0;
	}

	public int getCurrentPosition() {
		if (mMediaPlayer != null && mIsPrepared) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public void seekTo(int msec) {
		if (mMediaPlayer != null && mIsPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			// Only the last seek before preparation is kept; each call overwrites the one before.
			mSeekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		if (mMediaPlayer != null && mIsPrepared) {
			return mMediaPlayer.isPlaying();
		}
		return false;
	}

	public int getBufferPercentage() {
		// After stopPlayback the player is gone, so 0 is returned whatever value was last stored.
		if (mMediaPlayer != null) {
			return mCurrentBufferPercentage;
		}
		return 0;
	}
}
