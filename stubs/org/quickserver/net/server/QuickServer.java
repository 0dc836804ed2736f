/*
 * Stand-in for QuickServer's org.quickserver.net.server.QuickServer, which no registry serves:
 * a TCP server on the set port. It makes one ClientCommandHandler from the class name it is
 * given and serves each client on its own thread (see ClientHandler). Written for this project
 * from its callers.
 */
package org.quickserver.net.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class QuickServer {

	/** getServiceState while the server is stopped. */
	public static final int STOPPED = 0;
	/** getServiceState while the server accepts clients. */
	public static final int RUNNING = 5;

	private final String commandHandlerClassName;
	private final BasicConfig basicConfig = new BasicConfig();
	private final List<ClientHandler> clients = new ArrayList<ClientHandler>();
	private int port = 9876;
	private String name = "QuickServer";
	private DataMode defaultInMode = DataMode.STRING;
	private DataMode defaultOutMode = DataMode.STRING;
	private volatile int serviceState = STOPPED;
	private ServerSocket serverSocket = null;

	public QuickServer(String commandHandlerClassName) {
		this.commandHandlerClassName = commandHandlerClassName;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public BasicConfig getBasicConfig() {
		return basicConfig;
	}

	public int getServiceState() {
		return serviceState;
	}

	/**
	 * The data mode new clients start with.
	 */
	public void setDefaultDataMode(DataMode mode, DataType type) throws IOException {
		if (type == DataType.IN) {
			defaultInMode = mode;
		} else {
			defaultOutMode = mode;
		}
	}

	Charset getCharset() {
		String charset = basicConfig.getAdvancedSettings().getCharset();
		try {
			return Charset.forName(charset);
		} catch (Exception e) {
			return Charset.forName("UTF-8");
		}
	}

	/**
	 * Listens on the port (all interfaces) and accepts clients on a thread of its own. Returns
	 * false when the handler class cannot be made or the port cannot be bound.
	 */
	public synchronized boolean startService() {
		if (serviceState == RUNNING) {
			return true;
		}
		final ClientCommandHandler handler;
		try {
			handler = (ClientCommandHandler) Class.forName(commandHandlerClassName).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		final ServerSocket listener;
		try {
			listener = new ServerSocket();
			listener.setReuseAddress(true);
			listener.bind(new InetSocketAddress(port));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		serverSocket = listener;
		serviceState = RUNNING;
		Thread acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!listener.isClosed()) {
					Socket socket;
					try {
						socket = listener.accept();
					} catch (IOException e) {
						break;
					}
					try {
						ClientHandler client = new ClientHandler(QuickServer.this, socket, handler,
								defaultInMode, defaultOutMode);
						synchronized (clients) {
							clients.add(client);
						}
						Thread thread = new Thread(client, name + "-client");
						thread.setDaemon(true);
						thread.start();
					} catch (IOException e) {
						try {
							socket.close();
						} catch (IOException e2) {
							// nothing left to do
						}
					}
				}
			}
		}, name);
		acceptThread.setDaemon(true);
		acceptThread.start();
		return true;
	}

	/**
	 * Stops listening and closes every client connection.
	 */
	public synchronized boolean stopService() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				// already closed
			}
			serverSocket = null;
		}
		serviceState = STOPPED;
		List<ClientHandler> open;
		synchronized (clients) {
			open = new ArrayList<ClientHandler>(clients);
		}
		for (int i = 0; i < open.size(); i++) {
			open.get(i).closeConnection();
		}
		return true;
	}

	void removeClient(ClientHandler client) {
		synchronized (clients) {
			clients.remove(client);
		}
	}

	/** The server's configuration, of which the advanced settings are used. */
	public static class BasicConfig {
		private final AdvancedSettings advancedSettings = new AdvancedSettings();

		public AdvancedSettings getAdvancedSettings() {
			return advancedSettings;
		}
	}

	/** The charset client text is read and written in (UTF-8 unless set). */
	public static class AdvancedSettings {
		private volatile String charset = "UTF-8";

		public void setCharset(String charset) {
			this.charset = charset;
		}

		public String getCharset() {
			return charset;
		}
	}
}
