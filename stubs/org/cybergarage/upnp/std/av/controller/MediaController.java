/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * a UPnP AV control point on the CyberLink core ControlPoint. It browses media servers
 * (ContentDirectory Browse, DIDL-Lite results read into content nodes) and drives renderers
 * (AVTransport SetAVTransportURI, Play, Stop). Written for this project from its callers.
 */
package org.cybergarage.upnp.std.av.controller;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.std.av.BoundSSDP;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.DIDLLite;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;
import org.cybergarage.xml.Node;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class MediaController extends ControlPoint {

	public static final String CONTENT_DIRECTORY_SERVICE_TYPE = "urn:schemas-upnp-org:service:ContentDirectory:1";
	public static final String AVTRANSPORT_SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport:1";
	public static final String ROOT_OBJECT_ID = "0";

	public MediaController() {
		super();
	}

	/**
	 * Searches on every host interface itself (see BoundSSDP); answers reach the device list
	 * and the listeners as the core's own would.
	 */
	@Override
	public void search(String target, int mx) {
		BoundSSDP.search(this, target, mx);
	}

	/**
	 * The top level of the server's content (object "0").
	 */
	public ContainerNode browse(Device dev) {
		return browse(dev, ROOT_OBJECT_ID);
	}

	/**
	 * The children of objectID, in a container with that id. Pages through the result when the
	 * server returns fewer than TotalMatches at once. On any failure the container is returned
	 * empty, never null.
	 */
	public ContainerNode browse(Device dev, String objectID) {
		ContainerNode result = new ContainerNode();
		result.setID(objectID != null ? objectID : "");
		if (dev == null || objectID == null) {
			return result;
		}
		Service service = dev.getService(CONTENT_DIRECTORY_SERVICE_TYPE);
		Action action = service != null ? service.getAction("Browse") : null;
		if (action == null) {
			return result;
		}
		synchronized (this) {
			int start = 0;
			while (true) {
				action.setArgumentValue("ObjectID", objectID);
				action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
				action.setArgumentValue("Filter", "*");
				action.setArgumentValue("StartingIndex", start);
				action.setArgumentValue("RequestedCount", 0);
				action.setArgumentValue("SortCriteria", "");
				if (!action.postControlAction()) {
					break;
				}
				ContainerNode page = parseDIDLLite(action.getArgumentValue("Result"));
				int got = page.getNContentNodes();
				for (int i = 0; i < got; i++) {
					result.addContentNode(page.getContentNode(i));
				}
				start += got;
				int total = parseInt(action.getArgumentValue("TotalMatches"));
				if (got == 0 || start >= total) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Hands the item's first resource and the item as DIDL-Lite metadata to the renderer.
	 */
	public boolean setAVTransportURI(Device dev, ItemNode item) {
		if (dev == null || item == null) {
			return false;
		}
		ResourceNode res = item.getFirstResource();
		String url = res != null ? res.getURL() : null;
		if (url == null || url.length() == 0) {
			return false;
		}
		Action action = getAVTransportAction(dev, "SetAVTransportURI");
		if (action == null) {
			return false;
		}
		DIDLLite didl = new DIDLLite();
		didl.setContentNode(item);
		action.setArgumentValue("InstanceID", "0");
		action.setArgumentValue("CurrentURI", url);
		action.setArgumentValue("CurrentURIMetaData", didl.toString());
		return action.postControlAction();
	}

	public boolean play(Device dev) {
		Action action = getAVTransportAction(dev, "Play");
		if (action == null) {
			return false;
		}
		action.setArgumentValue("InstanceID", "0");
		action.setArgumentValue("Speed", "1");
		return action.postControlAction();
	}

	public boolean stop(Device dev) {
		Action action = getAVTransportAction(dev, "Stop");
		if (action == null) {
			return false;
		}
		action.setArgumentValue("InstanceID", "0");
		return action.postControlAction();
	}

	private static Action getAVTransportAction(Device dev, String name) {
		if (dev == null) {
			return null;
		}
		Service service = dev.getService(AVTRANSPORT_SERVICE_TYPE);
		return service != null ? service.getAction(name) : null;
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reads the "item" and "container" objects of a DIDL-Lite document into a container. Names
	 * keep their prefixes (dc:title, upnp:class); "res" properties become ResourceNodes. A
	 * document that does not parse gives an empty container. Documents declaring a DTD are
	 * refused, so no entity is ever resolved.
	 */
	private static ContainerNode parseDIDLLite(String didl) {
		ContainerNode list = new ContainerNode();
		if (didl == null || didl.trim().length() == 0) {
			return list;
		}
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(didl.getBytes("UTF-8")));
		} catch (Exception e) {
			return list;
		}
		NodeList objects = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < objects.getLength(); i++) {
			if (!(objects.item(i) instanceof Element)) {
				continue;
			}
			Element elem = (Element) objects.item(i);
			ContentNode node;
			if ("item".equals(elem.getNodeName())) {
				node = new ItemNode();
			} else if ("container".equals(elem.getNodeName())) {
				node = new ContainerNode();
			} else {
				continue;
			}
			copyAttributes(elem, node);
			NodeList props = elem.getChildNodes();
			for (int j = 0; j < props.getLength(); j++) {
				if (!(props.item(j) instanceof Element)) {
					continue;
				}
				Element propElem = (Element) props.item(j);
				Node prop = "res".equals(propElem.getNodeName()) ? new ResourceNode() : new Node(propElem.getNodeName());
				copyAttributes(propElem, prop);
				prop.setValue(propElem.getTextContent().trim());
				node.addNode(prop);
			}
			list.addContentNode(node);
		}
		return list;
	}

	private static void copyAttributes(Element elem, Node node) {
		NamedNodeMap attrs = elem.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			node.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
	}
}
