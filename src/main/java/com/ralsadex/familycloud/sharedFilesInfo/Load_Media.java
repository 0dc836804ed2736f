/*
 * Scans the device's MediaStore for videos, images and audio and groups each file's details by the
 * folder that holds it. getAllPathMediaInfo starts a new result list and makes sure a thumbnails
 * folder exists. It then runs the video, image and audio loaders in that order; each builds a
 * MyFilesInfo per row and hands it to addFileInfoToMap, which files it under its parent-folder
 * path. Image micro thumbnails and decoded album art are written as JPEG files into that folder,
 * so thumbnailsPath must be set before those loaders run. A second set of loaders fills per-folder
 * maps of the inner Image_Class, Video_Class and Audio_Class records instead.
 */
package com.ralsadex.familycloud.sharedFilesInfo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance holds all scan state; the folder-key lists below are only ever appended to, so
 * reusing an instance for those loaders accumulates entries.
 */
public class Load_Media {

	/**
	 * Image record filled by load_Image, which writes the private fields directly; as a non-static
	 * inner class it needs an enclosing Load_Media instance. size has no accessor, and fileBitmap
	 * is set only through its setter.
	 */
	public class Image_Class {
		private String name, path, parent_path, parent_name, Thumbnails;
		private Bitmap fileBitmap;
		private String size;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getParent_name() {
			return parent_name;
		}

		public void setParent_name(String parent_name) {
			this.parent_name = parent_name;
		}

		public String getParent_path() {
			return parent_path;
		}

		public void setParent_path(String parent_path) {
			this.parent_path = parent_path;
		}

		public String getThumbnails() {
			return Thumbnails;
		}

		public void setThumbnails(String thumbnails) {
			Thumbnails = thumbnails;
		}
		public void setFileBitmap(Bitmap bmp){
			this.fileBitmap = bmp;
		}
		public Bitmap getFileBitmap(){
			return fileBitmap;
		}

	}

	/**
	 * Audio record filled by load_Audio; Length holds the MediaStore duration text and Singer the
	 * artist, both exactly as read from the cursor.
	 */
	public class Audio_Class {

		private String name, path, Singer, parent_path, parent_name, Length;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getParent_name() {
			return parent_name;
		}

		public void setParent_name(String parent_name) {
			this.parent_name = parent_name;
		}

		public String getParent_path() {
			return parent_path;
		}

		public void setParent_path(String parent_path) {
			this.parent_path = parent_path;
		}

		public String getSinger() {
			return Singer;
		}

		public void setSinger(String singer) {
			Singer = singer;
		}

		public String getLength() {
			return Length;
		}

		public void setLength(String length) {
			Length = length;
		}
	}

	/**
	 * Video record filled by load_Video; filetype holds the MIME type and name holds the title,
	 * not the display name.
	 */
	public class Video_Class {

		private String name, path, Thumbnails, parent_path, parent_name,
				filetype;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getParent_name() {
			return parent_name;
		}

		public void setParent_name(String parent_name) {
			this.parent_name = parent_name;
		}

		public String getParent_path() {
			return parent_path;
		}

		public void setParent_path(String parent_path) {
			this.parent_path = parent_path;
		}

		public String getThumbnails() {
			return Thumbnails;
		}

		public void setThumbnails(String thumbnails) {
			Thumbnails = thumbnails;
		}

		public String getFiletype() {
			return filetype;
		}

		public void setFiletype(String filetype) {
			this.filetype = filetype;
		}
	}

	/**
	 * Shared by every loader: each one replaces it with its own query, so the loaders have to run
	 * one after another on the same instance.
	 */
	private Cursor cursor;

	/**
	 * Supplies the content resolver for every query and the resources for the audio file-ending
	 * array.
	 */
	private Context ct;

	public Load_Media(Context ct) {
		this.ct = ct;
	}

	/**
	 * Parent-folder keys in the order they were first seen, one entry per new folder; filled only
	 * by load_Image, load_Video and load_Audio.
	 */
	public ArrayList<String> imageStringlist = new ArrayList<String>();
	public ArrayList<String> videoStringlist = new ArrayList<String>();
	public ArrayList<String> audioStringlist = new ArrayList<String>();

