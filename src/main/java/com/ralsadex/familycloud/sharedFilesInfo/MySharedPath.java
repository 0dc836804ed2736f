/*
 * Runs a TCP file-sharing service over a folder tree under MyConstant.rootSdCard, and also
 * provides the client calls that query another device running the same service. Each request is a
 * 4-byte length followed by that many UTF-8 bytes, written by writeMyUTF and read by readMyUTF.
 * The server answers with a 4-byte length followed by an XML document built by
 * creatCurrentPathFileInfoXml or creatSearchPathFileInfoXml. Before they are listed, files are
 * filtered by the shared-type flags read from MyDataBase. The search results pass through the
 * instance-wide sList, which ToSearchFiles fills and creatSearchPathFileInfoXml reads.
 */
package com.ralsadex.familycloud.sharedFilesInfo;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.ralsadex.familycloud.R;
import com.ralsadex.familycloud.common.MyConstant;
import com.ralsadex.familycloud.common.MyDataBase;
import com.ralsadex.familycloud.common.MyLog;
import com.ralsadex.familycloud.folder.MyFolder;
import com.ralsadex.familycloud.folder.MyPathInfo;
import com.ralsadex.familycloud.search.SearchFileInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class MySharedPath {

	/**
	 * Listening socket bound by startShardService and closed by stopShardService; each acceptor
	 * thread keeps its own reference, so replacing this field does not redirect a running thread.
	 */
	private ServerSocket server = null;
	/**
	 * Most recently accepted connection; it is overwritten on every accept, and each handler
	 * copies it into its own field at creation.
	 */
	private Socket socket = null;
	private Context ct;
	/**
	 * Client-side connection to another device's service; only creatSocket assigns it, and both
	 * getService methods send and receive on it.
	 */
	private Socket clientSocket;

	private MyDataBase myDataBase;

	private long fileLen = 1024 * 1024;
	/**
	 * Chunk size for writing XML replies; for example, a 1300-byte reply goes out as 512, 512 and
	 * then 276 bytes.
	 */
	private int sendLen = 512;

	/**
	 * Search matches shared by every connection thread; it is cleared at the start of each search
	 * request and then filled by ToSearchFiles.
	 */
	private List<SearchFileInfo> sList = new ArrayList<SearchFileInfo>();

	public MySharedPath(Context ct) {
		this.ct = ct;
		myDataBase = new MyDataBase(ct);
	}

	// 启动服务功能
	public void startShardService() {
		// Closing an earlier listener first frees the port, so the new ServerSocket below can bind
		// to the same sharedServicePort.
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// If binding fails, the method logs and returns before any thread starts, so no
			// service runs.
			server = new ServerSocket(MyConstant.sharedServicePort);
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.v("creat shared server fail:" + e.getMessage());
			return;
		}
		new Thread(new Runnable() {

			// Captured at construction so this thread keeps accepting on the listener it was
			// started with, even if startShardService runs again and replaces the field.
			ServerSocket m_server = server;

			@Override
			public void run() {
				while (true) {
					try {
						// An accept failure, for example after stopShardService or a restart
						// closes this listener, closes it and ends the acceptor thread.
						socket = m_server.accept();
					} catch (IOException e) {
						e.printStackTrace();
						if (m_server != null) {
							try {
								m_server.close();
								MyLog.v("startShardService server close。。。");
								MyLog.v("startShardService:" + e.getMessage());
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							return;
						}
					}
					MyLog.v("shared path accept new connect :succeed!");
					new Thread(new Runnable() {

						// Initialised while the acceptor thread is still constructing this
						// Runnable, before its next accept can overwrite the shared socket field,
						// so each handler keeps its own connection.
						Socket m_socket = socket;

						@Override
						public void run() {
							String reS;
							DataOutputStream dos = null;
							DataInputStream dis = null;
							try {
								dos = new DataOutputStream(
										m_socket.getOutputStream());
								dis = new DataInputStream(
										m_socket.getInputStream());
							} catch (IOException e) {
								e.printStackTrace();
								try {
									m_socket.close();
								} catch (IOException e1) {
									e1.printStackTrace();
									MyLog.v("1 error:" + e1.getMessage());
								}
							}

							while (true) {
								try {

									// Each request is one length-prefixed string; a null result
									// means the stream ended, failed, or sent an out-of-range
									// length.
									reS = readMyUTF(dis);
									MyLog.v("server recv:" + reS);
									if (reS != null
											&& reS.equals(MyConstant.getSharedPath)) {
										// The root request always gets a fixed reply naming
										// rootSdCard as a single folder, without listing its
										// contents.
										ByteArrayOutputStream baos = creatCurrentPathFileInfoXml(
												MyConstant.rootSdCard, true);
										dos = null;
										MyLog.v("put stream:"
												+ new String(baos
														.toByteArray()));
										try {
											dos = new DataOutputStream(m_socket
													.getOutputStream());
										} catch (IOException e) {
											e.printStackTrace();
											try {
												MyLog.v("11");
												m_socket.close();
												Log.v("lyr",
														"socket.getOutputStream() error:");
												return;
											} catch (IOException e1) {
												e1.printStackTrace();
											}
										}
										byte[] fileBuf = baos.toByteArray();
										int xmlLen = fileBuf.length;

										// The whole XML goes out as fullChunks writes of sendLen
										// bytes and then one remainder write, which may be zero
										// bytes when xmlLen is a multiple of 512.
										int fullChunks = xmlLen / sendLen;
										int lastChunkLen = xmlLen % sendLen;
										MyLog.v("creat xml len:" + xmlLen);
										try {

											// The length goes first so the client knows how many
											// bytes to collect; the client sizes its buffer from
											// this value.
											dos.writeInt(xmlLen);
											dos.flush();
											int hasSend = 0;
											for (int i = 0; i < fullChunks; i++) {
												dos.write(fileBuf, hasSend,
														sendLen);
												hasSend += sendLen;
											}

											dos.write(fileBuf, hasSend, lastChunkLen);
											MyLog.v("hasSend xml:"
													+ new String(fileBuf,
															hasSend, lastChunkLen));
										} catch (IOException e) {
											e.printStackTrace();
											Log.v("lyr", "send error");
										}
										try {
											dos.flush();
										} catch (IOException e) {
											e.printStackTrace();
										}
									} else if (reS != null
											&& reS.equals(MyConstant.getSearchPath)) {
										// A search request is two strings in a row, this command
										// and then the search key, so a second readMyUTF follows
										// here.
										if (sList != null)
											sList.clear();
										reS = readMyUTF(dis);
										File file = new File(
												MyConstant.rootSdCard);
										MyLog.v("search path:" + reS);
										// Walks the whole tree under rootSdCard and appends every
										// name containing the key to sList; a null or empty key
										// adds nothing.
										BrowserFile(file, reS);
										ByteArrayOutputStream baos = creatSearchPathFileInfoXml();
										dos = null;
										MyLog.v("put stream:"
												+ new String(baos
														.toByteArray()));
										try {
											dos = new DataOutputStream(m_socket
													.getOutputStream());
										} catch (IOException e) {
											e.printStackTrace();
											try {
												m_socket.close();
												Log.v("lyr",
														"socket.getOutputStream() error:");
												return;
											} catch (IOException e1) {
												e1.printStackTrace();
											}
										}
										byte[] fileBuf = baos.toByteArray();
										int xmlLen = fileBuf.length;
										int fullChunks = xmlLen / sendLen;
										int lastChunkLen = xmlLen % sendLen;
										MyLog.v("creat xml len:" + xmlLen);
										try {

											dos.writeInt(xmlLen);
											dos.flush();
											int hasSend = 0;
											for (int i = 0; i < fullChunks; i++) {
												dos.write(fileBuf, hasSend,
														sendLen);
												hasSend += sendLen;
											}

											dos.write(fileBuf, hasSend, lastChunkLen);
											MyLog.v("hasSend xml:"
													+ new String(fileBuf,
															hasSend, lastChunkLen));
										} catch (IOException e) {
											e.printStackTrace();
											Log.v("lyr", "send error");
										}
										try {
											dos.flush();
										} catch (IOException e) {
											e.printStackTrace();
										}
									} else if (reS != null) {
										MyLog.v("brower path:" + reS);
										// Any other string is taken as a folder path to list; the
										// result is null when the path does not exist or lies
										// outside rootSdCard.
										ByteArrayOutputStream baos = creatCurrentPathFileInfoXml(
												reS, false);
										// A zero length tells the client there is nothing to read,
										// and its read loop then returns an empty array. The
										// handler thread ends here without closing the socket or
										// reading further requests.
										if (baos == null) {
											dos.writeInt(0);
											dos.flush();
											return;
										} else {
											dos = null;
											MyLog.v("put stream:"
													+ new String(baos
															.toByteArray()));
											try {
												dos = new DataOutputStream(
														m_socket
																.getOutputStream());
											} catch (IOException e) {
												e.printStackTrace();
												try {
													MyLog.v("33");
													m_socket.close();
													Log.v("lyr",
															"socket.getOutputStream() error:");
													return;
												} catch (IOException e1) {
													e1.printStackTrace();
												}
											}

											byte[] fileBuf = baos.toByteArray();
											int xmlLen = fileBuf.length;
											int fullChunks = xmlLen / sendLen;
											int lastChunkLen = xmlLen % sendLen;
											MyLog.v("creat xml len:" + xmlLen);
											try {

												dos.writeInt(xmlLen);
												dos.flush();
												int hasSend = 0;
												for (int i = 0; i < fullChunks; i++) {
													dos.write(fileBuf, hasSend,
															sendLen);
													hasSend += sendLen;
												}

												dos.write(fileBuf, hasSend, lastChunkLen);
												MyLog.v("hasSend xml:"
														+ new String(fileBuf,
																hasSend, lastChunkLen));
											} catch (IOException e) {
												e.printStackTrace();
												Log.v("lyr", "send error");
											}
											try {
												dos.flush();
											} catch (IOException e) {
												e.printStackTrace();
											}

										}
									} else if (reS == null) {
										// readMyUTF returned null, so the client is gone or sent a
										// bad length; the streams and socket are closed and the
										// handler thread ends.
										dis.close();
										dos.close();
										MyLog.v("44");
										m_socket.close();
										return;
									}

								} catch (IOException e) {
									// The loop goes on after this cleanup; the next readMyUTF
									// fails on the closed stream and returns null, which takes the
									// null branch and ends the thread.
									e.printStackTrace();
									try {
										dis.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
									try {
										dos.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
									try {
										MyLog.v("55");
										m_socket.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}
								try {
									// Waits five seconds after each request before reading the
									// next one, so a client's next request stays buffered in the
									// socket until then.
									Thread.sleep(5000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}

					}).start();
				}
			}
		}).start();
	}

	/**
	 * Builds a classes document with one attribute element per sList entry, giving name, format
	 * and parentPath. It is synchronized on this instance, so XML builds from different connection
	 * threads run one at a time.
	 */
	synchronized ByteArrayOutputStream creatSearchPathFileInfoXml()
			throws IllegalArgumentException, IllegalStateException, IOException {
		boolean isSharedP = false;
		boolean isSharedA = false;
		boolean isSharedV = false;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(outStream, "UTF-8");
		serializer.startDocument("UTF-8", false);
		serializer.startTag(null, "classes");
		/** 获取共享文件类型 **/
		MyDataBase myDataBase = new MyDataBase(ct);
		List<String> sharedTypeList = myDataBase.getSharedTypeFromDatabase();
		// A type counts as shared only if its constant appears in the database list; an empty list
		// leaves all three flags false.
		for (int i = 0; i < sharedTypeList.size(); i++) {
			if (sharedTypeList.get(i).equals(MyConstant.sharedPicture)) {
				isSharedP = true;
			} else if (sharedTypeList.get(i).equals(MyConstant.sharedAudio)) {
				isSharedA = true;
			} else if (sharedTypeList.get(i).equals(MyConstant.sharedVideo)) {
				isSharedV = true;
			}
		}

		if (sList != null && sList.size() > 0) {
			for (int i = 0; i < sList.size(); i++) {
				// Only file entries are checked against the unshared types; folder matches are
				// always written.
				if (sList.get(i).format.equals(MyConstant.fileFormat)) {
					String nameTemp = sList.get(i).name;
					if ((!isSharedP && checkEndsWithInStringArray(nameTemp, ct
							.getResources().getStringArray(
									R.array.fileEndingImage)))
							|| (!isSharedA && checkEndsWithInStringArray(
									nameTemp, ct.getResources().getStringArray(
											R.array.fileEndingAudio)))
							|| (!isSharedV && checkEndsWithInStringArray(
									nameTemp, ct.getResources().getStringArray(
											R.array.fileEndingVideo)))) {
						continue;
					}
				}
				serializer.startTag(null, "attribute");
				String name = sList.get(i).name;
				serializer.attribute(null, "name", String.valueOf(name));

				if (sList.get(i).format.equals(MyConstant.fileFormat)) {
					serializer.attribute(null, "format", ""
							+ MyConstant.fileFormat);
				} else
					serializer.attribute(null, "format", ""
							+ MyConstant.folderFormat);

				serializer.attribute(null, "parentPath", String.valueOf(sList.get(i).parentPath));
				serializer.endTag(null, "attribute");
			}
		} else {
			// Written only when the search found nothing. If every match is skipped by the type
			// filter, classes has no attribute children instead.
			serializer.startTag(null, "attribute");
			serializer.attribute(null, "name", "");
			serializer.attribute(null, "format", "" + MyConstant.emptyFormat);
			serializer.attribute(null, "parentPath", "");
			serializer.endTag(null, "attribute");
		}
		serializer.endTag(null, "classes");
		serializer.flush();

		return baos;

	}

	/**
	 * Returns XML for the fixed root entry, XML listing one folder's children, or null when the
	 * path is missing or outside rootSdCard. Callers send that null as a zero length.
	 */
	synchronized ByteArrayOutputStream creatCurrentPathFileInfoXml(
			String path, boolean isRootPath) throws IllegalArgumentException,
			IllegalStateException, IOException {
		boolean isSharedP = false;
		boolean isSharedA = false;
		boolean isSharedV = false;
		/** 获取共享文件类型 **/
		MyDataBase myDataBase = new MyDataBase(ct);
		List<String> sharedTypeList = myDataBase.getSharedTypeFromDatabase();
		for (int i = 0; i < sharedTypeList.size(); i++) {
			if (sharedTypeList.get(i).equals(MyConstant.sharedPicture)) {
				isSharedP = true;
			} else if (sharedTypeList.get(i).equals(MyConstant.sharedAudio)) {
				isSharedA = true;
			} else if (sharedTypeList.get(i).equals(MyConstant.sharedVideo)) {
				isSharedV = true;
			}
		}
		ByteArrayOutputStream stream;
		// The root reply names the path itself as a single folder entry and marks classes with
		// MyConstant.rootPath.
		if (isRootPath) {
			stream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(stream);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(outStream, "UTF-8");
			serializer.startDocument("UTF-8", false);
			serializer.startTag(null, "classes");
			serializer.attribute(null, "path", String.valueOf(path));
			serializer.attribute(null, "isRootPath", "" + MyConstant.rootPath);
			serializer.startTag(null, "attribute");
			serializer.attribute(null, "name",
					String.valueOf(path));
			serializer.attribute(null, "format", "" + MyConstant.folderFormat);
			serializer.endTag(null, "attribute");
			serializer.endTag(null, "classes");
			serializer.flush();
			return stream;
		} else {
			File root = new File(path);
			// Canonical containment stops paths such as "../" from listing folders outside the
			// shared tree.
			if (root.exists() && isInsideSharedRoot(root)) {

				// listFiles returns null on an I/O error or when the path is not a directory; that
				// case gets the same empty marker as an empty folder.
				File[] currentFiles = root.listFiles();
				stream = new ByteArrayOutputStream();
				int n = 0;
				DataOutputStream outStream = new DataOutputStream(stream);
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(outStream, "UTF-8");
				serializer.startDocument("UTF-8", false);
				serializer.startTag(null, "classes");
				serializer.attribute(null, "path",
						String.valueOf(path));
				serializer.attribute(null, "isRootPath", ""
						+ MyConstant.normalPath);
				if (currentFiles != null && currentFiles.length > 0) {
					for (int i = 0; i < currentFiles.length; i++) {
						MyLog.v("currentFiles[i].getName():"
								+ currentFiles[i].getName());
						if (currentFiles[i].isFile()) {

							String name = currentFiles[i].getName();
							if (!isSharedP
									&& checkEndsWithInStringArray(
											name,
											ct.getResources().getStringArray(
													R.array.fileEndingImage))) {
								// n counts files hidden because their type is not shared; folders
								// and listed files never add to it.
								n++;
							} else if (!isSharedA
									&& checkEndsWithInStringArray(
											name,
											ct.getResources().getStringArray(
													R.array.fileEndingAudio))) {
								n++;
							} else if (!isSharedV
									&& checkEndsWithInStringArray(
											name,
											ct.getResources().getStringArray(
													R.array.fileEndingVideo))) {
								n++;
							} else {
								serializer.startTag(null, "attribute");
								serializer.attribute(null, "name",
										String.valueOf(name));
								serializer.attribute(null, "format", ""
										+ MyConstant.fileFormat);
								serializer.endTag(null, "attribute");
							}
						} else {
							serializer.startTag(null, "attribute");
							serializer.attribute(null, "name", ""
									+ currentFiles[i].getName());
							serializer.attribute(null, "format", ""
									+ MyConstant.folderFormat);
							serializer.endTag(null, "attribute");
						}
					}
					// The empty marker is added only when every child was hidden. For example,
					// three image files with pictures unshared give n = 3 = length, but one
					// subfolder among them keeps n below length.
					if (n == currentFiles.length) {
						serializer.startTag(null, "attribute");
						serializer.attribute(null, "name", "");
						serializer.attribute(null, "format", ""
								+ MyConstant.emptyFormat);
						serializer.endTag(null, "attribute");
					}
				} else {
					serializer.startTag(null, "attribute");
					serializer.attribute(null, "name", "");
					serializer.attribute(null, "format", ""
							+ MyConstant.emptyFormat);
					serializer.endTag(null, "attribute");
				}
				serializer.endTag(null, "classes");
				serializer.flush();
				return stream;
			} else {
				return null;
			}
		}
	}

	/**
	 * Compares canonical paths, so links and ".." are resolved first. The separator in the prefix
	 * means that with base "/a/b", a target of "/a/b/c" is inside but "/a/bc" is not.
	 */
	private boolean isInsideSharedRoot(File file) {
		try {
			String base = new File(MyConstant.rootSdCard).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 停止服务功能
	public void stopShardService() {
		// Closes only the listener and the latest accepted connection; older handler threads keep
		// their own sockets.
		if ((server != null) && (!server.isClosed()))
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if ((socket != null) && (!socket.isClosed()))
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	// 获取连接状态
	public boolean getConnectStatus() {
		// Reports false when no client socket was ever created, and otherwise returns the socket's
		// isConnected value.
		boolean connected = false;
		if (clientSocket != null) {
			if (!clientSocket.isConnected()) {
				connected = false;
				MyLog.v("remote is closed!");
			} else {
				connected = true;
			}
		}

		return connected;
	}

	/**
	 * 发生错误返回false ，正常返回true;
	 * */
	public boolean creatSocket(String serverIp) {
		boolean connected = false;
		try {
			// On failure, clientSocket keeps whatever value it had before, and the method returns
			// false.
			clientSocket = new Socket(serverIp, MyConstant.sharedServicePort);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			MyLog.v("1 MySharedPath creatSocket error:" + e.getMessage());
			return connected;
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.v("2 MySharedPath creatSocket error:" + e.getMessage());
			return connected;
		}
		MyLog.v("MySharedPath creatSocket succeed:");
		return true;

	}

	public void closeSocket() {
		// Leaves the field set after closing, so getConnectStatus still sees a socket object.
		if ((clientSocket != null) && (!clientSocket.isClosed())) {
			try {
				clientSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 获取本地共享路径信息
	public MyFolder getLocalCurrentPathSharedInfo(String sharedPath) {
		// Builds a MyFolder from the local file system, with no shared-type filtering and no
		// rootSdCard containment check. The root command gives a single folder entry whose name is
		// the command string itself.
		MyFolder myFolder = new MyFolder();
		if (sharedPath.equals(MyConstant.getSharedPath)) {
			myFolder.setIsRootPath(MyConstant.rootPath);
			myFolder.setPath(MyConstant.rootSdCard);
			List<MyPathInfo> myPathInfoList = new ArrayList<MyPathInfo>();
			MyPathInfo myPathInfo = new MyPathInfo();
			myPathInfo.format = MyConstant.folderFormat;
			myPathInfo.name = sharedPath;
			myPathInfoList.add(myPathInfo);
			myFolder.setPathInfos(myPathInfoList);
		} else {
			List<MyPathInfo> myPathInfoList = new ArrayList<MyPathInfo>();
			File root = new File(sharedPath);
			// For a path that does not exist, the MyFolder is returned with no path, root flag or
			// entries set.
			if (root.exists()) {
				File[] currentFiles = root.listFiles();
				myFolder.setIsRootPath(MyConstant.normalPath);
				myFolder.setPath(sharedPath);
				if (currentFiles != null && currentFiles.length > 0) {
					for (int i = 0; i < currentFiles.length; i++) {
						MyPathInfo myPathInfo = new MyPathInfo();
						if (currentFiles[i].isFile()) {
							myPathInfo.format = MyConstant.fileFormat;
						} else
							myPathInfo.format = MyConstant.folderFormat;
						myPathInfo.name = currentFiles[i].getName();
						myPathInfoList.add(myPathInfo);
					}
				} else {
					MyPathInfo myPathInfo = new MyPathInfo();
					myPathInfo.name = "";
					myPathInfo.format = MyConstant.emptyFormat;
					myPathInfoList.add(myPathInfo);
				}
				myFolder.setPathInfos(myPathInfoList);
			}
		}
		return myFolder;
	}

	/**
	 * Sends the search command and then the key as two length-prefixed strings, then reads the XML
	 * reply that the server's search branch produces. Returns null when there is no client socket.
	 */
	public byte[] getServiceCurrentPathSearchInfo(String searchPath) {
		DataInputStream dis = null;
		DataOutputStream dos = null;
		int recvLen = 0;
		MyLog.v("getServiceCurrentPathSearchInfo");
		if (clientSocket != null) {
			try {
				dis = new DataInputStream(clientSocket.getInputStream());
				dos = new DataOutputStream(clientSocket.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
				MyLog.v("xxxx:" + e.getMessage());
			}
			try {
				try {
					writeMyUTF(dos, MyConstant.getSearchPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				try {
					writeMyUTF(dos, searchPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				recvLen = dis.readInt();
				MyLog.v("client recv Len:" + recvLen);
			} catch (IOException e) {
				e.printStackTrace();
				MyLog.v("e:" + e.getMessage());
			}

			// Only a negative length gives null; a zero length, which the search branch never
			// sends, would give an empty array.
			if (recvLen < 0)
				return null;
			int passedlen = 0;
			// temBuf is the size of the whole reply, and each read is copied into bs at the
			// running offset until recvLen bytes have arrived. For example, a 1300-byte reply read
			// as 512 and then 788 bytes stops at 1300.
			byte[] bs = new byte[recvLen];
			byte[] temBuf = new byte[recvLen];
			int read = 0;

			do {
				read = 0;
				if (dis != null) {
					try {
						read = dis.read(temBuf);
						Log.v("lyr", "get data stream xml" + new String(temBuf));
					} catch (IOException e) {
						e.printStackTrace();
						Log.v("lyr", "error:" + e.getMessage());
						return null;
					}
				}
				// end of stream: stop before copying a negative length
				if (read == -1) {
					break;
				}
				System.arraycopy(temBuf, 0, bs, passedlen, read);
				passedlen += read;
			} while (passedlen != recvLen && read != -1);
			return bs;
		} else
			return null;
	}

	// 获取当前共享路径信息
	public byte[] getServiceCurrentPathSharedInfo(String sharedPath) {
		// Sends one string, either the root command or a folder path, and returns the raw XML
		// reply bytes. A server that rejects the path replies with length 0, which gives an empty
		// array here.
		DataInputStream dis = null;
		DataOutputStream dos = null;
		int recvLen = 0;
		if (clientSocket != null) {
			try {
				dis = new DataInputStream(clientSocket.getInputStream());
				dos = new DataOutputStream(clientSocket.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
				MyLog.v("xxxx:" + e.getMessage());
			}
			try {
				try {
					// A null or empty path returns null before anything is sent, so the server is
					// not asked to browse "".
					if (sharedPath == null || ("").equals(sharedPath)) {
						return null;
					} else {
						writeMyUTF(dos, sharedPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("error", "error----------------");
					// Exceptions other than IOException while sending produce the literal bytes of
					// "error" instead of XML.
					return "error".getBytes();
				}
				if (dos != null) {
					dos.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (dis != null) {
				try {
					recvLen = dis.readInt();
					MyLog.v("client recv Len:" + recvLen);
				} catch (IOException e) {
					e.printStackTrace();
					MyLog.v("e:" + e.getMessage());
				}
			}
			if (recvLen < 0)
				return null;
			int passedlen = 0;
			// A zero length creates empty arrays; read into an empty buffer returns 0, so the loop
			// ends after one pass with passedlen equal to 0.
			byte[] bs = new byte[recvLen];
			byte[] temBuf = new byte[recvLen];
			int read = 0;
			do {
				read = 0;
				if (dis != null) {
					try {
						read = dis.read(temBuf);
						Log.v("lyr", "get data stream xml" + new String(temBuf));
					} catch (IOException e) {
						e.printStackTrace();
						Log.v("lyr", "error:" + e.getMessage());
						if (dis != null) {
							try {
								dis.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						return null;
					}
				}
				// end of stream: stop before copying a negative length
				if (read == -1) {
					break;
				}
				System.arraycopy(temBuf, 0, bs, passedlen, read);
				passedlen += read;

			} while (passedlen != recvLen && read != -1);
			return bs;
		} else {
			MyLog.v("clientSocket is null");
			return null;
		}
	}

	/**
	 * 检查是否以一组字符串中的字符串结尾
	 * */
	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		// Checks case-sensitive suffixes in array order and stops at the first match; an empty
		// array gives false.
		boolean found = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				found = true;
				break;
			}
		}
		return found;
	}

	// 浏览文件夹及文件
	public void BrowserFile(File file, String searchkey) {
		// Searching happens only for a non-empty key, so an empty key leaves sList as the caller
		// left it, which is cleared for server requests.
		if (searchkey != null && !searchkey.equals("")) {
			ToSearchFiles(file, searchkey);
		}
	}

	// 查找文件
	public void ToSearchFiles(File f, String searchkey) {

		// Depth-first recursion; a directory that cannot be listed or is empty ends that branch.
		File[] the_Files = f.listFiles();
		if (the_Files == null || the_Files.length == 0) {
			return;
		}
		for (File tempF : the_Files) {
			if (tempF.isDirectory()) {

				// Case-sensitive substring match, so the key "ab" matches "cab.txt" but not "CAB".
				// A matching folder is recorded and still searched inside.
				if (tempF.getName().indexOf(searchkey) >= 0) {
					SearchFileInfo searchFileInfo = new SearchFileInfo();
					searchFileInfo.name = tempF.getName();
					searchFileInfo.parentPath = tempF.getParent();
					searchFileInfo.format = MyConstant.folderFormat;
					sList.add(searchFileInfo);
				}
				ToSearchFiles(tempF, searchkey);
			} else {
				try {
					if (tempF.getName().indexOf(searchkey) >= 0) {
						SearchFileInfo searchFileInfo = new SearchFileInfo();
						searchFileInfo.name = tempF.getName();
						searchFileInfo.parentPath = tempF.getParent();
						searchFileInfo.format = MyConstant.fileFormat;
						sList.add(searchFileInfo);
					}
				} catch (Exception e) {

				}

			}
		}
	}

	// 发送协议uft字符串
	public void writeMyUTF(DataOutputStream dos, String s) {
		byte[] bArray = null;
		try {
			// The prefix counts UTF-8 bytes, not characters; "中文" is 2 characters but is sent with
			// length 6.
			bArray = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This local byte count hides the sendLen chunk-size field.
		int sendLen = bArray.length;
		MyLog.v("writeMyUFT byte len:" + sendLen);
		MyLog.v("writeMyUFT s:" + s);
		try {
			// IOExceptions are logged and not rethrown, so callers do not see write failures from
			// this method.
			dos.writeInt(sendLen);
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.v("writeMyUFT writeInt:" + e.getMessage());
		}
		try {
			dos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.v("writeMyUFT flush:" + e.getMessage());
		}
		try {
			dos.write(bArray, 0, sendLen);
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.v("writeMyUFT write:" + e.getMessage());
		}
	}

	// 收到协议uft字符串
	public String readMyUTF(DataInputStream dis) {
		int recvLen = 0;
		String s = null;
		try {
			// A failed readInt, including end of stream, closes the stream and returns null, which
			// the server treats as a disconnect.
			recvLen = dis.readInt();
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.v("3:" + e.getMessage());
			try {
				dis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return s;
		}
		MyLog.v("readMyUTF recv len:" + recvLen);
		// requests are a command, a path or a search key: another length is no request
		if (recvLen < 0 || recvLen > 65536) {
			try {
				dis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return s;
		}
		byte[] bArray = new byte[recvLen];
		int hasReadLen = 0;
		// read may return fewer bytes than requested, so the loop keeps asking for the remaining
		// recvLen - hasReadLen bytes.
		for (; hasReadLen < recvLen;) {
			int readLen = 0;
			try {
				readLen = dis.read(bArray, hasReadLen, recvLen - hasReadLen);
				if (readLen == -1) {
					s = null;
					break;
				}
				hasReadLen += readLen;
			} catch (Exception e) {
				if (dis != null) {
					try {
						dis.close();
						return s;
					} catch (IOException e1) {
						e1.printStackTrace();
						return s;
					}
				}
			}
		}
		try {
			// Decodes the collected bytes as UTF-8, matching how writeMyUTF encoded them.
			s = new String(bArray, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyLog.v("readMyUTF len :" + s.length());
		MyLog.v("readMyUTF content:" + s);
		return s;
	}
}
