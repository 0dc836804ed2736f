/*
 * Stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no registry serves:
 * a content directory backed by a folder. Its files become items (one "res" each, served by
 * the MediaServer over HTTP), its sub-folders become containers that are listed when browsed.
 * Hidden entries (name starting with '.') are left out; folders come first, then files, each
 * sorted by name. Written for this project from its callers.
 */
package org.cybergarage.upnp.std.av.server.directory.file;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.cybergarage.upnp.std.av.server.Directory;
import org.cybergarage.upnp.std.av.server.MediaServer;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

public class FileDirectory extends Directory {

	private final String path;

	public FileDirectory(String name, String path) {
		super(name);
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Lists the folder again. Does nothing before the directory is added to a server, which
	 * gives the objects their ids and URLs.
	 */
	@Override
	public void update() {
		MediaServer server = getMediaServer();
		if (server != null) {
			synchronized (server) {
				list(server, this, new File(path));
			}
		}
	}

	/**
	 * Replaces the objects of container by the entries of folder.
	 */
	public static void list(MediaServer server, ContainerNode container, File folder) {
		container.removeAllContentNodes();
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				ContainerNode sub = new ContainerNode();
				sub.setID(server.getContentID(file));
				sub.setParentID(container.getID());
				sub.setTitle(file.getName());
				sub.setUPnPClass("object.container.storageFolder");
				sub.setUserData(file);
				container.addContentNode(sub);
			} else if (file.isFile()) {
				ItemNode item = server.createItemNode(file);
				item.setParentID(container.getID());
				container.addContentNode(item);
			}
		}
	}
}