	/**
	 * Folder path to the records found in it, one map per media kind; the keys match the strings
	 * in the matching audioStringlist, videoStringlist or imageStringlist unless a setter replaces
	 * a map.
	 */
	private HashMap<String, ArrayList<Audio_Class>> Audiolist = new HashMap<String, ArrayList<Audio_Class>>();
	private HashMap<String, ArrayList<Video_Class>> Videolist = new HashMap<String, ArrayList<Video_Class>>();
	private HashMap<String, ArrayList<Image_Class>> Imagelist = new HashMap<String, ArrayList<Image_Class>>();

	/**
	 * Null until getAllPathMediaInfo runs; each element is a map holding one folder path mapped to
	 * that folder's picture, video and audio lists.
	 */
	private List<Map<String, MyCurrentPathAllFiles>> myCurrentPathAllFilesList = null;

	/**
	 * Ends with a slash, so file names are appended to it by plain concatenation.
	 */
	private String thumbnailsPath;
	/**
	 * Scratch state for addFileInfoToMap, reset at the start of every call.
	 */
	private boolean isSavedPath=false;
	private String filePath="";
	/**
	 * Creates a fresh result list on each call, so a repeated call rescans instead of adding to
	 * the previous result. The thumbnails folder is created first because the image and audio
	 * loaders write files into it; if rootSdCard were "/sdcard" and THUMBNAILS "thumbs", the
	 * folder would be "/sdcard/thumbs/".
	 */
	public List<Map<String, MyCurrentPathAllFiles>> getAllPathMediaInfo() {
		myCurrentPathAllFilesList = new ArrayList<Map<String, MyCurrentPathAllFiles>>();

		thumbnailsPath = MyConstant.rootSdCard + "/" + MyConstant.THUMBNAILS
				+ "/";

		File dirFile = new File(thumbnailsPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		// This order sets the order of folders in the list: a folder first seen through a video
		// comes before one first seen only through audio.
		load_Video1();
		load_Image1();
		load_Audio1();
		MyLog.v("searcd muiltMedia end!!!");

		return myCurrentPathAllFilesList;

	}

	/**
	 * Files the info under its folder path. The list is scanned linearly for the map keyed by that
	 * path; a hit appends to that map's picture, video or audio list, creating the list if needed,
	 * and a miss appends a new map. Any fileType other than pictureType or videoType counts as
	 * audio. Example: a.jpg then b.mp4, both in "/sdcard/DCIM", give one map whose picture list
	 * holds a.jpg and whose video list holds b.mp4. The same file passed twice is added twice.
	 */
	private void addFileInfoToMap(MyFilesInfo filesInfo, int fileType) {
		isSavedPath=false;
		// Nothing is recorded unless getAllPathMediaInfo has created the list.
		if (myCurrentPathAllFilesList == null)
			return;

		filePath = filesInfo.getFilePath();

		for (int m = 0; m < myCurrentPathAllFilesList.size(); m++) {
			Map<String, MyCurrentPathAllFiles> currentIndexMap = myCurrentPathAllFilesList
					.get(m);

			// Keys are compared exactly, so "/sdcard/DCIM" and "/sdcard/DCIM/" would count as
			// different folders.
			if (currentIndexMap.containsKey(filePath)) {
				isSavedPath = true;
				if (!currentIndexMap.isEmpty()) {
					Iterator<Map.Entry<String, MyCurrentPathAllFiles>> ito = currentIndexMap
							.entrySet().iterator();
					// Maps built below hold a single entry, so this loop touches only that
					// folder's record.
					while (ito.hasNext()) {
						Map.Entry<String, MyCurrentPathAllFiles> mapentry = ito
								.next();
						mapentry.getKey().toString();
						MyCurrentPathAllFiles value = mapentry.getValue();

						if (fileType == MyConstant.pictureType) {
							List<MyFilesInfo> picList = value.getMyPicture();
							if (picList != null) {
								picList.add(filesInfo);
							} else {
								picList = new ArrayList<MyFilesInfo>();
								picList.add(filesInfo);
								value.setMyPicture(picList);
							}
						} else if (fileType == MyConstant.videoType) {
							List<MyFilesInfo> videoList = value.getMyVideo();
							if (videoList != null) {
								videoList.add(filesInfo);
							} else {
								videoList = new ArrayList<MyFilesInfo>();
								videoList.add(filesInfo);
								value.setMyVideo(videoList);

							}

						} else {
							List<MyFilesInfo> audioList = value.getMyAudio();
							if (audioList != null) {
								audioList.add(filesInfo);
							} else {
								audioList = new ArrayList<MyFilesInfo>();
								audioList.add(filesInfo);
								value.setMyAudio(audioList);
							}
						}

					}
				}
				// Stops at the first matching map; later maps are not checked.
				break;
			} 
		}
		// No map held the path, so a new folder entry is started with this file as its only
		// member.
		if (!isSavedPath) {
			Map<String, MyCurrentPathAllFiles> currentIndexMap = new HashMap<String, MyCurrentPathAllFiles>();
			MyCurrentPathAllFiles myCurrentPathAllFiles = new MyCurrentPathAllFiles();
			if (fileType == MyConstant.pictureType) {
				List<MyFilesInfo> myPictureList = new ArrayList<MyFilesInfo>();
				myPictureList.add(filesInfo);
				myCurrentPathAllFiles.setMyPicture(myPictureList);
			} else if (fileType == MyConstant.videoType) {
				List<MyFilesInfo> myVideoList = new ArrayList<MyFilesInfo>();
				myVideoList.add(filesInfo);
				myCurrentPathAllFiles.setMyVideo(myVideoList);
			} else {// audioType
				List<MyFilesInfo> myAudioList = new ArrayList<MyFilesInfo>();
				myAudioList.add(filesInfo);
				myCurrentPathAllFiles.setMyAudio(myAudioList);
			}
			currentIndexMap.put(filePath, myCurrentPathAllFiles);
			myCurrentPathAllFilesList.add(currentIndexMap);
		}
	}

	/**
	 * Looks up the album_art column for one album by appending the id to the albums content URI.
	 * Returns null when the query gives no cursor or no rows; otherwise it returns the first
	 * column of the first row, which may itself be null.
	 */
	private String getAlbumArt(int album_id) {
		String mUriAlbums = "content://media/external/audio/albums";
		String[] projection = new String[] { "album_art" };
		Cursor cur = ct.getContentResolver().query(
				Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
				projection, null, null, null);
		String album_art = null;
		if (cur != null) {
			try {
				if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
					cur.moveToNext();
					album_art = cur.getString(0);
				}
			} catch (Exception e) {
				return album_art;
			}
			cur.close();
		}
		return album_art;
	}

