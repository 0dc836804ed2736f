/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * a UPnP MediaServer:1 device on the CyberLink core. It answers the ContentDirectory actions
 * (Browse with DIDL-Lite results, GetSystemUpdateID, GetSearchCapabilities,
 * GetSortCapabilities) and the ConnectionManager actions (GetProtocolInfo,
 * GetCurrentConnectionIDs, GetCurrentConnectionInfo) over the content directories added to it,
 * and serves their files over the device's own HTTP port at /ExportContent?id=<object id>&ext=<file ending>,
 * with Range requests. Written for this project from its callers.
 */
package org.cybergarage.upnp.std.av.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.Vector;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPStatus;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.UPnPStatus;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.control.QueryListener;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.upnp.std.av.BoundSSDP;
import org.cybergarage.upnp.std.av.SCPDBuilder;
import org.cybergarage.upnp.std.av.server.directory.file.FileDirectory;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.DIDLLite;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.format.DefaultFormat;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;

public class MediaServer extends BoundSSDP.BoundDevice {

	public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
	public static final String CONTENT_DIRECTORY_SERVICE_TYPE = "urn:schemas-upnp-org:service:ContentDirectory:1";
	public static final String CONNECTION_MANAGER_SERVICE_TYPE = "urn:schemas-upnp-org:service:ConnectionManager:1";
	public static final String CONTENT_EXPORT_URI = "/ExportContent";
	public static final String ROOT_ID = "0";

	private static final String BROWSE_METADATA = "BrowseMetadata";
	private static final String BROWSE_DIRECT_CHILDREN = "BrowseDirectChildren";
	private static final int NO_SUCH_OBJECT = 701;
	private static final int NO_SUCH_CONTAINER = 710;
	private static final int INVALID_CONNECTION_REFERENCE = 706;

	/**
	 * This stub's ContentDirectory declares only Browse, GetSearchCapabilities,
	 * GetSortCapabilities and GetSystemUpdateID, with no Search action. CyberLink's
	 * ContentDirectory also offers Search over its search plug-ins.
	 */
	private static final String CONTENT_DIRECTORY_SCPD = new SCPDBuilder()
			.action("Browse", "in ObjectID A_ARG_TYPE_ObjectID",
					"in BrowseFlag A_ARG_TYPE_BrowseFlag", "in Filter A_ARG_TYPE_Filter",
					"in StartingIndex A_ARG_TYPE_Index", "in RequestedCount A_ARG_TYPE_Count",
					"in SortCriteria A_ARG_TYPE_SortCriteria", "out Result A_ARG_TYPE_Result",
					"out NumberReturned A_ARG_TYPE_Count", "out TotalMatches A_ARG_TYPE_Count",
					"out UpdateID A_ARG_TYPE_UpdateID")
			.action("GetSearchCapabilities", "out SearchCaps SearchCapabilities")
			.action("GetSortCapabilities", "out SortCaps SortCapabilities")
			.action("GetSystemUpdateID", "out Id SystemUpdateID")
			.variable(false, "A_ARG_TYPE_ObjectID", "string")
			.variable(false, "A_ARG_TYPE_Result", "string")
			.variable(false, "A_ARG_TYPE_BrowseFlag", "string", BROWSE_METADATA, BROWSE_DIRECT_CHILDREN)
			.variable(false, "A_ARG_TYPE_Filter", "string")
			.variable(false, "A_ARG_TYPE_SortCriteria", "string")
			.variable(false, "A_ARG_TYPE_Index", "ui4")
			.variable(false, "A_ARG_TYPE_Count", "ui4")
			.variable(false, "A_ARG_TYPE_UpdateID", "ui4")
			.variable(false, "SearchCapabilities", "string")
			.variable(false, "SortCapabilities", "string")
			.variable(true, "SystemUpdateID", "ui4")
			.toString();

	private static final String CONNECTION_MANAGER_SCPD = SCPDBuilder.connectionManagerSCPD();

	private final Vector<Directory> contentDirectories = new Vector<Directory>();
	private final Vector<DefaultFormat> formats = new Vector<DefaultFormat>();
	private final DefaultFormat fallbackFormat = new DefaultFormat();
	/** Object ids are given per path and kept for the life of the server. */
	private final HashMap<String, String> idByPath = new HashMap<String, String>();
	private final HashMap<String, File> fileById = new HashMap<String, File>();
	private int nextID = 1;
	private int systemUpdateID = 0;

