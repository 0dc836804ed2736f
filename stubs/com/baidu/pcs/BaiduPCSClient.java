/*
 * Stand-in for the storage client of the Baidu cloud SDK (com.baidu.pcs.BaiduPCSClient), which no
 * registry serves. A small working replacement: the cloud is a folder of this machine named by the
 * setting "localRoot" (cloud path "/a/b" is the file localRoot/a/b). startLocalServer starts an
 * HTTP server on 127.0.0.1 that answers the stream (method=download) and thumbnail
 * (method=generate) URLs for that folder (see BaiduPCSLocalServer).
 */
package com.baidu.pcs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduPCSClient {

    /** Setting: the folder of this machine that holds the cloud's files. */
    public static String localRoot = new File(System.getProperty("java.io.tmpdir"), "baidu-pcs").getPath();

    /** Error codes of this stand-in (0 is success). */
    static final int ERROR_NOT_SIGNED_IN = 1;
    static final int ERROR_BAD_PATH = 2;
    static final int ERROR_NOT_FOUND = 3;
    static final int ERROR_IO = 4;

    private static final String[] IMAGE_ENDINGS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] AUDIO_ENDINGS = {"mp3", "wma", "wav", "aac", "m4a", "ogg", "flac", "ape", "amr", "mid"};
    private static final String[] VIDEO_ENDINGS = {"mp4", "3gp", "avi", "mkv", "wmv", "flv", "mov", "rmvb", "rm", "mpg", "mpeg", "ts", "m4v"};

    private static BaiduPCSLocalServer server = null;

    private String accessToken = null;

    public void setAccessToken(String token) {
        accessToken = token;
    }

    /**
     * Direct children of the folder at path, sorted by "name", "time" or "size", order "asc" or
     * "desc". An unknown folder gives list == null and a non-zero errorCode.
     */
    public BaiduPCSActionInfo.PCSListInfoResponse list(String path, String by, String order) {
        BaiduPCSActionInfo.PCSListInfoResponse ret = new BaiduPCSActionInfo.PCSListInfoResponse();
        if (!isValidToken(accessToken)) {
            fail(ret.status, ERROR_NOT_SIGNED_IN, "access token invalid");
            return ret;
        }
        String cloudPath = normalize(path);
        File dir = cloudPath == null ? null : toLocalFile(cloudPath);
        if (dir == null) {
            fail(ret.status, ERROR_BAD_PATH, "bad path: " + path);
            return ret;
        }
        File[] children = dir.listFiles();
        if (!dir.isDirectory() || children == null) {
            fail(ret.status, ERROR_NOT_FOUND, "no such folder: " + path);
            return ret;
        }
        List<BaiduPCSActionInfo.PCSCommonFileInfo> list = new ArrayList<BaiduPCSActionInfo.PCSCommonFileInfo>();
        for (File child : children) {
            list.add(toInfo(child, child(cloudPath, child.getName())));
        }
        Collections.sort(list, comparator(by));
        if ("desc".equals(order)) {
            Collections.reverse(list);
        }
        ret.list = list;
        return ret;
    }

    /** Deletes the files and folders (with their contents) at the given cloud paths. */
    public BaiduPCSActionInfo.PCSSimplefiedResponse deleteFiles(List<String> files) {
        BaiduPCSActionInfo.PCSSimplefiedResponse ret = new BaiduPCSActionInfo.PCSSimplefiedResponse();
        if (!isValidToken(accessToken)) {
            fail(ret, ERROR_NOT_SIGNED_IN, "access token invalid");
            return ret;
        }
        for (String path : files) {
            String cloudPath = normalize(path);
            File f = cloudPath == null || cloudPath.equals("/") ? null : toLocalFile(cloudPath);
            if (f == null) {
                fail(ret, ERROR_BAD_PATH, "bad path: " + path);
            } else if (!f.exists()) {
                fail(ret, ERROR_NOT_FOUND, "no such file: " + path);
            } else if (!deleteTree(f)) {
                fail(ret, ERROR_IO, "cannot delete: " + path);
            }
        }
        return ret;
    }

    /** Every picture of the cloud, sorted by path. */
    public BaiduPCSActionInfo.PCSListInfoResponse listImage() {
        return listByEndings(IMAGE_ENDINGS);
    }

    /** Every sound file of the cloud, sorted by path. */
    public BaiduPCSActionInfo.PCSListInfoResponse listAudio() {
        return listByEndings(AUDIO_ENDINGS);
    }

    /** Every video of the cloud, sorted by path. */
    public BaiduPCSActionInfo.PCSListInfoResponse listVideo() {
        return listByEndings(VIDEO_ENDINGS);
    }

    /**
     * Starts (once) the HTTP server that answers the stream and thumbnail URLs for the cloud
     * folder, on 127.0.0.1 and the given port (0: any free port). Returns its base URL, e.g.
     * "http://127.0.0.1:40123", for the app's host setting.
     */
    public static synchronized String startLocalServer(int port) throws IOException {
        if (server == null) {
            BaiduPCSLocalServer s = new BaiduPCSLocalServer(port);
            s.start(5000, true);
            server = s;
        }
        return "http://127.0.0.1:" + server.getListeningPort();
    }

    public static synchronized void stopLocalServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    // ---------------------------------------------------------------- shared with the server

    static boolean isValidToken(String token) {
        return token != null && token.length() > 0 && !token.equals("null");
    }

    /** "/a//b/" gives "/a/b", "" gives "/"; null for a relative path or one with "." or "..". */
    static String normalize(String path) {
        if (path == null || !path.startsWith("/")) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String seg : path.split("/")) {
            if (seg.length() == 0) {
                continue;
            }
            if (seg.equals(".") || seg.equals("..") || seg.indexOf('\\') >= 0) {
                return null;
            }
            sb.append('/').append(seg);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /** The file of this machine holding a normalized cloud path. */
    static File toLocalFile(String cloudPath) {
        return cloudPath.equals("/") ? new File(localRoot) : new File(localRoot, cloudPath.substring(1));
    }

    // ---------------------------------------------------------------- private

    private BaiduPCSActionInfo.PCSListInfoResponse listByEndings(String[] endings) {
        BaiduPCSActionInfo.PCSListInfoResponse ret = new BaiduPCSActionInfo.PCSListInfoResponse();
        if (!isValidToken(accessToken)) {
            fail(ret.status, ERROR_NOT_SIGNED_IN, "access token invalid");
            return ret;
        }
        List<BaiduPCSActionInfo.PCSCommonFileInfo> list = new ArrayList<BaiduPCSActionInfo.PCSCommonFileInfo>();
        collect(new File(localRoot), "/", endings, list);
        Collections.sort(list, new Comparator<BaiduPCSActionInfo.PCSCommonFileInfo>() {
            @Override
            public int compare(BaiduPCSActionInfo.PCSCommonFileInfo a, BaiduPCSActionInfo.PCSCommonFileInfo b) {
                return a.path.compareTo(b.path);
            }
        });
        ret.list = list;
        return ret;
    }

    private static void collect(File dir, String cloudPath, String[] endings,
                                List<BaiduPCSActionInfo.PCSCommonFileInfo> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String childPath = child(cloudPath, child.getName());
            if (child.isDirectory()) {
                collect(child, childPath, endings, out);
            } else if (hasEnding(child.getName(), endings)) {
                out.add(toInfo(child, childPath));
            }
        }
    }

    private static boolean hasEnding(String name, String[] endings) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1).toLowerCase();
        for (String e : endings) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    private static String child(String cloudPath, String name) {
        return cloudPath.equals("/") ? "/" + name : cloudPath + "/" + name;
    }

    private static BaiduPCSActionInfo.PCSCommonFileInfo toInfo(File f, String cloudPath) {
        BaiduPCSActionInfo.PCSCommonFileInfo info = new BaiduPCSActionInfo.PCSCommonFileInfo();
        info.path = cloudPath;
        info.isDir = f.isDirectory();
        info.size = info.isDir ? 0 : f.length();
        info.mTime = f.lastModified() / 1000;
        return info;
    }

    private static Comparator<BaiduPCSActionInfo.PCSCommonFileInfo> comparator(final String by) {
        return new Comparator<BaiduPCSActionInfo.PCSCommonFileInfo>() {
            @Override
            public int compare(BaiduPCSActionInfo.PCSCommonFileInfo a, BaiduPCSActionInfo.PCSCommonFileInfo b) {
                if ("time".equals(by) && a.mTime != b.mTime) {
                    return a.mTime < b.mTime ? -1 : 1;
                }
                if ("size".equals(by) && a.size != b.size) {
                    return a.size < b.size ? -1 : 1;
                }
                return a.path.compareTo(b.path);
            }
        };
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return f.delete();
    }

    private static void fail(BaiduPCSActionInfo.PCSSimplefiedResponse status, int code, String message) {
        status.errorCode = code;
        status.message = message;
    }
}