	/**
	 * Reads every external audio row sorted by TITLE_KEY and skips names whose ending is not in
	 * the fileEndingAudio resource array. The rest are recorded through addFileInfoToMap with
	 * their folder path. When the album art decodes, a JPEG copy is saved in the thumbnails folder
	 * and its path is stored.
	 */
	private void load_Audio1() {
		MyLog.v("start get Audio info。。。");
		cursor = ct.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.TITLE_KEY);
		if (null == cursor) {
			return;
		}
		if (cursor.moveToFirst()) {
			do {
				MyFilesInfo info = new MyFilesInfo();
				String name = null, size = null, time = null, artist = null, album = null;

				// Column indexes are looked up again for each row; getColumnIndexOrThrow throws if
				// the provider lacks a column, and nothing here catches it, so the exception
				// leaves getAllPathMediaInfo.
				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
				int displayNameColumn = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
				final int sizeIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
				final int durationIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
				final int artistIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
				final int albumIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
				cursor.getInt(idColumn);
				name = cursor.getString(displayNameColumn);
				// The ending array is fetched from resources for each row. Inside this do-while,
				// continue jumps to the moveToNext condition, so a skipped row still advances the
				// cursor.
				boolean isSupport = checkEndsWithInStringArray(name,
						ct.getResources().getStringArray(
								R.array.fileEndingAudio));
				if (!isSupport) {
					continue;
				}
				info.setFileName(name);
				size = cursor.getString(sizeIndex);
				time = cursor.getString(durationIndex);
				info.setFileDruation(time);
				artist = cursor.getString(artistIndex);
				info.setFileArtis(artist);
				album = cursor.getString(albumIndex);
				info.setFileAlbum(album);
				info.setFileSize(size);
				String absolutePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				try {
					// Keeps everything before the last slash: "/sdcard/Music/a.mp3" gives
					// "/sdcard/Music". A null or slash-free path throws inside the try, and the
					// row is skipped.
					int end = absolutePath.lastIndexOf("/");
					String f = absolutePath.substring(0, end);
					info.setFilePath(f);
				} catch (Exception e) {
					continue;
				}
				int albumIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
				int album_id = cursor.getInt(albumIdColumn);
				// Art is looked up for each row, so tracks on the same album query the same album
				// row again.
				String albumArt = getAlbumArt(album_id);
				Bitmap bm = null;
				String audioThumbnailspath = null;
				if (albumArt != null) {
					bm = BitmapFactory.decodeFile(albumArt);
				}
				if (bm != null) {
					try {
						// Saved under the track's display name with its extension replaced by JPG;
						// if that file already exists, it is reused rather than rewritten.
						audioThumbnailspath = saveAudioImageToFile(bm,thumbnailsPath, name);
						MyLog.v("audioThumbnailspath:"+audioThumbnailspath );
						info.setFileThumbnailsPath(audioThumbnailspath);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (bm != null) {
						// The decoded art is released once written; the record keeps only the
						// saved file's path.
						bm.recycle();
					}
				} else {
					// Concatenating the null reference stores the four-character text "null"
					// rather than null.
					info.setFileThumbnailsPath(""+audioThumbnailspath);
				}

				addFileInfoToMap(info, MyConstant.audioType);

				MyLog.v("audio name:" + name);
				MyLog.v("audio size:" + size);
				MyLog.v("audio artist:" + artist);
				MyLog.v("audio album:" + album);

			} while (cursor.moveToNext());
			cursor.close();
		}
	}

