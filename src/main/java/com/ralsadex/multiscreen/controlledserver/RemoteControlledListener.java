package com.ralsadex.multiscreen.controlledserver;

import com.ralsadex.multiscreen.util.Constant;

public interface RemoteControlledListener {
	/**
	 * Receive a key board action message and process it.
	 * 
	 * @param action
	 *            Key board event type
	 * @param keyCode
	 *            Corresponding to the keyboard key value
	 */
	public boolean onKeyAction(Constant.TREVENTACTION action, Constant.TRKEYCODE keyCode);

	/**
	 * Receive a touch event action message and process it.
	 * 
	 * @param action
	 *            Touch screen event type
	 * @param x
	 *            Abscissa
	 * @param y
	 *            Ordinate
	 */
	public boolean onTouchAction(Constant.TREVENTACTION action, int x, int y);

	/**
	 * Receive a text message sent by the controller and process it
	 * 
	 * @param text
	 *            Controller sent text
	 */
	public boolean onTextInputAction(String text);

	/**
	 * Receive an application request message and process it.
	 * 
	 * @param extra
	 *            Placeholders
	 */
	public boolean onApplicationRequest(String applicationName, String extra,
			boolean flag);

	/**
	 * Receive binary information data and process it
	 * 
	 * @param data
	 *            The binary data sent by the controller
	 * @param fileName
	 *            File name, contains the suffix
	 * @param extra
	 *            Placeholders
	 */
	public boolean onSendBinaryData(byte[] data, String fileName, String extra);

	/**
	 * Other commands sent by the controller and process it
	 * 
	 * @param commandName
	 *            Command Name
	 * @param commandValue
	 *            Command value
	 * @param extra
	 *            Placeholders
	 */
	public boolean onSendCommand(String commandName, String commandValue,
			String extra);

	/**
	 * Notification callback after controller disconnects.
	 */
	public void onControllerDisconnected();
}
