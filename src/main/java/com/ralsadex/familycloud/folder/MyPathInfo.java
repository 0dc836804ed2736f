package com.ralsadex.familycloud.folder;

/**
 * 说明：文件夹中的一项（名称、格式：文件/文件夹）
 */
public class MyPathInfo
{
	public String name;
	public String format;
}