	/**
	 * Groups audio rows into Audiolist by parent folder, building Audio_Class records straight
	 * from the cursor; a folder seen for the first time is also appended to audioStringlist.
	 * Example: "/sdcard/Music/a.mp3" gives parent_path "/sdcard/Music" and parent_name "Music".
	 * Unlike load_Audio1, no ending filter applies, and a slash-free path throws out of the
	 * method.
	 */
	private HashMap<String, ArrayList<Audio_Class>> load_Audio() {
		cursor = ct.getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
						MediaStore.Audio.Media.TITLE_KEY);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				Audio_Class info = new Audio_Class();
				info.path = cursor.getString(cursor.getColumnIndexOrThrow(
						MediaStore.Audio.Media.DATA));

				info.Singer = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				info.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
				info.Length = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				int end = info.path.lastIndexOf("/");
				info.parent_path = info.path.substring(0, end);
				end = info.parent_path.lastIndexOf("/");
				info.parent_name = info.parent_path.substring(end + 1);

				ArrayList<Audio_Class> audioList_temp = new ArrayList<Audio_Class>();
				String key = info.parent_path;
				// The stored list is changed in place and put back under the same key, so the map
				// keeps exactly one list per folder.
				if (Audiolist.containsKey(key)) {
					audioList_temp = Audiolist.get(key);
					audioList_temp.add(info);
					Audiolist.remove(key);
					Audiolist.put(key, audioList_temp);
				} else {
					audioList_temp.add(info);
					Audiolist.put(key, audioList_temp);
					audioStringlist.add(key);
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
		return Audiolist;
	}

