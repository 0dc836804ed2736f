package com.ralsadex.familycloud.folder;

import java.io.Serializable;
import java.util.ArrayList;

import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;

/**
 * 说明：DLNA 浏览时一层目录的内容（返回上一层用）
 */
public class Serialshowlist implements Serializable
{
	private static final long serialVersionUID = 1L;
	private ArrayList<MediaServerItem> itemList;

	public Serialshowlist(ArrayList<MediaServerItem> itemList)
	{
		this.itemList = itemList;
	}

	public ArrayList<MediaServerItem> getItemList()
	{
		return itemList;
	}
}
