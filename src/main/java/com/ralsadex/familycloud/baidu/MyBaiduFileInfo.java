/*
 * Groups the entries of a PCS list response by the name of each entry's parent directory. It
 * returns one MyCurrentPathFilesTypeInfo per distinct name, holding one MyFilesInfo per entry. The
 * three public methods run the same pass over image, audio and video responses, and only the image
 * pass also builds a thumbnail URL through BaiduPCSAPIConfig. For each entry the pass scans the
 * groups built so far and appends to a match or starts a new group, so groups keep the order in
 * which their directory first appears and files keep response order. No state is kept between
 * calls: each call returns a new list and then logs it.
 */
package com.ralsadex.familycloud.baidu;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.sharedFilesInfo.MyCurrentPathFilesTypeInfo;
import com.ralsadex.familycloud.sharedFilesInfo.MyFilesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns PCS list responses into one group per parent directory. Every entry path needs at least
 * one "/". A path without one makes segments.length - 2 negative and throws.
 */
public class MyBaiduFileInfo {

    /**
     * Only the last directory name is compared, so files under /a/photos and /b/photos land in one
     * group whose current path is photos. Each entry costs one scan of the group list, so the work
     * grows with entries times distinct directories.
     */
    public List<MyCurrentPathFilesTypeInfo> getBaiduImage(BaiduPCSActionInfo.PCSListInfoResponse image_r) {
        int i;
        List<MyCurrentPathFilesTypeInfo> myCurrentPathPictureFilesInfoList = new ArrayList<MyCurrentPathFilesTypeInfo>();
        int n = image_r.list.size();
        for (i = 0; i < n; i++) {
            String path = image_r.list.get(i).path;

            // Example: /apps/photos/a.jpg splits to "", apps, photos, a.jpg, giving parent photos
            // and name a.jpg. An absolute path always yields an empty first element, which keeps
            // index length - 2 in range.
            String[] segments = path.split("/");

            String faterDir = segments[segments.length - 2];
            // A root-level file such as /a.jpg splits to "" and a.jpg, so the empty parent is
            // replaced by / and root files group under that name.
            if (faterDir.equals("")) {
                faterDir = "/";
            }
            String fileName = segments[segments.length - 1];
            // Size and mtime become strings by concatenation, once per entry, for whichever branch
            // below builds the MyFilesInfo; mtime is stored with setFileDruation.
            String fileSize = "" + image_r.list.get(i).size;
            String fileTime = image_r.list.get(i).mTime + "";

            boolean isExistDir = false;
            int dirNum = myCurrentPathPictureFilesInfoList.size();
            // Directory names are unique in the list, because a group is added only when this scan
            // finds no match. At most one group receives the file, even though the loop does not
            // stop early.
            for (int j = 0; j < dirNum; j++) {
                if (myCurrentPathPictureFilesInfoList.get(j).getCurrentPath().equals(faterDir)) {
                    MyFilesInfo myFilesInfo = new MyFilesInfo();
                    myFilesInfo.setFileName(fileName);
                    myFilesInfo.setFilePath(path);
                    myFilesInfo.setFileSize(fileSize);
                    myFilesInfo.setFileDruation(fileTime);

                    // The path is URL-encoded. The token is read from MainActivity.mbOauth when
                    // the entry is built, not when the URL is used.
                    String thumbnailsPath = BaiduPCSAPIConfig.thumbnailUrl(path);
                    myFilesInfo.setFileThumbnailsPath(thumbnailsPath);

                    // Appends to the group's own list object, so the group already in the result
                    // sees the new file without being replaced.
                    myCurrentPathPictureFilesInfoList.get(j).getCurrentPathAllFiles().add(myFilesInfo);
                    isExistDir = true;
                }
            }
            // First file seen for this directory name: start a group holding a one-element list.
            // Later files with the same parent are added by the loop above.
            if (!isExistDir) {
                List<MyFilesInfo> myFileInfoList = new ArrayList<MyFilesInfo>();
                MyCurrentPathFilesTypeInfo myCurrentPathFilesTypeInfo = new MyCurrentPathFilesTypeInfo();
                MyFilesInfo myFilesInfo = new MyFilesInfo();
                myFilesInfo.setFileName(fileName);
                myFilesInfo.setFilePath(path);

                // Built here as well, so every image entry, first in its directory or not, carries
                // the thumbnail URL that the logging pass below reads.
                String thumbnailsPath = BaiduPCSAPIConfig.thumbnailUrl(path);
                myFilesInfo.setFileThumbnailsPath(thumbnailsPath);
                myFilesInfo.setFileSize(fileSize);
                myFilesInfo.setFileDruation(fileTime);
                myFileInfoList.add(myFilesInfo);
                myCurrentPathFilesTypeInfo.setCurrentPath(faterDir);
                myCurrentPathFilesTypeInfo.setCurrentPathAllFiles(myFileInfoList);
                myCurrentPathPictureFilesInfoList.add(myCurrentPathFilesTypeInfo);
            }
        }

        // Logging pass only; it reads the finished groups and changes nothing.
        for (i = 0; i < myCurrentPathPictureFilesInfoList.size(); i++) {
            MyLog.v("image dir:" + myCurrentPathPictureFilesInfoList.get(i).getCurrentPath());
            for (int j = 0; j < myCurrentPathPictureFilesInfoList.get(i).getCurrentPathAllFiles().size(); j++) {
                MyLog.v("   path:" + myCurrentPathPictureFilesInfoList.get(i).getCurrentPathAllFiles().get(j).getFilePath());
                // The access token is masked before logging
                String thumbnailsPath = myCurrentPathPictureFilesInfoList.get(i).getCurrentPathAllFiles().get(j).getFileThumbnailsPath();
                MyLog.v("   thumbnailsPath:" + thumbnailsPath.substring(0, thumbnailsPath.indexOf("access_token=")) + "access_token=***");
            }
        }
        return myCurrentPathPictureFilesInfoList;
    }

