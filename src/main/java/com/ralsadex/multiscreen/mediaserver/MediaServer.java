package com.ralsadex.multiscreen.mediaserver;

import com.ralsadex.multiscreen.devicemanager.DeviceMannagerInterface;
import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.Directory;
import org.cybergarage.upnp.std.av.server.directory.file.FileDirectory;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.format.DefaultFormat;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

/**
 * Singleton facade over one static UPnP media server. The underlying device is created when the
 * class loads and is shared by every caller, so every setting made here applies to that one
 * device.
 */
public class MediaServer implements DeviceMannagerInterface{

	private static final String DEFAULT_SERVER_NAME = "Tcl Media Server";
	private static MediaServer mMediaServer = null;
	private static org.cybergarage.upnp.std.av.server.MediaServer mUpnpMediaServer = new org.cybergarage.upnp.std.av.server.MediaServer();
	
	/**
	 * Creates the wrapper lazily on first call. The constructor then renames the shared device and
	 * gives it a new random UDN.
	 */
	public static MediaServer getInstance(){
		
		if(mMediaServer == null)
		{
			mMediaServer = new MediaServer();
		}
		return mMediaServer;
	}
	
	private MediaServer(){
		
		// set media server name
		 mUpnpMediaServer.setFriendlyName(DEFAULT_SERVER_NAME);

		// set udn

		String udn = createUDN();
		if (udn != null) {
			mUpnpMediaServer.setUDN(udn);

			// ensure udn start with "uuid:"
			String read_udn = mUpnpMediaServer.getUDN();
			// UPnP UDNs take the form "uuid:<uuid>". If the library stored the bare UUID string,
			// it is written again with the prefix.
			if (read_udn != null && !read_udn.startsWith("uuid:")) {
				mUpnpMediaServer.setUDN("uuid:" + udn);
			}
		}
		
		mUpnpMediaServer.addPlugIn(new DefaultFormat());
		// Lease, in seconds, that the server's announcements advertise.
		mUpnpMediaServer.setLeaseTime(60);
		mUpnpMediaServer.setWirelessMode(true);
	}
	
	//add equipmentID in upnp deviceDescription
	public void setEquipmentID(String equipmentID){
		
		// Stores the value as an "equipmentID" child of the device node. getEquipmentID reads the
		// same element name.
		mUpnpMediaServer.getDeviceNode().setNode("equipmentID", equipmentID);
	}
	
	public String getEquipmentID(){

		return mUpnpMediaServer.getDeviceNode().getNodeValue("equipmentID");
	}

	/**
	 * start begin to service
	 * 
	 * @return true, start success, or fail.
	 */
	public synchronized boolean start() {
		// Also returns false when the server is already running, so false does not always mean the
		// start failed.
		return !isRunning() ? mUpnpMediaServer.start() : false;
	}

	/**
	 * stop service
	 * 
	 * @return true, stop success, or fail.
	 */
	public synchronized boolean stop() {
		// Returns false when the server is already stopped.
		return isRunning() ? mUpnpMediaServer.stop() : false;
	}

	/**
	 * check whether service enter running state
	 * 
	 * @return true, running,or stop service.
	 */
	public boolean isRunning() {
		return mUpnpMediaServer.isRunning();
	}

	/**
	 * set media server name
	 * 
	 * @param name
	 *            , must not null.
	 * @return true,set success, or fail.
	 */
	public boolean setServerName(String name) {
		// Only null is rejected. An empty name is accepted.
		if (isFriendlyNameValid(name)) {
			mUpnpMediaServer.setFriendlyName(name);
			return true;
		}
		return false;
	}

	/**
	 * add shared path to server root
	 * 
	 * @param path
	 *            shared path
	 */
	public boolean addPathToRoot(String path) {
		// Accepted only while running, for an existing directory not already shared. The directory
		// is named after the last path segment, so "/mnt/sdcard/Music" becomes "Music".
		if (mUpnpMediaServer.isRunning() && isPathValid(path)
				&& !isSharedPath(path)) {
			// use shared file name as directory, distinct from other directory
			String name = new File(path).getName();
			mUpnpMediaServer.addContentDirectory(new FileDirectory(name, path));
			update();
			return true;
		}
		return false;
	}

	/**
	 * add shared dir path to server root
	 * 
	 * @param path
	 *            shared path
	 */
	public String addDirPath(String path) {
		if (mUpnpMediaServer.isRunning() && isPathValid(path)
				&& !isSharedPath(path)) {
			// use shared file name as directory, distinct from other directory
			String name = new File(path).getName();
			FileDirectory fd = new FileDirectory(name, path);
			mUpnpMediaServer.addContentDirectory(fd);
			update();
			// Returns the new directory's ID, or null when the path was rejected.
			return fd.getID();
		}
		return null;
	}

