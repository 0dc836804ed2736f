/*
 * Builds a path to an .mp4 file in the DCIM/Camera folder of external storage. As soon as the
 * screen is created, it passes that path as the intent data to DlnaMediaPlayerActivity, which
 * reads it with getIntent().getData().
 */
package com.ralsadex.dlnaplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.ralsadex.familycloud.R;

public class AboutActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		String SdcardDirString = Environment.getExternalStorageDirectory().getPath();
		String videoUrlString = SdcardDirString +"/DCIM/Camera/Wildlife1111.mp4";

		System.out.println("videoUrl-->>>"+ videoUrlString);
		Intent videoIntent = new Intent("video");
		videoIntent.setData(Uri.parse(videoUrlString));
		videoIntent.setClass(AboutActivity.this, DlnaMediaPlayerActivity.class);
		startActivity(videoIntent);
		
	}
	
}
