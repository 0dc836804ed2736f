package com.ralsadex.familycloud.local.music;

import java.io.Serializable;

/**
 * 说明：一首歌曲的信息
 */
public class milist implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String Musicname;
	private String Musicpath;
	private String Albume;
	private String Songer;
	private String ThumbnailsPath;
	private String Musictype;
	private String Musiclrc = "";

	public String getMusicname() { return Musicname; }
	public void setMusicname(String musicname) { Musicname = musicname; }
	public String getMusicpath() { return Musicpath; }
	public void setMusicpath(String musicpath) { Musicpath = musicpath; }
	public String getAlbume() { return Albume; }
	public void setAlbume(String albume) { Albume = albume; }
	public String getSonger() { return Songer; }
	public void setSonger(String songer) { Songer = songer; }
	public String getThumbnailsPath() { return ThumbnailsPath; }
	public void setThumbnailsPath(String thumbnailsPath) { ThumbnailsPath = thumbnailsPath; }
	public String getMusictype() { return Musictype; }
	public void setMusictype(String musictype) { Musictype = musictype; }
	public String getMusiclrc() { return Musiclrc; }
}
