/*
 * Shows progress and controls for a download run by MyDownloadService, reading its state through
 * the bound DownloadBinder. onCreate wires the buttons and binds to the service. When the
 * connection arrives, the path, DBHelper, pause flag and cancel flag are copied into fields, and a
 * background thread polls binder.getProgress() every 200 ms. Each poll is posted to handler, which
 * on the main thread updates the size, bar and percent text; at 100 it switches to a finished view
 * showing the real file size. An intent extra of "failed" or "success" opens the screen straight
 * into a final state instead of polling, and cancel stops polling, tells the service and deletes
 * the matching file under downloadDir.
 */
package com.ralsadex.familycloud.privateProtocol;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.download.DBHelper;
import com.ralsadex.familycloud.download.LoadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;

/**
 * Screen that shows and steers one download run by MyDownloadService. It reads state through the
 * bound DownloadBinder and sends pause, resume and cancel as broadcasts with action
 * "com.ralsadex.familycloud.control" and an int "control" extra.
 */
public class MyDownloadControl extends Activity {
	/**
	 * The only message code handler acts on; both the progress posts and the finished-state post
	 * from the connection use it.
	 */
	private static final int MESSAGE_NUMBER = 1;

	private Button pausebutton,cancelbutton;
	private ProgressBar progressBar;
	private ImageView back_button;
	private MyDownloadService.DownloadBinder binder;

	/**
	 * CancelFlag ends the polling loop and makes handler draw the failed state; binded records
	 * that bindService was requested, so onDestroy knows to unbind.
	 */
	private boolean CancelFlag = false,binded;
	/**
	 * Cleared in onDestroy so the polling thread exits once the screen is gone.
	 */
	private boolean listenFlag = true;
	private boolean PauseFlag = false;