    /**
     * Same grouping as getBaiduImage, but no thumbnail path is set on these entries.
     */
    public List<MyCurrentPathFilesTypeInfo> getBaiduAudio(BaiduPCSActionInfo.PCSListInfoResponse audio_r) {

        List<MyCurrentPathFilesTypeInfo> myCurrentPathAudioFilesInfoList = new ArrayList<MyCurrentPathFilesTypeInfo>();

        int n = audio_r.list.size();
        for (int i = 0; i < n; i++) {
            String path = audio_r.list.get(i).path;

            String[] segments = path.split("/");
            String faterDir = segments[segments.length - 2];
            if (faterDir.equals("")) {
                faterDir = "/";
            }
            String fileName = segments[segments.length - 1];
            String fileSize = "" + audio_r.list.get(i).size;
            String fileTime = audio_r.list.get(i).mTime + "";

            boolean isExistDir = false;
            int dirNum = myCurrentPathAudioFilesInfoList.size();

            for (int j = 0; j < dirNum; j++) {
                if (myCurrentPathAudioFilesInfoList.get(j).getCurrentPath().equals(faterDir)) {
                    MyFilesInfo myFilesInfo = new MyFilesInfo();
                    myFilesInfo.setFileName(fileName);
                    myFilesInfo.setFilePath(path);
                    myFilesInfo.setFileSize(fileSize);
                    myFilesInfo.setFileDruation(fileTime);
                    myCurrentPathAudioFilesInfoList.get(j).getCurrentPathAllFiles().add(myFilesInfo);
                    isExistDir = true;
                }
            }
            if (!isExistDir) {
                List<MyFilesInfo> myFileInfoList = new ArrayList<MyFilesInfo>();
                MyCurrentPathFilesTypeInfo myCurrentPathFilesTypeInfo = new MyCurrentPathFilesTypeInfo();
                MyFilesInfo myFilesInfo = new MyFilesInfo();
                myFilesInfo.setFileName(fileName);
                myFilesInfo.setFilePath(path);
                myFilesInfo.setFileSize(fileSize);
                myFilesInfo.setFileDruation(fileTime);
                myFileInfoList.add(myFilesInfo);
                myCurrentPathFilesTypeInfo.setCurrentPath(faterDir);
                myCurrentPathFilesTypeInfo.setCurrentPathAllFiles(myFileInfoList);
                myCurrentPathAudioFilesInfoList.add(myCurrentPathFilesTypeInfo);
            }
        }
        // Only directory and file names are logged, since these entries carry no thumbnail URL.
        for (int i = 0; i < myCurrentPathAudioFilesInfoList.size(); i++) {
            MyLog.v("audio dir:" + myCurrentPathAudioFilesInfoList.get(i).getCurrentPath());
            for (int j = 0; j < myCurrentPathAudioFilesInfoList.get(i).getCurrentPathAllFiles().size(); j++) {
                MyLog.v("   file:" + myCurrentPathAudioFilesInfoList.get(i).getCurrentPathAllFiles().get(j).getFileName());
            }
        }
        return myCurrentPathAudioFilesInfoList;
    }