	/**
	 * Groups images into Imagelist and imageStringlist the same way, in bucket-name order. name
	 * comes from TITLE, and Thumbnails comes from the first row of the MediaStore thumbnail table
	 * for the image id; it stays null when that table has no row.
	 */
	private HashMap<String, ArrayList<Image_Class>> load_Image() {
		cursor = ct
				.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		if (cursor != null && cursor.moveToFirst()) {
			do {

				Image_Class info = new Image_Class();
				info.path = cursor.getString(cursor.getColumnIndexOrThrow(
						MediaStore.Images.Media.DATA));
				info.name = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
				info.size = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

				int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

				String condition = MediaStore.Images.Thumbnails.IMAGE_ID
						+ "=?";
				// The id is passed as a bound selection argument for the IMAGE_ID=? condition.
				String[] selectionArgs = { id + "" };
				Cursor thumbCursor = ct
						.getContentResolver()
						.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
								null, condition, selectionArgs, null);
				if (thumbCursor != null && thumbCursor.moveToFirst()) {

					String imageThumbnailsPath = thumbCursor
							.getString(thumbCursor
									.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
					info.Thumbnails = imageThumbnailsPath;
				}

				int end = info.path.lastIndexOf("/");
				info.parent_path = info.path.substring(0, end);
				// parent_name is the last path segment; for a file directly under "/", parent_path
				// is empty and so is parent_name.
				end = info.parent_path.lastIndexOf("/");
				info.parent_name = info.parent_path.substring(end + 1);
				ArrayList<Image_Class> imageList_temp = new ArrayList<Image_Class>();
				String key = info.parent_path;
				if (Imagelist.containsKey(key)) {

					imageList_temp = Imagelist.get(key);
					imageList_temp.add(info);
					Imagelist.remove(key);

					Imagelist.put(key, imageList_temp);
				} else {
					imageList_temp.add(info);

					Imagelist.put(key, imageList_temp);
					imageStringlist.add(key);
				}
			} while (cursor.moveToNext());
			cursor.close();
		}

		return Imagelist;
	}

