/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * a DIDL-Lite object ("item" or "container") of a UPnP ContentDirectory. Written for this
 * project from its callers. The object is an XML node: its attributes are the DIDL-Lite
 * attributes (id, parentID, restricted, ...) and its child nodes are the properties
 * (dc:title, upnp:class, upnp:albumArtURI, res, ...).
 */
package org.cybergarage.upnp.std.av.server.object;

import org.cybergarage.xml.Node;

public abstract class ContentNode extends Node {

	public static final String ID = "id";
	public static final String PARENT_ID = "parentID";
	public static final String RESTRICTED = "restricted";
	public static final String TITLE = "dc:title";
	public static final String UPNP_CLASS = "upnp:class";

	protected ContentNode(String elementName) {
		super(elementName);
		setAttribute(ID, "");
		setAttribute(PARENT_ID, "");
		setAttribute(RESTRICTED, "1");
	}

	public abstract boolean isItemNode();

	public abstract boolean isContainerNode();

	public void setID(String id) {
		setAttribute(ID, id);
	}

	public String getID() {
		return getAttributeValue(ID);
	}

	public void setParentID(String id) {
		setAttribute(PARENT_ID, id);
	}

	public String getParentID() {
		return getAttributeValue(PARENT_ID);
	}

	/**
	 * The property node of this name (its value is the property text), or null when the object
	 * has no such property.
	 */
	public Node getProperty(String name) {
		return getNode(name);
	}

	/**
	 * Sets the text of the named property, adding the property when it is missing.
	 */
	public void setProperty(String name, String value) {
		Node prop = getNode(name);
		if (prop == null) {
			prop = new Node(name);
			addNode(prop);
		}
		prop.setValue(value);
	}

	/**
	 * The text of the named property, or "" when it is missing.
	 */
	public String getPropertyValue(String name) {
		Node prop = getNode(name);
		return prop != null ? prop.getValue() : "";
	}

	public void setTitle(String title) {
		setProperty(TITLE, title);
	}

	public String getTitle() {
		return getPropertyValue(TITLE);
	}

	public void setUPnPClass(String upnpClass) {
		setProperty(UPNP_CLASS, upnpClass);
	}

	public String getUPnPClass() {
		return getPropertyValue(UPNP_CLASS);
	}
}
