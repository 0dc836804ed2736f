/*
 * Stand-in for QuickServer's org.quickserver.net.server.ClientCommandHandler, which no
 * registry serves: the application's handler of a QuickServer's clients. One instance, made
 * from the class name given to the server, serves every client. Written for this project from
 * its callers.
 */
package org.quickserver.net.server;

import java.io.IOException;
import java.net.SocketTimeoutException;

public interface ClientCommandHandler {

	/** A client has connected; nothing has been read yet. */
	public void gotConnected(ClientHandler handler) throws SocketTimeoutException, IOException;

	/** The client went away (end of stream or a failed read). */
	public void lostConnection(ClientHandler handler) throws IOException;

	/** The server is closing the connection (closeConnection or the server stopping). */
	public void closingConnection(ClientHandler handler) throws IOException;

	/** One command read from the client, as the client's input DataMode reads it. */
	public void handleCommand(ClientHandler handler, String command)
			throws SocketTimeoutException, IOException;
}
