/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * the list of an item's "res" properties. Written for this project from its callers.
 */
package org.cybergarage.upnp.std.av.server.object.item;

import java.util.Vector;

public class ResourceNodeList extends Vector<ResourceNode> {

	/**
	 * The n-th resource, or null when n is out of range.
	 */
	public ResourceNode getResourceNode(int n) {
		if (n < 0 || n >= size()) {
			return null;
		}
		return get(n);
	}
}
