/*
 * Holds the version, download URL and description of an update as plain strings. Nothing here
 * parses or compares them, and each field is null until set.
 */
package com.ralsadex.familycloud.update;

/**
 * 说明：升级信息（版本、下载地址、描述）
 */
public class UpdataInfo
{
	private String Version;
	private String Url;
	private String Description;

	public String getVersion() { return Version; }
	public void setVersion(String version) { Version = version; }
	public String getUrl() { return Url; }
	public void setUrl(String url) { Url = url; }
	public String getDescription() { return Description; }
	public void setDescription(String description) { Description = description; }
}
