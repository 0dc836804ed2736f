package com.ralsadex.familycloud.local.music;

/**
 * One line of a lyric file: the text and the time, in milliseconds from the start of the track,
 * at which it is sung.
 */
public class LyricContent {
	private String Lyric;
	private int LyricTime;

	public LyricContent(int lyricTime, String lyric) {
		LyricTime = lyricTime;
		Lyric = lyric;
	}

	public String getLyric() {
		return Lyric;
	}

	public int getLyricTime() {
		return LyricTime;
	}
}