	public MediaServer() {
		try {
			loadDescription(SCPDBuilder.deviceDescription(DEVICE_TYPE, "Media Server",
					"Media Server", "uuid:" + UUID.randomUUID(),
					CONTENT_DIRECTORY_SERVICE_TYPE + " urn:upnp-org:serviceId:ContentDirectory /MediaServer/ContentDirectory",
					CONNECTION_MANAGER_SERVICE_TYPE + " urn:upnp-org:serviceId:ConnectionManager /MediaServer/ConnectionManager"));
			getService(CONTENT_DIRECTORY_SERVICE_TYPE).loadSCPD(CONTENT_DIRECTORY_SCPD);
			getService(CONNECTION_MANAGER_SERVICE_TYPE).loadSCPD(CONNECTION_MANAGER_SCPD);
		} catch (InvalidDescriptionException e) {
			throw new IllegalStateException(e);
		}
		setStateValue(CONTENT_DIRECTORY_SERVICE_TYPE, "SystemUpdateID", "0");
		setStateValue(CONTENT_DIRECTORY_SERVICE_TYPE, "SearchCapabilities", "");
		setStateValue(CONTENT_DIRECTORY_SERVICE_TYPE, "SortCapabilities", "");
		setStateValue(CONNECTION_MANAGER_SERVICE_TYPE, "SourceProtocolInfo", getSourceProtocolInfo());
		setStateValue(CONNECTION_MANAGER_SERVICE_TYPE, "SinkProtocolInfo", "");
		setStateValue(CONNECTION_MANAGER_SERVICE_TYPE, "CurrentConnectionIDs", "0");

		setActionListener(new ActionListener() {
			@Override
			public boolean actionControlReceived(Action action) {
				return answerAction(action);
			}
		});
		setQueryListener(new QueryListener() {
			@Override
			public boolean queryControlReceived(StateVariable stateVar) {
				// The reply carries the variable's current value.
				return true;
			}
		});
	}

	// ---------------------------------------------------------------- content

	public void addPlugIn(DefaultFormat format) {
		if (format != null) {
			formats.add(format);
			setStateValue(CONNECTION_MANAGER_SERVICE_TYPE, "SourceProtocolInfo", getSourceProtocolInfo());
		}
	}

	/**
	 * Adds dir at the root, gives it its object id and lists it.
	 */
	public synchronized void addContentDirectory(Directory dir) {
		if (dir == null || contentDirectories.contains(dir)) {
			return;
		}
		if (dir instanceof FileDirectory) {
			dir.setID(getContentID(new File(((FileDirectory) dir).getPath())));
		} else {
			dir.setID(newID());
		}
		dir.setParentID(ROOT_ID);
		dir.setMediaServer(this);
		contentDirectories.add(dir);
		dir.update();
	}

	public synchronized boolean removeContentDirectory(Directory dir) {
		boolean removed = contentDirectories.remove(dir);
		if (removed) {
			dir.setMediaServer(null);
		}
		return removed;
	}

	public synchronized int getNContentDirectories() {
		return contentDirectories.size();
	}

	public synchronized Directory getContentDirectory(int n) {
		if (n < 0 || n >= contentDirectories.size()) {
			return null;
		}
		return contentDirectories.get(n);
	}

	/**
	 * Marks the content as changed: the SystemUpdateID goes up by one, and subscribers get it.
	 */
	public void update() {
		int id;
		synchronized (this) {
			id = ++systemUpdateID;
		}
		setStateValue(CONTENT_DIRECTORY_SERVICE_TYPE, "SystemUpdateID", Integer.toString(id));
	}

	/**
	 * The object id of a file or folder; the same path always gets the same id.
	 */
	public synchronized String getContentID(File file) {
		String path = file.getAbsolutePath();
		String id = idByPath.get(path);
		if (id == null) {
			id = newID();
			idByPath.put(path, id);
			fileById.put(id, file.getAbsoluteFile());
		}
		return id;
	}

