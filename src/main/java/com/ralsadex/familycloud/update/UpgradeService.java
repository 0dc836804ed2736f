/*
 * Background check for a newer app version. On creation it starts a thread that reads the
 * installed versionName, fetches an XML manifest from MyConstant.mXmlURL, and parses its version,
 * url and description tags. If the server version compares as newer, it launches UpgradeActivity
 * in a new task and passes those values as extras. A failure at any step is logged or ignored, and
 * the thread ends without launching anything. The manifest results travel from
 * try_get_upgrade_version to the launch code through static fields.
 */
package com.ralsadex.familycloud.update;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.Xml;

import com.ralsadex.familycloud.common.MyConstant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class UpgradeService extends Service {
	
	private static String TAG = "UpgradeService";
	
	private static int mHttpTimeOut =  5000;//HTTP头中的连接时间	
	private static String mApkUrl = "";
	private static String mUpgradeTips = "";
	/**
	 * Replaced by each successful parse in try_get_upgrade_version.
	 */
	private static UpdataInfo mUpgradeInfo = new UpdataInfo();
	
	
	/**
	 * This is a started service only, so binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		//无绑定功能
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "upgrade service start...");
		Log.v("upgrade_dev", "--------->>>>>");
		
		// The package lookup and network fetch run on this thread rather than in onCreate's main
		// thread.
		new Thread() 
    	{
    		public void run()
    		{
    			//获取当前包版本号
        		String pkg_ver="";
    			String serv_ver="";
    			
    			try 
    			{
    		        pkg_ver = try_get_pkgver();
    		    } 
    		    catch (Exception e) 
    		    {
    		        Log.v("upgrade_dev", "currentVerNum error:" + pkg_ver);
    		        return;
    		    }
    			Log.d(TAG, "this apk version = " + pkg_ver);
    			//下载包版本号
    			try 
    			{
			    	serv_ver = try_get_upgrade_version(MyConstant.mXmlURL);
			    	Log.v("upgrade_dev", "severVerNum :" + serv_ver);
			    	// "downxmlerr" is the marker that try_get_upgrade_version returns when the
			    	// fetch or the parse throws.
			    	if(serv_ver != null && serv_ver.equals("downxmlerr"))
			    	{	//下载主机版本号错误
			    		return;
			    	}
    		    } 
    		    catch (Exception e) 
    		    {
    		        Log.v("upgrade_dev", "severVerNum error:" + serv_ver);
    		        return;
    		    }
    			
    			try
    			{
    				Log.v("upgrade_dev", "currentVerNum :" + pkg_ver);
    				Log.v("upgrade_dev", "severVerNum :" + serv_ver);
    				// A negative result means the installed version is older. A null version name,
    				// or a numeric part too long for a long, throws inside this try, so nothing is
    				// launched.
    				if ((compareVersion(pkg_ver, serv_ver) < 0)  && !serv_ver.equals("downxmlerr")  && 
							!pkg_ver.equals("getpkgstrerr") && !pkg_ver.equals(serv_ver))//big=new,small=older
    				{
    					Log.d(TAG, "find new apk versiong = " + serv_ver);
    					Intent mIntent = new Intent();// 创建Intent对象
						// A new-task flag is required to start an activity from a service context.
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mIntent.setClass(UpgradeService.this, UpgradeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("newver",serv_ver);//newver
						bundle.putString("apkurl",mApkUrl);//apkurl
						bundle.putString("uptips", mUpgradeTips);//uptips
						mIntent.putExtras(bundle);
	            		startActivity(mIntent);
    				}
    			}
    			catch(Exception e)
    			{
    					
    			}
    			
    		}
    	}.start();	
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "upgrade service stop");
		super.onDestroy();
	}
	
	// dotted versions compare part by part, numbers as numbers: 1.9 is older than 1.10
	private static int compareVersion(String a, String b) {
		// The pattern escapes the dot because split takes a regular expression.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Missing parts count as "0", so "1.2" and "1.2.0" compare equal.
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// For example, "1.2" against "1.2.1" compares 2 with 2, then 0 with 1, which returns a
			// negative value. Parts that are not all digits, such as "2b", fall back to string
			// order.
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.valueOf(p).compareTo(Long.valueOf(q)) : p.compareTo(q);
			if (c != 0)
				return c;
		}
		return 0;
	}

	private String try_get_upgrade_version(String xmlurl)
	{
		// As a side effect, mUpgradeInfo, mApkUrl and mUpgradeTips are set for the launch step.
		String ver_ret = "";
    	URL url;
    	try 
    	{
    		url = new URL(xmlurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(mHttpTimeOut);
			InputStream is=conn.getInputStream();
			mUpgradeInfo = getUpdataInfo(is);		
			ver_ret = mUpgradeInfo.getVersion();
			mApkUrl = mUpgradeInfo.getUrl();
			mUpgradeTips = mUpgradeInfo.getDescription();	
    	}
    	catch (Exception e) 
    	{
    		// Any exception, whether a bad URL, I/O or an XML error, becomes this marker instead
    		// of propagating.
    		ver_ret="downxmlerr";
    	}
		return ver_ret;
	}
	
	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception{        
        // Tags are matched by name at any depth, and tags other than the three are skipped.
        XmlPullParser  parser = Xml.newPullParser();
        parser.setInput(is,"utf-8");
        int type = parser.getEventType();
        UpdataInfo info = new UpdataInfo();
        while(type!=XmlPullParser.END_DOCUMENT ){
                switch (type) {
                case XmlPullParser.START_TAG:
                        if("version".equals(parser.getName())){
                                // nextText reads the element's text content; if a tag repeats, the
                                // later one is set last.
                                info.setVersion(parser.nextText());
                        }else if ("url".equals(parser.getName())){
                                info.setUrl(parser.nextText());
                        }else if ("description".equals(parser.getName())){
                                info.setDescription(parser.nextText());
                        }
                        break;                
                }
                type = parser.next();
        }
        return info;
	}

	private String try_get_pkgver() throws Exception
	{
		PackageManager packageManager = getPackageManager();
	    PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
	    // This is the manifest's versionName, not the integer versionCode, so comparison goes
	    // through compareVersion.
	    String version = packInfo.versionName;
	    return version;
	}
}