	/**
	 * Full path of the download, taken from the binder; the names shown and matched on disk come
	 * from its last segment via getFileName.
	 */
	private String m_downloadpath = "";
	private LoadInfo loadinfo;
	private DBHelper helper;
	/**
	 * Folder, relative to the external storage root, in which downloaded files are looked up for
	 * their size and for deletion.
	 */
	public static String downloadDir = "TCLCloud/";
	private TextView m_filenameView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_control);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		cancelbutton = (Button) findViewById(R.id.btn_cancel);
		pausebutton = (Button) findViewById(R.id.btn_pause);
		back_button = (ImageView) findViewById(R.id.menuButtonId);
		m_filenameView = (TextView) findViewById(R.id.tv_resouce_name);

		pausebutton.setOnClickListener(new View.OnClickListener() {

			// The button label is the pause state this screen tracks; PauseFlag only sets the
			// first label when the service state is copied in.
			public void onClick(View v) {
				// Control code 2 pauses the download, 1 resumes it
				if (pausebutton.getText().equals(getString(R.string.pause))) {
					Intent intent = new Intent("com.ralsadex.familycloud.control");
					intent.putExtra("control", 2);
					sendBroadcast(intent);
					pausebutton.setText(getString(R.string.goon));
				} else {
					Intent intent = new Intent("com.ralsadex.familycloud.control");
					intent.putExtra("control", 1);
					sendBroadcast(intent);
					pausebutton.setText(getString(R.string.pause));
				}
			}

		});

		cancelbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Set first so that a progress message already in flight, or the thread's next
				// check, sees the cancel and shows failure rather than a percent.
				CancelFlag = true;
				// Drops queued progress updates so that none of them overwrites the failure text
				// set below.
				handler.removeMessages(MESSAGE_NUMBER);
				Intent intent = new Intent("com.ralsadex.familycloud.control");
				intent.putExtra("control", 3);
				sendBroadcast(intent);
				// Besides the broadcast, the service is also told directly through the binder.
				binder.cancel();
				ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
				progressBar.setVisibility(View.INVISIBLE);
				TextView m_progressTextView = (TextView) findViewById(R.id.textView2);
				m_progressTextView.setText(getString(R.string.loadfail));
				Button cancelButton = (Button) findViewById(R.id.btn_cancel);
				cancelButton.setEnabled(false);
				Button pauseButton = (Button) findViewById(R.id.btn_pause);
				pauseButton.setEnabled(false);
				// Remove the partially downloaded file
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// Only a file whose name equals the last segment of m_downloadpath is removed,
					// e.g. path "/a/b/movie.mp4" deletes downloadDir/movie.mp4.
					File fileDir = new File(
							Environment.getExternalStorageDirectory(), downloadDir);
					File[] files = fileDir.listFiles();

					for (File file : files) {
						if (file.getName().equals(
								getFileName(m_downloadpath))) {
							file.delete();
						}
					}
				}
			}

		});
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// With a binder already present, state is copied here directly; otherwise it is copied in
		// onServiceConnected once the bind completes.
		if (binded) {
			helper = binder.GetDBHelper();
			m_downloadpath = binder.GetDownloadPath();
			m_filenameView.setText(getFileName(m_downloadpath));
			PauseFlag = binder.GetPauseFlag();
			CancelFlag = binder.isCancelled();
			if (PauseFlag) {
				pausebutton.setText(getString(R.string.goon));
			}
			listenProgress();
		} else {
			Intent intent = new Intent(this, MyDownloadService.class);
			bindService(intent, conn, Context.BIND_AUTO_CREATE);
			// Set as soon as the bind is requested, so onDestroy unbinds even if the connection
			// never arrived.
			binded = true;
		}
		// The extra key is spelled "compeleted", and callers must use the same spelling.
		String completed = getIntent().getStringExtra("compeleted");
		if("failed".equals(completed)){
			TextView filesize_textview = (TextView) findViewById(R.id.textView1);
			filesize_textview.setText("");
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setVisibility(View.INVISIBLE);
			TextView m_progressTextView = (TextView) findViewById(R.id.textView2);
			m_progressTextView.setText(getFileName(m_downloadpath)+" "+getString(R.string.loadfail));
			Button cancelButton = (Button) findViewById(R.id.btn_cancel);
			cancelButton.setEnabled(false);
			Button pauseButton = (Button) findViewById(R.id.btn_pause);
			pauseButton.setEnabled(false);
			Log.v("MyDownloadControl", "failed");
			
		}
		if("success".equals(completed)){
			Log.v("MyDownloadControl", "yes");
			Button cancelButton = (Button) findViewById(R.id.btn_cancel);
			cancelButton.setEnabled(false);
			Button pauseButton = (Button) findViewById(R.id.btn_pause);
			pauseButton.setEnabled(false);
			progressBar.setVisibility(View.INVISIBLE);
			TextView m_progressTextView = (TextView) findViewById(R.id.textView2);
			m_progressTextView.setText(getString(R.string.loadfinish));
			// The size here comes from the file on disk, in megabytes with up to two decimals,
			// e.g. 1,572,864 bytes gives 1.5M.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			TextView filesize_textview = (TextView) findViewById(R.id.textView1);
			File fileDir = new File(
					Environment.getExternalStorageDirectory(), downloadDir);
			File[] files = fileDir.listFiles();
			for (File file : files) {
				if (file.getName().equals(
						getFileName(m_downloadpath))) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					try {
						// available() on a freshly opened stream is taken as the file length, then
						// divided by 1024 twice.
						float size = fis.available()/1024F/1024F;
						filesize_textview.setText(getString(R.string.size) + nf.format(size) + "M");
						fis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			
		}
	}

	/**
	 * The connection copies the service state into this screen and starts polling, unless the
	 * screen shows a finished download. binder is null until this runs, so listenProgress must not
	 * start earlier.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (MyDownloadService.DownloadBinder) service;
			helper = binder.GetDBHelper();
			m_downloadpath = binder.GetDownloadPath();
			m_filenameView.setText(getFileName(m_downloadpath));
			PauseFlag = binder.GetPauseFlag();
			CancelFlag = binder.isCancelled();
			if (PauseFlag) {
				pausebutton.setText(getString(R.string.goon));
			}
			// A screen opened finished ("compeleted" extra) gets the name and size it could not
			// show in onCreate, and polls nothing that could overwrite it.
			String completed = getIntent().getStringExtra("compeleted");
			if ("failed".equals(completed))
				((TextView) findViewById(R.id.textView2)).setText(getFileName(m_downloadpath)+" "+getString(R.string.loadfail));
			else if ("success".equals(completed))
				handler.obtainMessage(MESSAGE_NUMBER, 100, 0).sendToTarget();
			else
				listenProgress();

		}

		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}
	};
	private String getFileName(String downloadpath) {
		// Returns the text after the last '/'. If there is none,
		// lastIndexOf gives -1 and the whole string is returned.
		return downloadpath.substring(downloadpath.lastIndexOf('/') + 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (binded) {
			unbindService(conn);
			Log.v("DownloadControlUnBind", "onDestory");
		}

		// Stops the polling loop at its next check, within about 200 ms.
		listenFlag = false;
	}

	private void listenProgress() {
		// Polls the service for download progress every 200 ms
		Thread progressThread = new Thread() {
			@Override
			public void run() {
				// The loop ends on any of three signals: the service reports cancellation, the
				// screen is destroyed, or the cancel button was pressed.
				while (!binder.isCancelled() && listenFlag && !CancelFlag) {
					
					int progress = binder.getProgress();
					Message msg = handler.obtainMessage();
					msg.what = MESSAGE_NUMBER;
					msg.arg1 = progress;
					// Progress is handed to the main thread because views may only be changed
					// there; handler was created on that thread along with the activity.
					handler.sendMessage(msg);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		};
		progressThread.start();
	}

	/**
	 * Runs on the main thread; each MESSAGE_NUMBER either shows the failed state after a cancel,
	 * or redraws size and progress from msg.arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_NUMBER:
				if(CancelFlag){
					ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
					bar.setVisibility(View.INVISIBLE);
					TextView m_progressTextView = (TextView) findViewById(R.id.textView2);
					m_progressTextView.setText(getString(R.string.loadfail));
					Button cancelButton = (Button) findViewById(R.id.btn_cancel);
					cancelButton.setEnabled(false);
					Button pauseButton = (Button) findViewById(R.id.btn_pause);
					pauseButton.setEnabled(false);
				}else{
				int progress = msg.arg1;
				// The expected size is read from the DBHelper record for the path on every
				// message: GetEndPos divided by 1024 twice, up to three decimals, e.g. 5,242,880
				// gives 5M.
				loadinfo = helper.Query(m_downloadpath);
				float filesize = loadinfo.GetEndPos()/1024F/1024F;
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(3);
				TextView filesize_textview = (TextView) findViewById(R.id.textView1);
				filesize_textview.setText(getString(R.string.size) + nf.format(filesize) + "M");
				progressBar.setProgress(progress);
				final TextView m_progressTextView = (TextView) findViewById(R.id.textView2);
				m_progressTextView.setText(progress + "%");
				// At 100 the controls are disabled and the size label is replaced by the file's
				// real size on disk; later messages at 100 redraw this same finished state.
				if (progress == 100) {
					Button cancelButton = (Button) findViewById(R.id.btn_cancel);
					cancelButton.setEnabled(false);
					Button pauseButton = (Button) findViewById(R.id.btn_pause);
					pauseButton.setEnabled(false);
					progressBar.setVisibility(View.INVISIBLE);
					m_progressTextView.setText(R.string.loadfinish);
					File fileDir = new File(
							Environment.getExternalStorageDirectory(), downloadDir);
					File[] files = fileDir.listFiles();
					for (File file : files) {
						if (file.getName().equals(
								getFileName(m_downloadpath))) {
							FileInputStream fis = null;
							try {
								fis = new FileInputStream(file);
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							}
							try {
								float size = fis.available()/1024F/1024F;
								filesize_textview.setText(getString(R.string.size) + nf.format(size) + "M");
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				}
				break;
			}
		}
	};

}
