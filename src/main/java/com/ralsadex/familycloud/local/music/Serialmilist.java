package com.ralsadex.familycloud.local.music;

import java.io.Serializable;
import java.util.List;

/**
 * 说明：可序列化的歌曲列表（Intent 传递用）
 */
public class Serialmilist implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List<milist> milist;

	public Serialmilist(List<milist> milist)
	{
		this.milist = milist;
	}

	public List<milist> getMilist()
	{
		return milist;
	}
}
