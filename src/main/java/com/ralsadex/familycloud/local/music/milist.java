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
	/** The .lrc file beside the track (same name; a URL for a track of another device), or "" when there is none. */
	public String getMusiclrc() {
		String lrc = Musicpath == null ? "" : Musicpath.replaceFirst("\\.[^./]*$", ".lrc");
		return !lrc.equals(Musicpath) && (lrc.startsWith("http://") || new java.io.File(lrc).isFile()) ? lrc : "";
	}
}
