/*
 * Ties a path string and a path flag to the MyCurrentPathAllFiles grouping of that folder's files.
 * This pathFlag is its own field, independent of the one inside MyCurrentPathAllFiles.
 */
package com.ralsadex.familycloud.sharedFilesInfo;

/**
 * 文件路径和打开的目录下信息
 */
public class MyPathAndFolderInfo{
	private String path = null;

	private String pathFlag;
	private MyCurrentPathAllFiles  myCurrentPathAllFiles = null;
	
	public void setMyCurrentPathAllFiles(MyCurrentPathAllFiles  m_myCurrentPathAllFiles) {
		myCurrentPathAllFiles = m_myCurrentPathAllFiles;
	}

	public MyCurrentPathAllFiles  getMyCurrentPathAllFiles() {
		return myCurrentPathAllFiles;
	}

	public void setPath(String m_mPath){
		path = m_mPath;
	}
	
	public String getPath(){
		return path;
	}
	
	public void setPathFlag(String pathFlag) {
		this.pathFlag = pathFlag;
	}

	public String getPathFlag() {
		return pathFlag;
	}
	
}
