package com.ralsadex.dlnaplayer.activities;

import android.app.Activity;
import android.os.Bundle;

import com.ralsadex.familycloud.R;

public class AboutActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
	
}
