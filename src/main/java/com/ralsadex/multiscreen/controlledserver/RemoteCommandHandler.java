/*
 * Serves each controller connection. Input is read in byte mode and replies are written as
 * strings. While the server is started, every command except "nop" is queued and acknowledged;
 * otherwise the connection is closed. A lost connection is reported to the listener.
 */
package com.ralsadex.multiscreen.controlledserver;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.quickserver.net.server.ClientCommandHandler;
import org.quickserver.net.server.ClientHandler;
import org.quickserver.net.server.DataMode;
import org.quickserver.net.server.DataType;

public class RemoteCommandHandler implements ClientCommandHandler {

	private static String mMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><response>true</response></root>";
	@Override
	public void closingConnection(ClientHandler clienthandler)
			throws IOException {
	}

	@Override
	public void gotConnected(ClientHandler clienthandler)
			throws SocketTimeoutException, IOException {
		clienthandler.setDataMode(DataMode.BYTE, DataType.IN);
		clienthandler.setDataMode(DataMode.STRING, DataType.OUT);
	}

	@Override
	public void lostConnection(ClientHandler clienthandler) throws IOException {
		RemoteControlledServer.getRemoteControlledListener().onControllerDisconnected();
		clienthandler.sendSystemMsg("Connection lost : "+
						clienthandler.getSocket().getInetAddress());
		
	}

	@Override
	public void handleCommand(ClientHandler clienthandler, String command)
			throws SocketTimeoutException, IOException {
		if (!RemoteControlledServer.mStarted)
			clienthandler.closeConnection();
		else {
			if (command.equals("nop")) {
				//nop
			} else {
				RemoteControlledServer.queueCommand(command);
				// Sent as soon as the command is queued and before the worker thread parses it, so
				// it confirms receipt only.
				clienthandler.sendClientMsg(mMsg);
			}
		}
	}

}
