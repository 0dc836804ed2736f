/*
 * Serves this device's media index to peers over TCP and fetches theirs. The index is built in two
 * steps: getAllPathMediaInfo scans media into MainActivity.myPathAndFolderInfoList, then
 * creatSharedFilesInfo filters it by sharedPath into the volatile snapshot that the server reads.
 * Until that second step runs, peers receive an empty classes element. startShared binds the port,
 * and an accept thread starts one thread per client, each running serveClient in a request loop.
 * clientSockets, guarded by its own lock, lets stopShared close every open connection.
 * getSharedFilesInfo is the client side, and parseSharedFilesInfoXml rebuilds the same object
 * shape from the XML.
 */
package com.ralsadex.familycloud.sharedFilesInfo;

import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.ralsadex.familycloud.MainActivity;
import com.ralsadex.familycloud.baidu.BaiduNetStorageActivity;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyDataBase;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.devicecontent.DeviceContentActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The media index of this device (pictures, audio and video grouped by folder), built from the
 * MediaStore by Load_Media, and its channel on MyConstant.socketServicePort:
 * the client sends the request string (int32 length + UTF-8), the server answers with
 * int32 length + UTF-8 XML:
 * <pre>
 * &lt;classes&gt;
 *   &lt;folder path="/sdcard/DCIM"&gt;
 *     &lt;picture name=".." path=".." thumbnails=".." artist=".." album=".." size=".." duration=".."/&gt;
 *     &lt;audio .../&gt; &lt;video .../&gt;
 *   &lt;/folder&gt;
 * &lt;/classes&gt;
 * </pre>
 * An attribute whose value is null is left out. Only the media types the user shares
 * (MyDataBase share types) are sent.
 */
public class MySharedFilesInfo {

	/**
	 * The only request that gets the index. Any other request string is answered with length 0,
	 * which the client's readBytes reads as null.
	 */
	private static final String getSharedFilesInfo = "getSharedFilesInfo";
	/**
	 * A cap of 50 MiB on any incoming block, so a corrupt length prefix cannot make readBytes
	 * allocate a huge array.
	 */
	private static final int maxRecvLen = 50 * 1024 * 1024;

	/**
	 * These tag names are used by both the writer and the parser, so a change here changes both
	 * sides of the wire format.
	 */
	private static final String tagFolder = "folder";
	private static final String tagPicture = "picture";
	private static final String tagAudio = "audio";
	private static final String tagVideo = "video";

	/**
	 * Used for the database of share types, the media scan and the end-of-search broadcast.
	 */
	private Context ct;
	/**
	 * Null before startShared, after a failed bind, and never reset by stopShared. isClosed()
	 * tells a stopped server apart.
	 */
	private ServerSocket server = null;
	/**
	 * Every accepted connection is listed here so stopShared can close it, and each serveClient
	 * thread removes its own socket when it ends.
	 */
	private final List<Socket> clientSockets = new ArrayList<Socket>();
	/**
	 * Null means every folder is served. setSharedPath stores it without a trailing slash.
	 */
	private String sharedPath = null;
	/** The index served to peers; null until creatSharedFilesInfo has run. */
	private volatile List<MyPathAndFolderInfo> sharedFilesInfo = null;

	public MySharedFilesInfo(Context ct) {
		this.ct = ct;
	}

	// 启动共享服务
	public void startShared() {
		// Closes any earlier server and its clients first, so calling startShared again rebinds
		// the same port instead of failing.
		stopShared();
		try {
			server = new ServerSocket();
			// SO_REUSEADDR must be set before bind. It lets the port be bound again while old
			// connections still linger.
			server.setReuseAddress(true);
			// Binds the wildcard address, so peers on any interface can connect.
			server.bind(new InetSocketAddress(MyConstant.socketServicePort));
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.v("creat shared files server fail:" + e.getMessage());
			// Leaves the field null so stopShared has nothing to close.
			server = null;
			return;
		}
		// The accept thread keeps its own socket. A later startShared replaces the field, but the
		// old thread still ends when its own socket closes.
		final ServerSocket m_server = server;
		new Thread(new Runnable() {
			public void run() {
				while (!m_server.isClosed()) {
					final Socket s;
					try {
						// Throws once stopShared closes the socket, which is the only way this
						// loop ends apart from isClosed.
						s = m_server.accept();
					} catch (IOException e) {
						MyLog.v("shared files server closed:" + e.getMessage());
						return;
					}
					synchronized (clientSockets) {
						clientSockets.add(s);
					}
					// One thread per connection, so a slow client never blocks accept.
					new Thread(new Runnable() {
						public void run() {
							serveClient(s);
						}
					}).start();
				}
			}
		}).start();
	}

