/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * a DIDL-Lite "container". Besides its own properties it holds the content objects listed
 * under it (for a browse result: the children the server returned). Written for this project
 * from its callers.
 */
package org.cybergarage.upnp.std.av.server.object.container;

import java.util.Vector;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

public class ContainerNode extends ContentNode {

	public static final String NAME = "container";
	public static final String CHILD_COUNT = "childCount";

	private final Vector<ContentNode> contentList = new Vector<ContentNode>();

	public ContainerNode() {
		super(NAME);
	}

	@Override
	public boolean isItemNode() {
		return false;
	}

	@Override
	public boolean isContainerNode() {
		return true;
	}

	public void addContentNode(ContentNode node) {
		if (node != null) {
			contentList.add(node);
		}
	}

	public boolean removeContentNode(ContentNode node) {
		return contentList.remove(node);
	}

	public void removeAllContentNodes() {
		contentList.clear();
	}

	public int getNContentNodes() {
		return contentList.size();
	}

	/**
	 * The n-th held object, or null when n is out of range.
	 */
	public ContentNode getContentNode(int n) {
		if (n < 0 || n >= contentList.size()) {
			return null;
		}
		return contentList.get(n);
	}

	/**
	 * The number of objects this container holds (the same as getNContentNodes).
	 */
	public int getChildCount() {
		return contentList.size();
	}
}
