/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * a DIDL-Lite "item" with its "res" resources. Written for this project from its callers.
 */
package org.cybergarage.upnp.std.av.server.object.item;

import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.xml.Node;

public class ItemNode extends ContentNode {

	public static final String NAME = "item";
	public static final String CREATOR = "dc:creator";
	public static final String ARTIST = "upnp:artist";
	public static final String ALBUM = "upnp:album";

	public ItemNode() {
		super(NAME);
	}

	@Override
	public boolean isItemNode() {
		return true;
	}

	@Override
	public boolean isContainerNode() {
		return false;
	}

	public void addResourceNode(ResourceNode res) {
		if (res != null) {
			addNode(res);
		}
	}

	/**
	 * The "res" properties in document order.
	 */
	public ResourceNodeList getResourceNodeList() {
		ResourceNodeList list = new ResourceNodeList();
		for (int i = 0; i < getNNodes(); i++) {
			Node node = getNode(i);
			if (node instanceof ResourceNode) {
				list.add((ResourceNode) node);
			}
		}
		return list;
	}

	/**
	 * The first "res" property, or null when the item has none.
	 */
	public ResourceNode getFirstResource() {
		return getResourceNodeList().getResourceNode(0);
	}

	/**
	 * dc:creator, or upnp:artist when the item names no creator; "" when it has neither.
	 */
	public String getAuthor() {
		String author = getPropertyValue(CREATOR);
		if (author == null || author.length() == 0) {
			author = getPropertyValue(ARTIST);
		}
		return author;
	}

	public String getAlbum() {
		return getPropertyValue(ALBUM);
	}
}
