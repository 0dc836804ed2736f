package com.ralsadex.familycloud.baidu;

import android.net.Uri;

import com.ralsadex.familycloud.MainActivity;

/**
 * Root path and app credentials used for Baidu PCS requests.
 */
public class BaiduPCSAPIConfig {
    /**
     * 赋予应用PCS目录权限后的根目录
     */
    public static final String mbRootPath = "/apps/PCS测试APP";

    /**
     * 你在百度开发者平台的应用对应的API Key
     */
    public static final String mbApiKey = "YOUR_API_KEY";

    /**
     * 你在百度开发者平台的应用对应的Secret key
     */
    public static final String mbApiSecret = "YOUR_API_SECRET";

    /**
     * Host of the PCS stream and thumbnail URLs (method=download / method=generate). A setting:
     * runs and tests point it at the stand-in's server on this machine.
     */
    public static String mbPcsHost = "https://pcs.baidu.com";

    /** The stream URL (method=download) of a cloud file, its path URL-encoded. */
    public static String streamUrl(String path) {
        return mbPcsHost + "/rest/2.0/pcs/stream?method=download&access_token=" + MainActivity.mbOauth + "&path=" + Uri.encode(path, "/");
    }

    /** The thumbnail URL (method=generate, 1600x1600) of a cloud picture, its path URL-encoded. */
    public static String thumbnailUrl(String path) {
        return mbPcsHost + "/rest/2.0/pcs/thumbnail?method=generate&path=" + Uri.encode(path, "/")
                + "&quality=100&width=1600&height=1600&access_token=" + MainActivity.mbOauth;
    }
}
