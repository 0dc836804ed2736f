/*
 * Describes one file for display: its name, path, size, type, thumbnail path, an in-memory Bitmap,
 * and media details such as artist, album and duration, all set and read through plain accessors.
 * Size and duration are kept as strings, so any formatting or parsing happens in the callers.
 */
package com.ralsadex.familycloud.sharedFilesInfo;

import android.graphics.Bitmap;

/**
 * 文件信息（包括视频，音频，图片等）
 */
public class MyFilesInfo {
	/**
	 * Holds a decoded android.graphics.Bitmap rather than a location; fileThumbnailsPath below is
	 * a separate string field.
	 */
	private Bitmap fileBitmap;
	private String fileName;
	private String fileSize;
	private String fileThumbnailsPath;
	private String filePath;
	private String fileType;
	private String artist;
	private String album;
	private String time;
	
	public void setFileSize(String m_fileSize){
		fileSize = m_fileSize;
	}
	
	public String getFileSize(){
		return fileSize;
	}
	
	public void setFileName(String m_fileName){
		fileName = m_fileName;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	public void setFileThumbnailsPath(String m_fileThumbnailsPath){
		fileThumbnailsPath = m_fileThumbnailsPath;
	}
	
	public String getFileThumbnailsPath(){
		return fileThumbnailsPath;
	}
	
	public void setFilePath(String m_filePath){
		filePath = m_filePath;
	}
	
	public String getFilePath(){
		return filePath;
	}
	
	public void setFileBitmap(Bitmap m_fileBitmap){
		fileBitmap = m_fileBitmap;
	}
	
	public Bitmap getFileBitmap(){
		return fileBitmap;
	}
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String m_fileType) {
		this.fileType = m_fileType;
	}
	public String getFileDuration(){
		return time;
	}
	
	/**
	 * Writes the time field that getFileDuration reads.
	 */
	public void setFileDruation(String m_time){
		time = m_time;
	}
	
	public String getFileArtis(){
		return artist;
	}
	
	public void setFileArtis(String m_artist){
		artist = m_artist;
	}
	
	public String getFileAlbum(){
		return album;
	}
	
	public void setFileAlbum(String m_album){
		album = m_album;
	}
}
