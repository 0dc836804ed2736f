/*
 * Stand-in for QuickServer's org.quickserver.net.server.ClientHandler, which no registry
 * serves: one connected client of a QuickServer, served on its own thread. Each command read
 * is handed to the server's ClientCommandHandler. In BYTE input mode a command is what arrives
 * in one go: the bytes of one read plus whatever follows within a short pause, so a message
 * the network splits is still handed over whole. Written for this project from its callers.
 */
package org.quickserver.net.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ClientHandler implements Runnable {

	/** The pause, in ms, that ends a BYTE mode command. */
	private static final int BYTE_MODE_GAP = 50;

	private final QuickServer server;
	private final Socket socket;
	private final ClientCommandHandler commandHandler;
	private final InputStream in;
	private final OutputStream out;
	private volatile DataMode inMode;
	private volatile DataMode outMode;
	private volatile boolean closing = false;

	ClientHandler(QuickServer server, Socket socket, ClientCommandHandler commandHandler,
			DataMode inMode, DataMode outMode) throws IOException {
		this.server = server;
		this.socket = socket;
		this.commandHandler = commandHandler;
		this.inMode = inMode;
		this.outMode = outMode;
		in = new BufferedInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	public Socket getSocket() {
		return socket;
	}

	public void setDataMode(DataMode mode, DataType type) throws IOException {
		if (type == DataType.IN) {
			inMode = mode;
		} else {
			outMode = mode;
		}
	}

	/**
	 * Writes msg to the client, with a line end in STRING mode.
	 */
	public void sendClientMsg(String msg) throws IOException {
		String text = outMode == DataMode.STRING ? msg + "\r\n" : msg;
		synchronized (out) {
			out.write(text.getBytes(server.getCharset()));
			out.flush();
		}
	}

	/**
	 * Logs a message of the server (not sent to the client).
	 */
	public void sendSystemMsg(String msg) {
		System.out.println("[" + server.getName() + "] " + msg);
	}

	/**
	 * Closes the connection from the server side; the handler hears closingConnection.
	 */
	public void closeConnection() {
		if (closing) {
			return;
		}
		closing = true;
		try {
			commandHandler.closingConnection(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public void run() {
		try {
			commandHandler.gotConnected(this);
			while (!closing) {
				String command = inMode == DataMode.STRING ? readLine() : readChunk();
				if (command == null) {
					break;
				}
				commandHandler.handleCommand(this, command);
			}
		} catch (IOException e) {
			// the connection failed; reported below as lost unless the server closed it
		} finally {
			if (!closing) {
				closing = true;
				try {
					commandHandler.lostConnection(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
			}
			server.removeClient(this);
		}
	}

	/** One line without its line end; null at the end of the stream. */
	private String readLine() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			buf.write(c);
		}
		if (c == -1 && buf.size() == 0) {
			return null;
		}
		byte[] bytes = buf.toByteArray();
		int len = bytes.length;
		if (len > 0 && bytes[len - 1] == '\r') {
			len--;
		}
		return new String(bytes, 0, len, server.getCharset());
	}

	/** The bytes that arrive in one go; null at the end of the stream. */
	private String readChunk() throws IOException {
		byte[] chunk = new byte[8192];
		int n = in.read(chunk);
		if (n < 0) {
			return null;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		buf.write(chunk, 0, n);
		int timeout = socket.getSoTimeout();
		socket.setSoTimeout(BYTE_MODE_GAP);
		try {
			while ((n = in.read(chunk)) > 0) {
				buf.write(chunk, 0, n);
			}
		} catch (SocketTimeoutException e) {
			// the pause that ends the command
		} finally {
			if (!socket.isClosed()) {
				socket.setSoTimeout(timeout);
			}
		}
		return new String(buf.toByteArray(), server.getCharset());
	}
}