	/**
	 * add shared dir path to server root and map the titles of its files to their ids
	 * 
	 * @param path
	 *            shared path
	 */
	public HashMap<String, String> addFilePath(String path) {
		if (mUpnpMediaServer.isRunning() && isPathValid(path)
				&& !isSharedPath(path)) {
			// use shared file name as directory, distinct from other directory
			String name = new File(path).getName();
			FileDirectory dir = new FileDirectory(name, path);
			mUpnpMediaServer.addContentDirectory(dir);
			dir.getChildCount();
			String title;
			String id;

			HashMap<String, String> map = new HashMap<String, String>();
			// Only direct item children are mapped; containers are skipped. If two items share a
			// title, the later one overwrites the earlier one in the map.
			for (int i = 0; i < dir.getChildCount(); i++) {
				ContentNode node = dir.getContentNode(i);
				if (node != null && node.isItemNode()) {
					title = dir.getContentNode(i).getProperty("dc:title")
							.getValue();
					id = dir.getContentNode(i).getID();

					if (id != null && title != null) {
						map.put(title, id);
					}
				}
			}
			update();
			return map;
		}
		return null;
	}

	/**
	 * Returns null for a null or missing path, or when the file is not found among its parent's
	 * items. For a file, the list holds only the item whose name matches.
	 */
	public ArrayList<MediaServerItem> getLocalItemList(String path) {
		if (path != null) {
			File f = new File(path);
			if (f.exists()) {
				if (f.isDirectory()) {
					// getItemListFromDir registers the directory again. Dropping an existing
					// registration first keeps the same path from being listed twice.
					if (isSharedPath(path)) {
						removePathFromRoot(path);
					}

					return getItemListFromDir(path);
				} else if (f.isFile()) {
					if (isSharedPath(f.getParent())) {
						removePathFromRoot(f.getParent());
					}
					ArrayList<MediaServerItem> itemList = getItemListFromDir(f
							.getParent());
					for (int i = 0; i < itemList.size(); i++) {
						MediaServerItem item = itemList.get(i);
						if (item != null) {
							String fileName = item.getName();
							if (fileName != null && fileName.equals(f.getName())) {
								itemList.clear();
								itemList.add(item);
								return itemList;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Unlike addDirPath, this uses the full path as the directory name. The directory stays
	 * registered afterwards, which is why later calls find it shared.
	 */
	private ArrayList<MediaServerItem> getItemListFromDir(String path) {

		ArrayList<MediaServerItem> itemList = new ArrayList<MediaServerItem>();

		FileDirectory dir = new FileDirectory(path, path);
		mUpnpMediaServer.addContentDirectory(dir);
		String id;
		String title;
		for (int i = 0; i < dir.getChildCount(); i++) {
			ContentNode node = dir.getContentNode(i);
			if (node != null && node.isItemNode()) {
				title = dir.getContentNode(i).getProperty("dc:title").getValue();
				id = dir.getContentNode(i).getID();
				if (id != null && title != null) {
					MediaServerItem item = new MediaServerItem(this.getUdn(),
							id, title, MediaServerItem.FILE_TYPE.FILE, null);
					item.setItemNode((ItemNode) node);
					itemList.add(item);
				}
			}
		}

		update();
		return itemList;
	}

	/**
	 * remove shared path from server root
	 * 
	 * @param path
	 *            shared path
	 */
	public boolean removePathFromRoot(String path) {
		// Returns true even when nothing matched. Directories are named by their last segment,
		// so they are matched by the shared path.
		for (int i = mUpnpMediaServer.getNContentDirectories() - 1; i >= 0; i--) {
			Directory dir = mUpnpMediaServer.getContentDirectory(i);
			if (dir instanceof FileDirectory && ((FileDirectory) dir).getPath().equals(path))
				mUpnpMediaServer.removeContentDirectory(dir);
		}
		update();
		return true;
	}

	/**
	 * get shared path list
	 * 
	 * @return List
	 */
	public List<String> getRootPathList() {
		List<String> path_list = new ArrayList<String>();
		for (int i = 0; i < mUpnpMediaServer.getNContentDirectories(); i++) {
			Directory dir = mUpnpMediaServer.getContentDirectory(i);
			// Only file-backed directories contribute a path.
			if (dir instanceof FileDirectory) {
				path_list.add(((FileDirectory) dir).getPath());
			}
		}
		return path_list;
	}

	

	private String createUDN() {
		UUID uuid = UUID.randomUUID();
		return uuid != null ? uuid.toString() : null;
	}

	private boolean isSharedPath(String path) {
		List<String> path_list = getRootPathList();
		// Exact string match only: "/a/b" and "/a/b/" count as different. A path that no longer
		// exists never counts as shared.
		if (isPathValid(path) && path_list != null) {
			for (int i = 0; i < path_list.size(); i++) {
				String shared_path = path_list.get(i);
				if (shared_path != null && shared_path.equals(path)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isFriendlyNameValid(String name) {
		return name != null;
	}

	private boolean isPathValid(String path) {
		if (path != null) {
			File dir = new File(path);
			if (dir.exists() && dir.isDirectory()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing while stopped. Otherwise it refreshes the server, then rescans each file
	 * directory.
	 */
	private void update() {
		if (!mUpnpMediaServer.isRunning()) {
			return;
		}
		mUpnpMediaServer.update();
		for (int i = 0; i < mUpnpMediaServer.getNContentDirectories(); i++) {
			Directory dir = mUpnpMediaServer.getContentDirectory(i);
			if (dir instanceof FileDirectory) {
				FileDirectory file_dir = (FileDirectory) dir;
				file_dir.update();
			}
		}
	}
	
	//get the class MediaServer which is extend from Device
	@Override
	public Device getDevice(){
		return mUpnpMediaServer;
	}

	public String getUdn(){
		return mUpnpMediaServer.getUDN();
	}

	
}