	// 停止共享服务
	public void stopShared() {
		if (server != null && !server.isClosed()) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		synchronized (clientSockets) {
			for (Socket s : clientSockets) {
				try {
					// Closing a client socket makes its blocked read throw, so its serveClient
					// thread ends. That thread's removal waits for this lock and then finds the
					// list already cleared.
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			clientSockets.clear();
		}
	}

	/**
	 * Scans the local media into MainActivity.myPathAndFolderInfoList, then tells the content
	 * screens that the search has ended ("searchMultiMediaFileEndEvent").
	 */
	public void getAllPathMediaInfo() {
		// Built aside and published in one assignment at the end. If the scan throws, the folders
		// gathered so far, possibly none, are still published.
		List<MyPathAndFolderInfo> list = new ArrayList<MyPathAndFolderInfo>();
		try {
			Load_Media loadMedia = new Load_Media(ct);
			// Each map goes from folder path to that folder's files and is flattened into one
			// entry per folder.
			List<Map<String, MyCurrentPathAllFiles>> folders = loadMedia.getAllPathMediaInfo();
			if (folders != null) {
				for (Map<String, MyCurrentPathAllFiles> map : folders) {
					Iterator<Map.Entry<String, MyCurrentPathAllFiles>> ito = map.entrySet().iterator();
					while (ito.hasNext()) {
						Map.Entry<String, MyCurrentPathAllFiles> entry = ito.next();
						MyPathAndFolderInfo info = new MyPathAndFolderInfo();
						info.setPath(entry.getKey());
						info.setMyCurrentPathAllFiles(entry.getValue());
						list.add(info);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.v("search multi media error:" + e.getMessage());
		}
		MainActivity.myPathAndFolderInfoList = list;
		// Both content screens' flags are set before the broadcast, so a receiver that reads them
		// already sees true.
		DeviceContentActivity.isSearchEnd = true;
		BaiduNetStorageActivity.isSearchEnd = true;
		Intent intent = new Intent();
		intent.setAction("searchMultiMediaFileEndEvent");
		ct.sendBroadcast(intent);
	}

	/**
	 * Limits the served index to folders at or under path; null serves every folder.
	 */
	public void setSharedPath(String path) {
		// Strips one trailing slash: "/sdcard/DCIM/" becomes "/sdcard/DCIM". The length check
		// keeps "/" as it is.
		if (path != null && path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		sharedPath = path;
	}

	/**
	 * Takes the local index (MainActivity.myPathAndFolderInfoList) as the one served to peers.
	 */
	public void creatSharedFilesInfo() {
		// A snapshot: a later rescan does not change what peers get until this method runs again.
		List<MyPathAndFolderInfo> list = new ArrayList<MyPathAndFolderInfo>();
		List<MyPathAndFolderInfo> all = MainActivity.myPathAndFolderInfoList;
		if (all != null) {
			for (MyPathAndFolderInfo info : all) {
				// Drops incomplete entries, so creatSharedFilesInfoXml can use path and files
				// without null checks.
				if (info == null || info.getPath() == null || info.getMyCurrentPathAllFiles() == null) {
					continue;
				}
				// With sharedPath "/sdcard", "/sdcard" and "/sdcard/DCIM" pass, but "/sdcard2"
				// fails because the prefix test adds the slash.
				if (sharedPath != null && !info.getPath().equals(sharedPath)
						&& !info.getPath().startsWith(sharedPath + "/")) {
					continue;
				}
				list.add(info);
			}
		}
		// The volatile write makes the new list visible to the client threads that build XML.
		sharedFilesInfo = list;
	}

	/**
	 * Asks the device at ip for its media index. Returns null when it cannot be reached or
	 * answers badly.
	 */
	public List<MyPathAndFolderInfo> getSharedFilesInfo(String ip) {
		// Declared outside the try so the finally block can close it on every path.
		Socket s = null;
		try {
			s = new Socket();
			// Gives up after 3 s if the peer does not accept.
			s.connect(new InetSocketAddress(ip, MyConstant.socketServicePort), 3000);
			// A reply slower than 15 s throws SocketTimeoutException, which the catch turns into
			// null.
			s.setSoTimeout(15000);
			DataOutputStream dos = new DataOutputStream(s.getOutputStream());
			DataInputStream dis = new DataInputStream(s.getInputStream());
			writeMyUTF(dos, getSharedFilesInfo);
			// Null when the peer closes, answers length 0 or sends a length over the cap.
			byte[] xml = readBytes(dis);
			if (xml == null) {
				return null;
			}
			// Malformed XML throws, and the catch below turns it into null.
			return parseSharedFilesInfoXml(xml);
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.v("getSharedFilesInfo error:" + e.getMessage());
			return null;
		} finally {
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Serves any number of requests on one connection until the client closes, sends a length that
	 * is not positive or too large, or an I/O error ends it.
	 */
	private void serveClient(Socket s) {
		try {
			DataInputStream dis = new DataInputStream(s.getInputStream());
			DataOutputStream dos = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] req = readBytes(dis);
				if (req == null) {
					break;
				}
				// Decoded as UTF-8 to match writeMyUTF on the client side.
				String reS = new String(req, "UTF-8");
				MyLog.v("shared files server recv:" + reS);
				if (reS.equals(getSharedFilesInfo)) {
					// Rebuilt on each request, so a change of share types in the database takes
					// effect at once.
					byte[] xml = creatSharedFilesInfoXml();
					dos.writeInt(xml.length);
					dos.write(xml, 0, xml.length);
				} else {
					dos.writeInt(0);
				}
				// Flushes after every reply, so the client's blocking read gets the whole block
				// now.
				dos.flush();
			}
		} catch (Exception e) {
			// This also catches the exception from sockets closed by stopShared, which is the
			// normal way a stopped client ends.
			MyLog.v("shared files client error:" + e.getMessage());
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			synchronized (clientSockets) {
				clientSockets.remove(s);
			}
		}
	}

	/**
	 * The served index as XML, holding only the media types shared at this moment.
	 */
	synchronized byte[] creatSharedFilesInfoXml() throws IOException {
		// The method is synchronized, so concurrent clients build their XML one after another. The
		// share types are read afresh from the database on every call.
		List<String> sharedTypeList = new MyDataBase(ct).getSharedTypeFromDatabase();
		boolean isSharedP = sharedTypeList.contains(MyConstant.sharedPicture);
		boolean isSharedA = sharedTypeList.contains(MyConstant.sharedAudio);
		boolean isSharedV = sharedTypeList.contains(MyConstant.sharedVideo);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(baos, "UTF-8");
		serializer.startDocument("UTF-8", false);
		serializer.startTag(null, "classes");
		List<MyPathAndFolderInfo> list = sharedFilesInfo;
		if (list != null) {
			for (MyPathAndFolderInfo info : list) {
				MyCurrentPathAllFiles files = info.getMyCurrentPathAllFiles();
				// A type that is not shared gets a null list, so none of its elements are written.
				List<MyFilesInfo> picList = isSharedP ? files.getMyPicture() : null;
				List<MyFilesInfo> audioList = isSharedA ? files.getMyAudio() : null;
				List<MyFilesInfo> videoList = isSharedV ? files.getMyVideo() : null;
				// A folder with nothing to send is left out. For example, if only pictures are
				// shared and the folder holds only audio, no folder element is written.
				if (isEmpty(picList) && isEmpty(audioList) && isEmpty(videoList)) {
					continue;
				}
				serializer.startTag(null, tagFolder);
				// XmlSerializer takes attributes only directly after startTag, so the folder path
				// must come before its file elements.
				attribute(serializer, "path", info.getPath());
				writeFiles(serializer, tagPicture, picList);
				writeFiles(serializer, tagAudio, audioList);
				writeFiles(serializer, tagVideo, videoList);
				serializer.endTag(null, tagFolder);
			}
		}
		serializer.endTag(null, "classes");
		serializer.endDocument();
		serializer.flush();
		return baos.toByteArray();
	}

	/**
	 * Null and empty lists both count as nothing to send.
	 */
	private boolean isEmpty(List<MyFilesInfo> list) {
		return list == null || list.isEmpty();
	}

	private void writeFiles(XmlSerializer serializer, String tag, List<MyFilesInfo> list) throws IOException {
		if (list == null) {
			return;
		}
		for (MyFilesInfo f : list) {
			serializer.startTag(null, tag);
			attribute(serializer, "name", f.getFileName());
			attribute(serializer, "path", f.getFilePath());
			attribute(serializer, "thumbnails", f.getFileThumbnailsPath());
			attribute(serializer, "artist", f.getFileArtis());
			attribute(serializer, "album", f.getFileAlbum());
			attribute(serializer, "size", f.getFileSize());
			attribute(serializer, "duration", f.getFileDuration());
			serializer.endTag(null, tag);
		}
	}

	/**
	 * A missing attribute makes the parser's getAttributeValue return null, so a null field
	 * round-trips as null.
	 */
	private void attribute(XmlSerializer serializer, String name, String value) throws IOException {
		if (value != null) {
			serializer.attribute(null, name, value);
		}
	}

	/**
	 * Walks the pull events. A folder start tag opens a new folder, file tags attach to the open
	 * folder, and the folder end tag adds it to the result. File tags outside any folder and
	 * unknown tags are skipped.
	 */
	private List<MyPathAndFolderInfo> parseSharedFilesInfoXml(byte[] xml) throws Exception {
		List<MyPathAndFolderInfo> list = new ArrayList<MyPathAndFolderInfo>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(xml), "UTF-8");
		MyPathAndFolderInfo folder = null;
		MyCurrentPathAllFiles files = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tagFolder.equals(tag)) {
					folder = new MyPathAndFolderInfo();
					folder.setPath(parser.getAttributeValue(null, "path"));
					files = new MyCurrentPathAllFiles();
					folder.setMyCurrentPathAllFiles(files);
				} else if (files != null
						&& (tagPicture.equals(tag) || tagAudio.equals(tag) || tagVideo.equals(tag))) {
					MyFilesInfo f = new MyFilesInfo();
					f.setFileName(parser.getAttributeValue(null, "name"));
					f.setFilePath(parser.getAttributeValue(null, "path"));
					f.setFileThumbnailsPath(parser.getAttributeValue(null, "thumbnails"));
					f.setFileArtis(parser.getAttributeValue(null, "artist"));
					f.setFileAlbum(parser.getAttributeValue(null, "album"));
					f.setFileSize(parser.getAttributeValue(null, "size"));
					f.setFileDruation(parser.getAttributeValue(null, "duration"));
					if (tagPicture.equals(tag)) {
						if (files.getMyPicture() == null) {
							files.setMyPicture(new ArrayList<MyFilesInfo>());
						}
						files.getMyPicture().add(f);
					} else if (tagAudio.equals(tag)) {
						if (files.getMyAudio() == null) {
							files.setMyAudio(new ArrayList<MyFilesInfo>());
						}
						files.getMyAudio().add(f);
					} else {
						if (files.getMyVideo() == null) {
							files.setMyVideo(new ArrayList<MyFilesInfo>());
						}
						files.getMyVideo().add(f);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && tagFolder.equals(parser.getName())) {
				if (folder != null) {
					list.add(folder);
				}
				folder = null;
				files = null;
			}
			eventType = parser.next();
		}
		return list;
	}

	// 发送协议utf字符串
	private void writeMyUTF(DataOutputStream dos, String s) throws IOException {
		byte[] bArray;
		try {
			bArray = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bArray = s.getBytes();
		}
		// The prefix counts bytes, not chars: "é" is one char but two UTF-8 bytes.
		dos.writeInt(bArray.length);
		dos.write(bArray, 0, bArray.length);
		dos.flush();
	}

	/**
	 * Reads one int32-length block. Returns null at end of stream or for a length that is not
	 * positive or too large.
	 */
	private byte[] readBytes(DataInputStream dis) throws IOException {
		int recvLen;
		try {
			recvLen = dis.readInt();
		} catch (java.io.EOFException e) {
			return null;
		}
		// A length of 0 also reads as null, which is how a reply of 0 to an unknown request
		// reaches the client.
		if (recvLen <= 0 || recvLen > maxRecvLen) {
			return null;
		}
		byte[] bArray = new byte[recvLen];
		dis.readFully(bArray);
		return bArray;
	}
}
