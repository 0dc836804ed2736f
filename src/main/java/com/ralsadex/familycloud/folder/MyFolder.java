package com.ralsadex.familycloud.folder;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：一个文件夹的内容（路径、是否根目录、子项）
 */
public class MyFolder
{
	private String Path;
	private String IsRootPath;
	private List<MyPathInfo> PathInfos = new ArrayList<MyPathInfo>();

	public String getPath() { return Path; }
	public void setPath(String path) { Path = path; }
	public String getIsRootPath() { return IsRootPath; }
	public void setIsRootPath(String isRootPath) { IsRootPath = isRootPath; }
	public List<MyPathInfo> getPathInfos() { return PathInfos; }
	public void setPathInfos(List<MyPathInfo> pathInfos) { PathInfos = pathInfos == null ? new ArrayList<MyPathInfo>() : pathInfos; }
}