	/**
	 * Reads every external image sorted by bucket name and drops those smaller than
	 * MyConstant.imageSize. Each remaining image gets a generated micro thumbnail file and is
	 * recorded by folder.
	 */
	private void load_Image1() {
		MyLog.v("start get Image info。。。");
		cursor = ct
				.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		if (null != cursor && cursor.moveToFirst()) {
			do {
				MyFilesInfo info = new MyFilesInfo();
				String size = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				MyLog.v("size String:" + size);

				// A size that does not parse as an int, including values past Integer.MAX_VALUE,
				// is caught silently and the image is kept; only a parsed size below the limit
				// skips the row. With a limit of 10240, "5000" is skipped and "20000" is kept.
				try {
					int sizeInt = Integer.parseInt(size);
					MyLog.v("size Int:" + sizeInt);
					if (sizeInt < MyConstant.imageSize) {
						continue;
					}
					MyLog.v("image size:" + size);
				} catch (Exception e) {

				}
				info.setFileSize(size);
				
				String absolutePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				MyLog.v("absolutePath:"+absolutePath);

				String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				info.setFileName(name);
				// Images carry fixed placeholder duration, artist and album values instead of
				// cursor data.
				info.setFileDruation("1");
				info.setFileArtis("?");
				info.setFileAlbum("?");

				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int id = cursor.getInt(idColumn);
				MyLog.v("id:"+id );

				String condition = MediaStore.Images.Thumbnails.IMAGE_ID
						+ "=?";
				String[] selectionArgs = { id + "" };
				Cursor thumbCursor = ct
						.getContentResolver()
						.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
								null, condition, selectionArgs, null);
				if (cursor != null) {
					// Generates and saves a MICRO_KIND thumbnail named after the display name;
					// null is stored when none can be made.
					String thumbnailsPath = CreatImageThumbnails(id, name);
					info.setFileThumbnailsPath(thumbnailsPath);
				}
				if (thumbCursor != null) {
					thumbCursor.close();
				}

				// The folder split and addFileInfoToMap both sit in the try, so a failure in
				// either skips the row.
				try {
					int end = absolutePath.lastIndexOf("/");
					String f = absolutePath.substring(0, end);
					
					info.setFilePath(f);
					
					addFileInfoToMap(info,MyConstant.pictureType);
				} catch (Exception e) {
					continue;
				}
				MyLog.v("thumbnailsPath=====>>>>> "+info.getFileThumbnailsPath());

			} while (cursor.moveToNext());
			cursor.close();
		}
		MyLog.v("end get Image info!");
	}

	/**
	 * Saves bm as a quality-100 JPEG in path, named after fileName with its last extension
	 * replaced by "JPG": "song.mp3" becomes "song.JPG". An existing file of that name is returned
	 * without writing, so earlier scans act as a cache. fileName must contain a dot, or
	 * substring(0, -1) throws, and path must end with a separator because it is joined by
	 * concatenation.
	 */
	public String saveAudioImageToFile(Bitmap bm, String path, String fileName)
			throws IOException {
		String m_fileName = null;
		File dirF = new File(path);
		if (fileName == null) {
			return null;
		}
		int endIndex = fileName.lastIndexOf(".");
		m_fileName = fileName.substring(0, endIndex) + "." + "JPG";
		File myCaptureFile = new File(path + m_fileName);

		if (myCaptureFile != null && myCaptureFile.exists()) {
			MyLog.v(myCaptureFile.getAbsolutePath() + " exists!");
			return myCaptureFile.getAbsolutePath();
		}
		if (myCaptureFile == null) {
			return null;
		} else if (!myCaptureFile.exists()) {
			// Opening the stream creates the file before bm is checked, so a null bitmap leaves an
			// empty file behind and returns null.
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			if (bm == null) {
				MyLog.v("bm==null");
				bos.close();
				return null;
			} else {
				int srcW = bm.getWidth();
				int srcH = bm.getHeight();
				int dstW = srcW;
				int dstH = srcH;

				Matrix matrix = new Matrix();

				// The target size equals the source size, so both scale factors are 1.0 and
				// createBitmap yields a same-size copy: a 300x200 source stays 300x200.
				float scaleWidth = (float) dstW / srcW;
				float scaleHeight = (float) dstH / srcH;

				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap newbmp = Bitmap
						.createBitmap(bm, 0, 0, srcW, srcH, matrix, true);

				newbmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

				bos.flush();
				bos.close();
				MyLog.v("save end!");
			}
			return myCaptureFile.getAbsolutePath();
		}
		return null;

	}

	/**
	 * Same cached write as saveAudioImageToFile, but fileName is kept unchanged, bm is compressed
	 * directly, and the result is path + fileName rather than an absolute path. Two images with
	 * the same display name map to one file, so the first saved is returned for the rest.
	 */
	public String saveFile(Bitmap bm, String path, String fileName)
			throws IOException {
		File dirF = new File(path);
		File myCaptureFile = new File(path + fileName);

		if (myCaptureFile != null && myCaptureFile.exists()) {
			MyLog.v(path + fileName + " exists!");
			return path + fileName;
		}
		if (myCaptureFile == null) {
			return null;
		} else if (!myCaptureFile.exists()) {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			if (bm == null) {
				MyLog.v("bm==null");
				bos.close();
				return null;
			} else {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

				bos.flush();
				bos.close();
				MyLog.v("save end!");
			}
			return path + fileName;
		}
		return null;
	}

	/**
	 * Fetches the MediaStore MICRO_KIND thumbnail bitmap for the image id and saves it with
	 * saveFile under thumbnailsPath, which getAllPathMediaInfo must have set. Returns null when
	 * the provider has no thumbnail or the write fails; the bitmap is recycled after saving.
	 */
	private String CreatImageThumbnails(int id, String name) {
		// 讀取縮圖
		BitmapFactory.Options options = new BitmapFactory.Options();
		ContentResolver crThumb = ct.getContentResolver();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap thumbnailscurImage = MediaStore.Images.Thumbnails.getThumbnail(
				crThumb, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		String thumbnailspath = null;
		if (thumbnailscurImage != null) {
			try {
				thumbnailspath = saveFile(thumbnailscurImage, thumbnailsPath,
						name);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (thumbnailscurImage != null) {
				thumbnailscurImage.recycle();
			}
		}
		return thumbnailspath;
	}

	/**
	 * Reads every external video sorted by title and copies size, duration, artist and album. The
	 * thumbnail path comes from the first matching thumbnail-table row, and each video is then
	 * recorded by folder.
	 */
	private void load_Video1() {
		MyLog.v("start get Video info。。。");
		cursor = ct.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				android.provider.MediaStore.Video.Media.TITLE);
		if (null == cursor) {
			return;
		}
		if (cursor.moveToFirst()) {
			do {
				MyFilesInfo info = new MyFilesInfo();
				String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				// hidden files (leading dot) are skipped
				if (null != name && (name.substring(0, 1)).equals(".")) {
					continue;
				}
				info.setFileName(name);
				// Images.Media.SIZE and Video.Media.SIZE both name the shared MediaColumns size
				// column, so this reads the video's size.
				String size = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				info.setFileSize(size);

				String time = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				
				info.setFileDruation(time);
				String artist = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
				info.setFileArtis(artist);

				String album = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
				info.setFileAlbum(album);
				MyLog.v("video name:" + name);
				MyLog.v("video size:" + size);
				MyLog.v("video artist:" + artist);
				MyLog.v("video album:" + album);
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

				String condition = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
				String[] selectionArgs = { id + "" };
				Cursor thumbCursor = ct
						.getContentResolver()
						.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
								null, condition, selectionArgs, null);
				// With no thumbnail row, the thumbnail path stays unset on info.
				if (thumbCursor != null && thumbCursor.moveToFirst()) {
					String vedioThumbnailsPath = thumbCursor.getString(thumbCursor
									.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
					info.setFileThumbnailsPath(vedioThumbnailsPath);

				}
				if (thumbCursor != null) {
					thumbCursor.close();
				}
				String absolutePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

				// A null or slash-free path throws here and the video is skipped.
				try {
					int end = absolutePath.lastIndexOf("/");
					String f = absolutePath.substring(0, end);
					info.setFilePath(f);
					addFileInfoToMap(info,MyConstant.videoType);
				} catch (Exception e) {
					continue;
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
	}

	/**
	 * Groups videos into Videolist and videoStringlist by parent folder like load_Image, storing
	 * the MIME type as filetype, the title as name, and the first thumbnail-table DATA for the id.
	 */
	private HashMap<String, ArrayList<Video_Class>> load_Video() {
		cursor = ct.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				android.provider.MediaStore.Video.Media.TITLE);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				Video_Class info = new Video_Class();
				info.path = cursor.getString(cursor.getColumnIndexOrThrow(
						MediaStore.Video.Media.DATA));
				info.filetype = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				info.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

				int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

				String condition = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
				String[] selectionArgs = { id + "" };
				Cursor thumbCursor = ct
						.getContentResolver()
						.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
								null, condition, selectionArgs, null);
				if (thumbCursor != null && thumbCursor.moveToFirst()) {
					String vedioThumbnailsPath = thumbCursor.getString(thumbCursor
									.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
					info.Thumbnails = vedioThumbnailsPath;
				}
				int end = info.path.lastIndexOf("/");
				info.parent_path = info.path.substring(0, end);
				end = info.parent_path.lastIndexOf("/");
				info.parent_name = info.parent_path.substring(end + 1);
				ArrayList<Video_Class> videoList_temp = new ArrayList<Video_Class>();
				String key = info.parent_path;
				if (Videolist.containsKey(key)) {

					videoList_temp = Videolist.get(key);
					videoList_temp.add(info);
					Videolist.remove(key);

					Videolist.put(key, videoList_temp);
				} else {
					videoList_temp.add(info);
					Videolist.put(key, videoList_temp);
					videoStringlist.add(key);
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
		return Videolist;
	}

	/**
	 * Logs each folder and the names and thumbnail paths of its pictures, videos and audio, then
	 * returns the list getAllPathMediaInfo built. It must follow that call: before it the list
	 * field is null and the loop throws.
	 */
	public List<Map<String, MyCurrentPathAllFiles>> getMyCurrentPathAllFiles() {

		if (Imagelist != null && Imagelist.size() > 0)// image path
		{
			for (int i = 0; i < Imagelist.size(); i++) {
				Iterator<Map.Entry<String, ArrayList<Image_Class>>> ito = Imagelist.entrySet().iterator();
				while (ito.hasNext()) {
					Map.Entry<String, ArrayList<Image_Class>> mapentry = ito.next();
					String key = mapentry.getKey();
					ArrayList<Image_Class> value = mapentry.getValue();
				}
			}
		}

		for (int i = 0; i < myCurrentPathAllFilesList.size(); i++) {
			Map<String, MyCurrentPathAllFiles> map = myCurrentPathAllFilesList.get(i);
			Iterator<Map.Entry<String, MyCurrentPathAllFiles>> ito = map.entrySet().iterator();
			// Empty maps are skipped; maps created by addFileInfoToMap each hold one entry.
			if (map.isEmpty()) {
				continue;
			}
			while (ito.hasNext()) {
				Map.Entry<String, MyCurrentPathAllFiles> mapentry = ito.next();
				String key = mapentry.getKey().toString();
				if (key == null) {
					System.out.println("key is empty");
					continue;
				}

				MyLog.v("Folder path " + key);

				MyCurrentPathAllFiles value = mapentry.getValue();
				List<MyFilesInfo> picList = value.getMyPicture();
				if (picList != null) {
					for (int j = 0; j < picList.size(); j++) {
						MyLog.v("pic name:" + picList.get(j).getFileName());
						MyLog.v("pic uuid:"
								+ picList.get(j).getFileThumbnailsPath());
					}
				}

				List<MyFilesInfo> videoList = value.getMyVideo();
				if (videoList != null) {
					for (int j = 0; j < videoList.size(); j++) {
						MyLog.v("video name:" + videoList.get(j).getFileName());
						MyLog.v("video uuid:"
								+ videoList.get(j).getFileThumbnailsPath());
					}
				}

				List<MyFilesInfo> MusicList = value.getMyAudio();
				if (MusicList != null) {
					for (int j = 0; j < MusicList.size(); j++) {
						MyLog.v("music list:" + MusicList.get(j).getFileName());
						MyLog.v("music uuid:"
								+ MusicList.get(j).getFileThumbnailsPath());
					}
				}
				System.out.println("Current folder direction displayed end !!!");
			}
		}
		return myCurrentPathAllFilesList;
	}

	/**
	 * Returns the live map, not a copy, so caller changes are seen by later load_Audio runs.
	 */
	public HashMap<String, ArrayList<Audio_Class>> getAudiolist() {
		return Audiolist;
	}

	/**
	 * Replaces the map that load_Audio adds to; audioStringlist is left as it is.
	 */
	public void setAudiolist(HashMap<String, ArrayList<Audio_Class>> audiolist) {
		Audiolist = audiolist;
	}

	public HashMap<String, ArrayList<Video_Class>> getVideolist() {
		return Videolist;
	}

	public void setVideolist(HashMap<String, ArrayList<Video_Class>> videolist) {
		Videolist = videolist;
	}

	public HashMap<String, ArrayList<Image_Class>> getImagelist() {
		return Imagelist;
	}

	public void setImagelist(HashMap<String, ArrayList<Image_Class>> imagelist) {
		Imagelist = imagelist;
	}

	/**
	 * Case-sensitive suffix test against each ending, stopping at the first match; an empty array
	 * gives false. Example: "a.mp3" against {".wav", ".mp3"} matches on the second ending, while
	 * "A.MP3" does not match.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		boolean found = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				found = true;
				break;
			}
		}
		return found;
	}

}
