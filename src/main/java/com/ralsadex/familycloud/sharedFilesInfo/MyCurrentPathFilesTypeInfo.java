/*
 * Pairs a path string with a single list of MyFilesInfo entries for that path. Both fields start
 * null, and the setters store the given path and list reference unchanged.
 */
package com.ralsadex.familycloud.sharedFilesInfo;

import java.util.List;

/**
 * A file type which is divided by path information 
 */
public class MyCurrentPathFilesTypeInfo {
	private String myCurrentPath = null;
	private List<MyFilesInfo> myCurrentPathAllFiles = null;
	
	public void setCurrentPath(String m_myCurrentPath){
		myCurrentPath = m_myCurrentPath;
	}
	
	public String getCurrentPath(){
		return myCurrentPath;
	}

	public void setCurrentPathAllFiles(List<MyFilesInfo> m_myCurrentPathAllFiles){
		myCurrentPathAllFiles = m_myCurrentPathAllFiles;
	}
	
	public List<MyFilesInfo> getCurrentPathAllFiles(){
		return myCurrentPathAllFiles;
	}

}
