/*
 * Groups the files of one path into four lists by kind (pictures, audio, video and other) and tags
 * them with a path flag string. Each setter keeps the list reference exactly as passed. All lists
 * start null, so a getter returns null until its setter has run.
 */
package com.ralsadex.familycloud.sharedFilesInfo;

import java.util.List;

public class MyCurrentPathAllFiles {
	private String pathFlag; 
	
	private List<MyFilesInfo> myPicture;
	private List<MyFilesInfo> myAudio;
	private List<MyFilesInfo> myVideo;
	private List<MyFilesInfo> myOther;
	
	public void setMyPicture(List<MyFilesInfo> m_myPicture){
		myPicture = m_myPicture;
	}
	
	public List<MyFilesInfo> getMyPicture(){
		return myPicture;
	}
	
	public void setMyAudio(List<MyFilesInfo> m_myAudio){
		myAudio = m_myAudio;
	}
	
	public List<MyFilesInfo> getMyAudio(){
		return myAudio;
	}
	
	public void setMyVideo (List<MyFilesInfo> m_myVideo){
		myVideo = m_myVideo;
	}
	
	public List<MyFilesInfo> getMyVideo(){
		return myVideo;
	}
	
	public void setMyOther (List<MyFilesInfo> m_myOther){
		myOther = m_myOther;
	}
	
	public List<MyFilesInfo> getMyOther(){
		return myOther;
	}
	
	public void reMoveAll(){
		
	}

	public void setPathFlag(String pathFlag) {
		this.pathFlag = pathFlag;
	}

	public String getPathFlag() {
		return pathFlag;
	}

}
