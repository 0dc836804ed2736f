/*
 * Holds application-wide values that other classes share: ports, status and message codes, screen
 * ids, file type ids, format markers, device-type prefixes and storage paths. The final fields are
 * fixed. The non-final static fields are shared global state that any class can read or reassign
 * at runtime, such as the device identity, the remote controller and the feature switches.
 */
package com.ralsadex.familycloud.common;

import com.ralsadex.multiscreen.controller.RemoteController;

public class MyConstant {

    public static final String TAG = "lyr";
    public static boolean LOG_SWITCH = true;

    /**
     * The five ports are distinct values between 6537 and 8348, so none equals another.
     */
    public static final int socketServicePort = 7891;
    public static final int sharedServicePort = 7890;
    public static final int httpServicePort = 8348;
    public static final int cmdPort = 6537;
    public static final int broadCastPort = 6544;
    /**
     * Where the UDP discovery entry and exit are sent. Runs and tests on one machine set it to
     * 127.0.0.1.
     */
    public static String broadcastAddress = "255.255.255.255";

    /**
     * NoSDCard, NoShared and NoSpaceOfSDCard take 1 to 3. SharedOk takes 0, and the NoSpace image,
     * audio and video codes take 4 to 6, so these seven values are all distinct.
     */
    public static final int NoSDCard = 1;
    public static final int NoShared = 2;
    public static final int NoSpaceOfSDCard = 3;

    /**
     * Null until assigned at runtime, so readers must handle the unset case.
     */
    public static String deviceUuidString = null;
    public static String deviceNameString = null;
    public static String deviceIp = null;

    /**
     * One shared reference that stays null until a caller stores a controller.
     */
    public static RemoteController remoteController = null;

    public static String deCoderType = "gb2312";
    public static String getSharedPath = "1*1";
    public static String getSharedPathError = "2*2";
    public static String getSharedPathEmpty = "3*3";
    public static String getSearchPath = "4*4";
    public static String sharedPicture = "picture";
    public static String sharedAudio = "audio";
    public static String sharedVideo = "video";
    public static String sharedInit = "init";

    public static final int MAIN_UI_ACTIVITY = 1;
    public static final int MY_PICTURE_ACTIVITY = 2;

    /**
     * Screen ids are 0, 3 to 22 and 25 to 27; 25 is declared further down. They skip 1 and 2, so
     * none equals MAIN_UI_ACTIVITY or MY_PICTURE_ACTIVITY.
     */
    public static final int g_MainActivity = 0;
    public static final int g_MyGridViewFolderContentActivity = 3;
    public static final int g_MyPictureActivity = 4;
    public static final int g_DeviceContentActivity = 5;
    public static final int g_MainUiActivity = 6;
    public static final int g_MyAboutActivity = 7;
    public static final int g_MyHelpActivity = 8;
    public static final int g_MySetupActivity = 9;
    public static final int g_MyListViewFolderContentActivity = 10;
    public static final int g_MyVideoActivity = 11;
    public static final int g_MyMusicActivity = 12;
    public static final int g_SetupShareActivity = 13;
    public static final int g_MyVideoFolderActivity = 14;
    public static final int g_MySharedFileActivity = 15;
    public static final int g_MyPrivateProtocloPictureActivity = 16;
    public static final int g_MyPrivateProtocloVideoActivity = 17;
    public static final int g_MyPrivateProtocolMusicActivity = 18;
    public static final int g_MyFolderDLNAActivity = 19;
    public static final int g_MyFolderActivity = 20;
    public static final int g_MySearchActivity = 21;
    public static final int g_MySharedFileRooPathActivity = 22;
    public static final int g_BaiduLoginActivity = 26;
    public static final int g_BaiduAllFileActivity = 27;

    public static String isNotFirst = "first";
    public static String MusicIsNotFirst = "musicfirst";
    public static String VideoIsNotFirst = "videofirst";
    public static String appInfo = "info";
    /**
     * Type ids run 1 to 4 and are non-final, so any class can change them for all readers.
     */
    public static int audioType = 1;
    public static int videoType = 2;
    public static int pictureType = 3;
    public static int folderType = 4;
    public static final int g_MySubHelpActivity = 25;
    public static String rootSdCard = "/mnt/sdcard/";
    public static String downloadDir = "TCLCloud/";
    /**
     * 50 * 1024 * 1024 evaluates to 52,428,800. That fits in an int, but multiplying it by 41 or
     * more in int arithmetic overflows.
     */
    public static int sdCardSpace = 50 * 1024 * 1024;
    public static int block = 4096;

    /**
     * Format markers "0" to "3" and the path markers "4" and "5" below are six distinct strings.
     */
    public static String fileFormat = "0";
    public static String folderFormat = "1";
    public static String emptyFormat = "2";
    public static String rootPathFormat = "3";

    public static String rootPath = "4";
    public static String normalPath = "5";
    public static int showTime = 0;
    public static String PC = "PC-";
    public static String TV = "TV-";
    public static String PHONE = "PHONE-";
    public static String IPHONE = "IPHONE-";
    public static String IPAD = "IPAD-";
    public static String PAD = "PAD-";
    public static String BAIDU = "BAIDU-";
    public static String UNKNOWN = "unknown";
    public static String THUMBNAILS = ".TCL_thumbnails";

    public static String mXmlURL =  "http://cdn.example/app-dev/familycloud.xml";



    /**
     * Download states 100 to 106 do not overlap the 0 to 3 result codes below.
     */
    public static final int DOWN_START = 100;
    public static final int DOWN_ERROR = 101;
    public static final int DOWN_UPDATE = 102;
    public static final int DOWN_OVER = 103;
    public static final int DOWN_CANCEL = 104;
    public static final int DOWN_SAVEDIRERROR = 105;
    public static final int DOWN_END = 106;
    public static final int SUCCESS = 1;
    public static final int ERROR = 0;
    public static final int EMPTY = 2;
    public static final int START = 3;
    public static int imageSize = 0;
    public static final int SharedOk = 0;
    public static final int NoSpaceImage = 4;

    public static final int NoSpaceAudio = 5;
    public static final int NoSpaceVideo = 6;
    /**
     * These flags and refreshTime are non-final, so a change by any class is seen by all others.
     */
    public static boolean isNewVersion = false;
    public static int refreshTime = 7000;

    public static boolean isOpenPrinter = false;
    public static boolean isOpenBaidu = false;

}