	/**
	 * An item for a shared file: title = file name, class and MIME type from the format
	 * plug-ins, one resource with the file's URL and size.
	 */
	public ItemNode createItemNode(File file) {
		String id = getContentID(file);
		DefaultFormat format = getFormat(file);
		String mime = format.getMimeType(file);
		ItemNode item = new ItemNode();
		item.setID(id);
		item.setTitle(file.getName());
		item.setUPnPClass(format.getUPnPClass(mime));
		String name = file.getName(); // the URL ends in the file's ending, which callers match
		ResourceNode res = new ResourceNode(getContentURL(id) + "&ext=" + name.substring(Math.max(0, name.lastIndexOf('.'))), "http-get:*:" + mime + ":*");
		res.setAttribute(ResourceNode.SIZE, Long.toString(file.length()));
		item.addResourceNode(res);
		return item;
	}

	public String getContentURL(String id) {
		String host = HostInterface.getNHostAddresses() > 0 ? HostInterface.getHostAddress(0) : "127.0.0.1";
		return HostInterface.getHostURL(host, getHTTPPort(), CONTENT_EXPORT_URI + "?id=" + id);
	}

	private String newID() {
		return Integer.toString(nextID++);
	}

	private DefaultFormat getFormat(File file) {
		for (int i = 0; i < formats.size(); i++) {
			DefaultFormat format = formats.get(i);
			if (!DefaultFormat.DEFAULT_MIME_TYPE.equals(format.getMimeType(file))) {
				return format;
			}
		}
		return formats.size() > 0 ? formats.get(0) : fallbackFormat;
	}

	private String getSourceProtocolInfo() {
		StringBuilder buf = new StringBuilder();
		Vector<DefaultFormat> list = new Vector<DefaultFormat>(formats);
		if (list.isEmpty()) {
			list.add(fallbackFormat);
		}
		LinkedHashSet<String> mimes = new LinkedHashSet<String>();
		for (int i = 0; i < list.size(); i++) {
			mimes.addAll(list.get(i).getMimeTypes());
		}
		for (Iterator<String> it = mimes.iterator(); it.hasNext();) {
			if (buf.length() > 0) {
				buf.append(',');
			}
			buf.append("http-get:*:").append(it.next()).append(":*");
		}
		return buf.toString();
	}

	/**
	 * The shared directory whose folder holds file (or is file), or null when file lies outside
	 * every shared folder.
	 */
	private synchronized FileDirectory getSharingDirectory(File file) {
		String path = canonicalPath(file);
		if (path == null) {
			return null;
		}
		for (int i = 0; i < contentDirectories.size(); i++) {
			Directory dir = contentDirectories.get(i);
			if (!(dir instanceof FileDirectory)) {
				continue;
			}
			String root = canonicalPath(new File(((FileDirectory) dir).getPath()));
			if (root != null && (path.equals(root) || path.startsWith(root.endsWith(File.separator) ? root : root + File.separator))) {
				return (FileDirectory) dir;
			}
		}
		return null;
	}

	private static String canonicalPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A file or folder known by id that is still shared and still exists; null otherwise.
	 */
	private synchronized File getSharedFile(String id) {
		File file = id != null ? fileById.get(id) : null;
		if (file == null || !file.exists() || getSharingDirectory(file) == null) {
			return null;
		}
		return file;
	}

	/**
	 * The object with the given id, its content listed afresh when it is a container: the root
	 * "0" holds the content directories; other objects are the shared folders and files.
	 */
	private synchronized ContentNode findContentNode(String id) {
		if (id == null) {
			return null;
		}
		if (ROOT_ID.equals(id)) {
			ContainerNode root = new ContainerNode();
			root.setID(ROOT_ID);
			root.setParentID("-1");
			root.setTitle("root");
			root.setUPnPClass("object.container");
			for (int i = 0; i < contentDirectories.size(); i++) {
				root.addContentNode(contentDirectories.get(i));
			}
			return root;
		}
		for (int i = 0; i < contentDirectories.size(); i++) {
			Directory dir = contentDirectories.get(i);
			if (id.equals(dir.getID())) {
				dir.update();
				return dir;
			}
		}
		File file = getSharedFile(id);
		if (file == null) {
			return null;
		}
		if (file.isFile()) {
			ItemNode item = createItemNode(file);
			item.setParentID(getParentID(file));
			return item;
		}
		ContainerNode container = new ContainerNode();
		container.setID(id);
		container.setParentID(getParentID(file));
		container.setTitle(file.getName());
		container.setUPnPClass("object.container.storageFolder");
		FileDirectory.list(this, container, file);
		return container;
	}

