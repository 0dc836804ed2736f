/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * a DIDL-Lite document (the metadata format of UPnP AV) holding content objects. toString()
 * gives the document as compact XML, ready to travel as a SOAP argument (Browse Result,
 * SetAVTransportURI CurrentURIMetaData). Written for this project from its callers.
 */
package org.cybergarage.upnp.std.av.server.object;

import java.util.Vector;

import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.Node;

public class DIDLLite {

	public static final String NAME = "DIDL-Lite";
	public static final String XMLNS = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
	public static final String XMLNS_DC = "http://purl.org/dc/elements/1.1/";
	public static final String XMLNS_UPNP = "urn:schemas-upnp-org:metadata-1-0/upnp/";

	private final Vector<ContentNode> contentList = new Vector<ContentNode>();

	public DIDLLite() {
	}

	/**
	 * Makes node the only object of the document.
	 */
	public void setContentNode(ContentNode node) {
		contentList.clear();
		addContentNode(node);
	}

	public void addContentNode(ContentNode node) {
		if (node != null) {
			contentList.add(node);
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append('<').append(NAME);
		buf.append(" xmlns=\"").append(XMLNS).append('"');
		buf.append(" xmlns:dc=\"").append(XMLNS_DC).append('"');
		buf.append(" xmlns:upnp=\"").append(XMLNS_UPNP).append('"');
		buf.append('>');
		for (int i = 0; i < contentList.size(); i++) {
			appendNode(buf, contentList.get(i), true);
		}
		buf.append("</").append(NAME).append('>');
		return buf.toString();
	}

	/**
	 * A content object is written with its attributes and properties; a property with its
	 * attributes and text. Text is never indented, so values keep no surrounding whitespace.
	 */
	private static void appendNode(StringBuilder buf, Node node, boolean withChildren) {
		buf.append('<').append(node.getName());
		for (int i = 0; i < node.getNAttributes(); i++) {
			Attribute attr = node.getAttribute(i);
			buf.append(' ').append(attr.getName()).append("=\"")
					.append(escape(attr.getValue())).append('"');
		}
		buf.append('>');
		if (withChildren) {
			for (int i = 0; i < node.getNNodes(); i++) {
				appendNode(buf, node.getNode(i), true);
			}
		}
		String value = node.getValue();
		if (value != null) {
			buf.append(escape(value));
		}
		buf.append("</").append(node.getName()).append('>');
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\'':
				buf.append("&apos;");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
