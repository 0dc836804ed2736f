/*
 * Public fields describing one search result: name, parent path and format.
 */
package com.ralsadex.familycloud.search;

/**
 * 说明：搜索结果中的一项
 */
public class SearchFileInfo
{
	public String name;
	public String parentPath;
	public String format;
}