	private String getParentID(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		FileDirectory dir = parent != null ? getSharingDirectory(parent) : null;
		if (dir == null) {
			return ROOT_ID;
		}
		String parentPath = canonicalPath(parent);
		if (parentPath != null && parentPath.equals(canonicalPath(new File(dir.getPath())))) {
			return dir.getID();
		}
		return getContentID(parent);
	}

	/**
	 * The number of objects a container would list, without listing sub-folders deeper.
	 */
	private int countChildren(ContentNode node) {
		if (node instanceof ContainerNode && ((ContainerNode) node).getChildCount() > 0) {
			return ((ContainerNode) node).getChildCount();
		}
		Object data = node.getUserData();
		if (data instanceof File) {
			String[] names = ((File) data).list();
			int n = 0;
			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					if (!names[i].startsWith(".")) {
						n++;
					}
				}
			}
			return n;
		}
		return 0;
	}

	// ---------------------------------------------------------------- actions

	private boolean answerAction(Action action) {
		String name = action.getName();
		if ("Browse".equals(name)) {
			return browse(action);
		} else if ("GetSystemUpdateID".equals(name)) {
			synchronized (this) {
				action.setArgumentValue("Id", systemUpdateID);
			}
			return true;
		} else if ("GetSearchCapabilities".equals(name)) {
			// This stub always reports empty search and sort capabilities. CyberLink's
			// ContentDirectory reports the capabilities of its registered search and sort
			// plug-ins.
			action.setArgumentValue("SearchCaps", "");
			return true;
		} else if ("GetSortCapabilities".equals(name)) {
			action.setArgumentValue("SortCaps", "");
			return true;
		} else if ("GetProtocolInfo".equals(name)) {
			action.setArgumentValue("Source", getSourceProtocolInfo());
			action.setArgumentValue("Sink", "");
			return true;
		} else if ("GetCurrentConnectionIDs".equals(name)) {
			action.setArgumentValue("ConnectionIDs", "0");
			return true;
		} else if ("GetCurrentConnectionInfo".equals(name)) {
			if (action.getArgumentIntegerValue("ConnectionID") != 0) {
				action.setStatus(INVALID_CONNECTION_REFERENCE, "Invalid connection reference");
				return false;
			}
			action.setArgumentValue("RcsID", -1);
			action.setArgumentValue("AVTransportID", -1);
			action.setArgumentValue("ProtocolInfo", "");
			action.setArgumentValue("PeerConnectionManager", "");
			action.setArgumentValue("PeerConnectionID", -1);
			action.setArgumentValue("Direction", "Output");
			action.setArgumentValue("Status", "OK");
			return true;
		}
		action.setStatus(UPnPStatus.INVALID_ACTION, "Invalid action");
		return false;
	}

	/**
	 * BrowseMetadata answers the object itself, BrowseDirectChildren the slice
	 * [StartingIndex, StartingIndex + RequestedCount) of its children (RequestedCount 0: all).
	 */
	private boolean browse(Action action) {
		// This stub never reads the SortCriteria argument, so children come back in the order the
		// container holds them. CyberLink's ContentDirectory sorts Browse results by SortCriteria
		// using its sort plug-ins.
		String objectID = action.getArgumentValue("ObjectID");
		String flag = action.getArgumentValue("BrowseFlag");
		int start = Math.max(0, parseInt(action.getArgumentValue("StartingIndex")));
		int count = Math.max(0, parseInt(action.getArgumentValue("RequestedCount")));
		if (!BROWSE_METADATA.equals(flag) && !BROWSE_DIRECT_CHILDREN.equals(flag)) {
			action.setStatus(UPnPStatus.INVALID_ARGS, "Invalid BrowseFlag");
			return false;
		}
		DIDLLite didl = new DIDLLite();
		int returned = 0;
		int total;
		synchronized (this) {
			ContentNode node = findContentNode(objectID);
			if (node == null) {
				action.setStatus(NO_SUCH_OBJECT, "No such object");
				return false;
			}
			if (BROWSE_METADATA.equals(flag)) {
				markChildCount(node);
				didl.addContentNode(node);
				returned = 1;
				total = 1;
			} else {
				if (!node.isContainerNode()) {
					action.setStatus(NO_SUCH_CONTAINER, "No such container");
					return false;
				}
				ContainerNode container = (ContainerNode) node;
				total = container.getNContentNodes();
				int end = count == 0 ? total : (int) Math.min((long) total, (long) start + count);
				for (int i = start; i < end; i++) {
					ContentNode child = container.getContentNode(i);
					markChildCount(child);
					didl.addContentNode(child);
					returned++;
				}
			}
			action.setArgumentValue("Result", didl.toString());
			action.setArgumentValue("NumberReturned", returned);
			action.setArgumentValue("TotalMatches", total);
			action.setArgumentValue("UpdateID", systemUpdateID);
		}
		return true;
	}

	private void markChildCount(ContentNode node) {
		if (node.isContainerNode()) {
			node.setAttribute(ContainerNode.CHILD_COUNT, countChildren(node));
		}
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private void setStateValue(String serviceType, String name, String value) {
		Service service = getService(serviceType);
		StateVariable var = service != null ? service.getStateVariable(name) : null;
		if (var != null) {
			var.setValue(value);
		}
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void httpRequestRecieved(HTTPRequest request) {
		String uri = request.getURI();
		if ((request.isGetRequest() || request.isHeadRequest()) && uri != null
				&& uri.startsWith(CONTENT_EXPORT_URI)) {
			exportContent(request);
			return;
		}
		super.httpRequestRecieved(request);
	}

	/**
	 * Sends a shared file: 200 with all of it, or 206 with the one byte range a "Range: bytes="
	 * header asks for (a-b, a- or -n); 416 when the range lies outside the file, 404 when the id
	 * names no shared file or the file does not have the given ending (as the .lrc a player asks for).
	 */
	private void exportContent(HTTPRequest request) {
		File file = getSharedFile(request.getParameterValue("id"));
		if (file == null || !file.isFile() || !file.getName().endsWith(request.getParameterValue("ext"))) {
			request.returnResponse(HTTPStatus.NOT_FOUND);
			return;
		}
		long length = file.length();
		long first = 0;
		long last = length - 1;
		boolean partial = false;
		String range = request.getHeaderValue("Range");
		if (range != null && range.trim().length() > 0) {
			long[] bounds = parseRange(range.trim(), length);
			if (bounds == null) {
				HTTPResponse res = new HTTPResponse();
				res.setStatusCode(HTTPStatus.INVALID_RANGE);
				res.setHeader("Content-Range", "bytes */" + length);
				request.getSocket().post(res, 0, 0, false);
				return;
			}
			if (bounds.length == 2) {
				first = bounds[0];
				last = bounds[1];
				partial = true;
			}
		}
		HTTPResponse res = new HTTPResponse();
		res.setStatusCode(partial ? HTTPStatus.PARTIAL_CONTENT : HTTPStatus.OK);
		res.setContentType(getFormat(file).getMimeType(file));
		res.setHeader("Accept-Ranges", "bytes");
		if (partial) {
			res.setHeader("Content-Range", "bytes " + first + "-" + last + "/" + length);
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			res.setContentInputStream(in);
			request.getSocket().post(res, first, last - first + 1, request.isHeadRequest());
		} catch (IOException e) {
			request.returnResponse(HTTPStatus.NOT_FOUND);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}

	/**
	 * {first, last} for a satisfiable single range, null for an unsatisfiable one, and an empty
	 * array for a header that is not a byte range (the whole file is sent then). Of several
	 * ranges only the first is served.
	 */
	private static long[] parseRange(String header, long length) {
		if (!header.toLowerCase().startsWith("bytes=")) {
			return new long[0];
		}
		String spec = header.substring(6);
		int comma = spec.indexOf(',');
		if (comma >= 0) {
			spec = spec.substring(0, comma);
		}
		spec = spec.trim();
		int dash = spec.indexOf('-');
		if (dash < 0) {
			return new long[0];
		}
		String from = spec.substring(0, dash).trim();
		String to = spec.substring(dash + 1).trim();
		long first;
		long last;
		try {
			if (from.length() == 0) {
				if (to.length() == 0) {
					return new long[0];
				}
				long suffix = Long.parseLong(to);
				if (suffix <= 0 || length == 0) {
					return null;
				}
				first = Math.max(0, length - suffix);
				last = length - 1;
			} else {
				first = Long.parseLong(from);
				last = to.length() == 0 ? length - 1 : Math.min(Long.parseLong(to), length - 1);
			}
		} catch (NumberFormatException e) {
			return new long[0];
		}
		if (first < 0 || first >= length || last < first) {
			return null;
		}
		return new long[] { first, last };
	}
}
