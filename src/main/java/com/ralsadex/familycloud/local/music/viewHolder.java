package com.ralsadex.familycloud.local.music;

import android.widget.ImageButton;

/**
 * Holds the music player's control buttons. musicplayer.findView fills the fields from the
 * current layout (again after a configuration change) and every handler reads them from here.
 */
public class viewHolder {
	public static ImageButton start;
	public static ImageButton next;
	public static ImageButton last;
	public static ImageButton vio;
	public static ImageButton tv;
}
