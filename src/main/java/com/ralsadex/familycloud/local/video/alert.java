/*
 * Wraps an Android Dialog so a yes or no choice reaches a Handler as one empty message. Each of
 * OK, Cancel and a cancel such as the back key goes through answer(). The mAnswered flag passes on
 * only the first of these, so a double tap or a cancel during dismissal cannot post two messages.
 */
package com.ralsadex.familycloud.local.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralsadex.familycloud.R;

/**
 * A confirm dialog for the players (layout alert, style messagebox): a title, a message and two
 * buttons. OK sends okWhat to the handler, Cancel (and BACK) sends cancelWhat; either closes the
 * dialog.
 */
public class alert {

	/**
	 * Created once per alert and never replaced, so show() after an answer reopens a dialog whose
	 * clicks are ignored.
	 */
	private final Dialog mDialog;
	private final Handler mHandler;
	private final int mOkWhat;
	private final int mCancelWhat;
	/**
	 * Set on the first answer and never reset.
	 */
	private boolean mAnswered = false;

	public alert(Context context, Handler handler, String title, String msg, int okWhat, int cancelWhat) {
		mHandler = handler;
		mOkWhat = okWhat;
		mCancelWhat = cancelWhat;
		mDialog = new Dialog(context, R.style.messagebox);
		// Android requires this before setContentView, or the window feature request throws.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.alert);
		((TextView) mDialog.findViewById(android.R.id.title)).setText(title);
		((TextView) mDialog.findViewById(android.R.id.message)).setText(msg);
		Button ok = (Button) mDialog.findViewById(android.R.id.button1);
		Button cancel = (Button) mDialog.findViewById(android.R.id.button2);
		ok.setText(R.string.ok);
		cancel.setText(R.string.cancel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(mOkWhat);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(mCancelWhat);
			}
		});
		// Back key and other cancel() paths report cancelWhat, the same as the Cancel button.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				answer(mCancelWhat);
			}
		});
	}

	/**
	 * Dismisses before posting, so the dialog is already closed when the handler runs the message.
	 */
	private void answer(int what) {
		if (mAnswered) {
			return;
		}
		mAnswered = true;
		mDialog.dismiss();
		// With a null handler the dialog only closes.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	public void show() {
		mDialog.show();
	}
}
