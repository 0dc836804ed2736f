/*
 * Holds the state of one playlist: its name, its items, the UDN of the renderer it targets, the
 * current position, a playing flag and a last-time stamp. Only setCurrentItemIndex checks its
 * input; every other setter stores its value as given.
 */
package com.ralsadex.multiscreen.mediacontrol;

import java.util.ArrayList;
import java.util.Date;

public class PlayList {
    private String listName = null;
    /**
     * Null until setItemList is called, and setCurrentItemIndex ignores calls while the list is
     * null or empty.
     */
    private ArrayList<MediaServerItem> itemList = null;
    private String renderUDN = null;
    /**
     * Not re-wrapped when the list is replaced, so after a shorter list is set it can point past
     * the end.
     */
    private int currentItemIndex = 0;
    private Date lastTime = null;
    /**
     * Package-private, so same-package code can read or write it directly as well as through
     * setPlaying and clearPlaying.
     */
    boolean playingFlag = false;

    public PlayList() {
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public ArrayList<MediaServerItem> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<MediaServerItem> itemList) {
        this.itemList = itemList;
    }

    public String getRenderUDN() {
        return renderUDN;
    }

    public void setRenderUDN(String renderUDN) {
        this.renderUDN = renderUDN;
    }

    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    // Wraps the index into the list range; negative values count back from the end.
    public void setCurrentItemIndex(int currentItemIndex) {
        // With a null or empty list the call does nothing and the old index stays.
        if (itemList != null && itemList.size() > 0) {
            this.currentItemIndex = currentItemIndex % itemList.size();
            // Java's remainder keeps the sign of the dividend, so negatives need this step. With 5
            // items, -1 % 5 is -1 and becomes 4, -6 also becomes 4, and 7 becomes 2.
            this.currentItemIndex = this.currentItemIndex >= 0 ? this.currentItemIndex
                    : this.currentItemIndex + itemList.size();
        }
    }

    public boolean isPlaying() {
        return playingFlag;
    }

    public void setPlaying() {
        this.playingFlag = true;
    }

    public void clearPlaying() {
        this.playingFlag = false;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

}
