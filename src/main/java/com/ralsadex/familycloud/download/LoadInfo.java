package com.ralsadex.familycloud.download;

/**
 * 说明：断点续传记录（地址、起始位置、总大小、已完成大小）
 */
public class LoadInfo
{
	private String Url;
	private int StartPos;
	private int EndPos;
	private int CompeleteSize;

	public String GetUrl() { return Url; }
	public void SetUrl(String url) { Url = url; }
	public int GetStartPos() { return StartPos; }
	public void SetStartPos(int startPos) { StartPos = startPos; }
	public int GetEndPos() { return EndPos; }
	public void SetEndPos(int endPos) { EndPos = endPos; }
	public int GetCompeleteSize() { return CompeleteSize; }
	public void SetCompeleteSize(int compeleteSize) { CompeleteSize = compeleteSize; }
}
