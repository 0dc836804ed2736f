/*
 * Stand-in for the answer types of the Baidu cloud SDK's storage client (com.baidu.pcs), which no
 * registry serves: plain holders with the public fields the app reads.
 */
package com.baidu.pcs;

import java.util.List;

public class BaiduPCSActionInfo {

    /** Outcome of a request: errorCode 0 and message "ok" on success. */
    public static class PCSSimplefiedResponse {
        public int errorCode = 0;
        public String message = "ok";
    }

    /** One file or folder of the cloud. */
    public static class PCSCommonFileInfo {
        /** Full cloud path, e.g. "/apps/x/a.jpg". */
        public String path;
        public boolean isDir;
        /** Bytes; 0 for a folder. */
        public long size;
        /** Last change, seconds since 1970. */
        public long mTime;
    }

    /** A listing: list is null when the request failed, and status then says why. */
    public static class PCSListInfoResponse {
        public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
        public List<PCSCommonFileInfo> list;
    }
}
