/*
 * Downloads a picture from the URI in the launching intent on a background thread and shows it
 * full screen, with a dialog reporting progress meanwhile. ImageDownloadThread reads the
 * connection and sends messages to handler: 1 for each chunk received, 0 once the picture is
 * decoded into the shared drawable field, and -1 with the error text on failure. handler runs on
 * the main thread and updates the dialog's bar and text. On message 0 it closes the dialog and
 * puts drawable into the ImageView.
 */
package com.ralsadex.dlnaplayer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsadex.familycloud.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PictureViewActivity extends Activity {

	private ImageView imageView = null;
	private Drawable drawable = null;

	private ProgressBar progressBar = null;
	private TextView textView = null;
	private AlertDialog alertDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.picture_view);

		imageView = (ImageView) findViewById(R.id.deviceImageView);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		System.out.println("URL in PictureViewActivity-->>" + uri.toString());
		// The thread starts before the dialog views are looked up. This works because handler's
		// messages are handled on the main thread only after onCreate returns.
		ImageDownloadThread imageDownloadThread = new ImageDownloadThread(uri.toString(), handler);
		Thread thread = new Thread(imageDownloadThread);
		thread.start();
		
		// A second copy of the picture_view layout is inflated for the dialog, so textView and
		// progressBar are views inside the dialog, not the activity's own.
		View v = LayoutInflater.from(this).inflate(R.layout.picture_view, null);
		textView = (TextView)v.findViewById(R.id.deviceTextView);
		textView.setText("progress...");
		progressBar = (ProgressBar)v.findViewById(R.id.deviceProgressBar);
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		alertDialog = builder.create();
		alertDialog.show();
		
	}

	class ImageDownloadThread implements Runnable {

		private String urlString = null;
		private Handler handler = null;

		public ImageDownloadThread(String urlString, Handler handler) {
			this.urlString = urlString;
			this.handler = handler;
		}

		@Override
		public void run() {
			System.out.println("downloadImage-->>>");
			URL url;
			try {
				url = new URL(urlString);
				URLConnection urlConnection = url.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.connect();
				InputStream is = urlConnection.getInputStream();
				int size = urlConnection.getContentLength();
				
				Message message = new Message();
				message.what = 1;
				message.getData().putInt("size", size);
				System.out.println("size-->>"+size);
				
				// A known length lets the bytes be gathered into one array of exactly that size
				// and reported as progress. getContentLength() gives -1 when the server sends no
				// length.
				if (size >= 0) {
					byte[] imgData = new byte[size];
					byte[] temp = new byte[1024];
					int readLen = 0;
					int destPos = 0;
					while (destPos < size
							&& (readLen = is.read(temp, 0, Math.min(temp.length, size - destPos))) > 0) {
						System.out.println("readLen-->>"+readLen);
						System.arraycopy(temp, 0, imgData, destPos, readLen);
						System.out.println("read-->>" + temp);
						destPos += readLen;
						Message progressMessage = handler.obtainMessage();
						progressMessage.what = 1;
						progressMessage.getData().putInt("size", size);
						//写入当前下载位置数据
						progressMessage.getData().putInt("currentPos", destPos);
						handler.sendMessage(progressMessage);
						System.out.println("Download-->>" + destPos);
					}
					Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0,imgData.length);
					System.out.println("Download Done-->>");
					
					// drawable is set before message 0 is sent, so the main thread finds the
					// decoded picture when it handles that message.
					drawable = new BitmapDrawable(null, bitmap);
					message = handler.obtainMessage();
					message.what = 0;
					message.getData().putInt("size", size);
					message.getData().putInt("currentPos", destPos);
					handler.sendMessage(message);
				} else {
					// no content length: the picture is decoded straight from the stream
					drawable = new BitmapDrawable(null, BitmapFactory.decodeStream(is));
					// An empty message carries no size or position, so the main thread computes
					// 0f/0 = NaN, which casts to 0 and shows 0% just before the dialog is closed.
					handler.sendEmptyMessage(0);
				}
				is.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure leaves the dialog open and shows the exception text in it through
				// message -1.
				Message message = handler.obtainMessage(-1);
				message.getData().putString("error", e.toString());
				handler.sendMessage(message);
			}
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					int size0 = msg.getData().getInt("size");
					int currentPos0 = msg.getData().getInt("currentPos");
					// Float division keeps the fraction: 1024 of 2500 bytes gives 0.4096, shown as
					// 40%.
					float temp0 = (float)currentPos0/size0;
					int result0 = (int)(temp0*100);
					progressBar.setProgress(result0);
					textView.setText(String.valueOf(result0)+"%");
					// The dialog is closed only here, once the picture is ready to show.
					alertDialog.cancel();
					imageView.setImageDrawable(drawable);
					break;
				case 1:
					int size = msg.getData().getInt("size");
					int currentPos = msg.getData().getInt("currentPos");
					float temp = (float)currentPos/size;
					int result = (int)(temp*100);
					progressBar.setProgress(result);
					textView.setText(String.valueOf(result)+"%");
					
					break;
				case -1:
					String error = msg.getData().getString("error");
					System.out.println("download err !" + error);
					textView.setText(error);
					break;
				default:
					break;

				}
			}
		}
	};
}