    /**
     * Same grouping as getBaiduAudio, applied to the video listing, and these entries likewise get
     * no thumbnail path.
     */
    public List<MyCurrentPathFilesTypeInfo> getBaiduVideo(BaiduPCSActionInfo.PCSListInfoResponse video_r) {
        List<MyCurrentPathFilesTypeInfo> myCurrentPathVideoFilesInfoList = new ArrayList<MyCurrentPathFilesTypeInfo>();

        int n = video_r.list.size();
        for (int i = 0; i < n; i++) {
            String path = video_r.list.get(i).path;

            String[] segments = path.split("/");
            String faterDir = segments[segments.length - 2];
            if (faterDir.equals("")) {
                faterDir = "/";
            }
            String fileName = segments[segments.length - 1];
            String fileSize = "" + video_r.list.get(i).size;
            String fileTime = video_r.list.get(i).mTime + "";

            boolean isExistDir = false;
            int dirNum = myCurrentPathVideoFilesInfoList.size();

            for (int j = 0; j < dirNum; j++) {
                if (myCurrentPathVideoFilesInfoList.get(j).getCurrentPath().equals(faterDir)) {
                    MyFilesInfo myFilesInfo = new MyFilesInfo();
                    myFilesInfo.setFileName(fileName);
                    myFilesInfo.setFilePath(path);
                    myFilesInfo.setFileSize(fileSize);
                    myFilesInfo.setFileDruation(fileTime);
                    myCurrentPathVideoFilesInfoList.get(j).getCurrentPathAllFiles().add(myFilesInfo);
                    isExistDir = true;
                }
            }
            if (!isExistDir) {
                List<MyFilesInfo> myFileInfoList = new ArrayList<MyFilesInfo>();
                MyCurrentPathFilesTypeInfo myCurrentPathFilesTypeInfo = new MyCurrentPathFilesTypeInfo();
                MyFilesInfo myFilesInfo = new MyFilesInfo();
                myFilesInfo.setFileName(fileName);
                myFilesInfo.setFilePath(path);
                myFilesInfo.setFileSize(fileSize);
                myFilesInfo.setFileDruation(fileTime);
                myFileInfoList.add(myFilesInfo);
                myCurrentPathFilesTypeInfo.setCurrentPath(faterDir);
                myCurrentPathFilesTypeInfo.setCurrentPathAllFiles(myFileInfoList);
                myCurrentPathVideoFilesInfoList.add(myCurrentPathFilesTypeInfo);
            }
        }

        for (int i = 0; i < myCurrentPathVideoFilesInfoList.size(); i++) {
            MyLog.v("audio dir:" + myCurrentPathVideoFilesInfoList.get(i).getCurrentPath());
            for (int j = 0; j < myCurrentPathVideoFilesInfoList.get(i).getCurrentPathAllFiles().size(); j++) {
                MyLog.v("   file:" + myCurrentPathVideoFilesInfoList.get(i).getCurrentPathAllFiles().get(j).getFileName());
            }
        }
        return myCurrentPathVideoFilesInfoList;
    }
}
