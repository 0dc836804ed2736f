/*
 * Tree node for one UPnP device: its name, type, UDN and IP, a list of embedded child devices and
 * a link back to its parent. The two links are set separately, so whoever builds the tree keeps
 * them consistent.
 */
package com.ralsadex.multiscreen.mediacontrol;

import java.util.ArrayList;

/**
 * A UPnP device found by the control point, with its embedded devices.
 */
public class MediaDevice {
    private String mName;
    private String mType;
    private String mUdn;
    private String mIp;
    /**
     * Stores the caller's list itself, not a copy, and stays null until set.
     */
    private ArrayList<MediaDevice> mChildList;
    /**
     * Stays null unless setFather is called.
     */
    private MediaDevice mFather;

    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public String getType() { return mType; }
    public void setType(String type) { mType = type; }
    public String getUdn() { return mUdn; }
    public void setUdn(String udn) { mUdn = udn; }
    public String getIp() { return mIp; }
    public void setIp(String ip) { mIp = ip; }
    public ArrayList<MediaDevice> getChildList() { return mChildList; }
    public void setChildList(ArrayList<MediaDevice> childList) { mChildList = childList; }
    public MediaDevice getFather() { return mFather; }
    public void setFather(MediaDevice father) { mFather = father; }
}
