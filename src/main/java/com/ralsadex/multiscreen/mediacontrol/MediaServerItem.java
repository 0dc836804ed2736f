/*
 * Holds one entry from a media server listing: the UDN of the server it came from, its id and
 * display name, whether it is a directory or a file, and an optional library ItemNode. It is a
 * plain mutable holder with no checks on any field.
 */
package com.ralsadex.multiscreen.mediacontrol;

import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

public class MediaServerItem {

    /**
     * UNKNOWN is an explicit value, but nothing here assigns it by default.
     */
    public enum FILE_TYPE {
        DIRECTORY, FILE, UNKNOWN
    }

    private String serverUDN;
    private String id = null;
    private String name = null;
    private FILE_TYPE type;
    private ItemNode itemNode = null;

    /**
     * Every field stays null here, including type, which is not set to UNKNOWN.
     */
    public MediaServerItem() {
        setItemNode(null);
    }

    public MediaServerItem(String serverUDN, String id, String name, MediaServerItem.FILE_TYPE type,
            ItemNode itemNode) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.serverUDN = serverUDN;
        // The itemNode may be null, and the other arguments are stored as given.
        setItemNode(itemNode);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MediaServerItem.FILE_TYPE getType() {
        return type;
    }

    public void setType(MediaServerItem.FILE_TYPE type) {
        this.type = type;
    }

    public String getServerUDN() {
        return serverUDN;
    }

    public void setServerUDN(String serverUDN) {
        this.serverUDN = serverUDN;
    }

    public ItemNode getItemNode() {
        return itemNode;
    }

    public void setItemNode(ItemNode itemNode) {
        this.itemNode = itemNode;
    }

}
