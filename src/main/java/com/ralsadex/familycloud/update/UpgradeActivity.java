/*
 * Screen that hosts the update flow. It stops UpgradeService, publishes itself in the static
 * instance field for UpdateManager, reads the tips, version and URL extras, and hands them to
 * UpdateManager to show the prompt. Without extras no dialog appears and the activity stays open
 * empty. The remaining lifecycle overrides only call their superclass.
 */
package com.ralsadex.familycloud.update;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class UpgradeActivity extends Activity {
	
	private static String TAG = "UpgradeActivity";
	
	private static String mUpTips = "";
	private static String mNewVer = "";
	private static String mApkURL = "";
	/**
	 * Read by UpdateManager to locate files, start the installer and finish this screen; it holds
	 * the most recently created instance.
	 */
	static Activity instance=null;
	
	protected static final int GET_DOWNLOAD_POSITION = 0;
	protected static final int GET_BTNOK_CLICK = GET_DOWNLOAD_POSITION + 1;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent mintent = new Intent(UpgradeActivity.this, UpgradeService.class);
		// The service has already launched this screen, so it is stopped here.
		stopService(mintent);
        
        Bundle extras = UpgradeActivity.this.getIntent().getExtras();
        // This must be assigned before the UpdateManager is created, because its button and
        // handler callbacks use it.
        instance = UpgradeActivity.this;
        
        if (extras!=null)
        {
        	// These keys match the ones UpgradeService puts into the bundle.
        	mUpTips = extras.getString("uptips");//uptips
        	mNewVer = extras.getString("newver");//newver
        	mApkURL = extras.getString("apkurl");//apkpath
        	Log.d(TAG, "mUpTips = " + mUpTips);
        	Log.d(TAG, "mNewVer = " + mNewVer);
        	Log.d(TAG, "mApkURL = " + mApkURL);

            UpdateManager mUpdateManager = new UpdateManager(UpgradeActivity.this,mUpTips,mNewVer,mApkURL);
            mUpdateManager.checkUpdateInfo();
        }
        
 
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    
    }
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume(){
        super.onResume();
    }
    @Override
    protected void onStart(){
        super.onStart();
    }
    @Override
    protected void onStop(){
        super.onStop();
    }
    
    
   
}
