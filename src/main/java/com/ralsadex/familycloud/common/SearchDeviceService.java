/*
 * Runs a UPnP search for media devices and keeps the results, plus the device the user picked, in
 * static fields shared by the whole process. searchDevice takes the shared control point, starts
 * it and searches, then reads MediaServer devices into ServiceList and MediaRenderer devices into
 * RendererList. From the renderers it builds three arrays with matching indexes: shortened names,
 * UDNs and IPs. Num holds their length. The setters record the chosen device and its connection
 * state, and InitDevice wipes all of this except WifiName.
 */
package com.ralsadex.familycloud.common;

import android.util.Log;

import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;

import java.util.ArrayList;

public  class  SearchDeviceService {
	private static ArrayList<MediaDevice>  RendererList = null;
	private static ArrayList<MediaDevice>  ServiceList = null;
	private static String[]  Renderer_list = null;
	private static String[]  RendererId_list = null;
	private static String[]  DeviceIp_list = null;
	private static String    DeviceIp = null;
	private static String    RendererId = null;
	private static boolean isPCTV = false;
	private static String    RendererName = null;
	private static boolean   ConnectState = false;
	private static int       Num = 0;
	private static String    WifiName = null;
	
	/**
	 * Returns a single space for a null name or a negative limit. The name comes back unchanged
	 * when the limit is 0 or not shorter than the name; otherwise it is cut to maxLength
	 * characters plus "...". For example, "Living Room Television" with 14 gives "Living Room
	 * Te...", while a 14-character name is kept whole.
	 */
	private static String getSubName(String name, int maxLength) {
		if (name == null || maxLength < 0) {
			name = " ";
		} else if (maxLength == 0 || maxLength >= name.length()) {
			// short enough: keep the name unchanged
		} else {
			name = name.substring(0, maxLength) + "...";
		}
		return name;
	}
	public static ArrayList<MediaDevice> getServiceList() {
		return ServiceList;
	}
	public static ArrayList<MediaDevice> getRendererList() {
		return RendererList;
	}
	public static void SetWifiName(String wifiname){
		WifiName = wifiname;
	}
	public static String GetWifiName(){
		return WifiName;
	}
	public static void SetDeviceConnectState(boolean state){
		ConnectState = state;
	}
	public static String[] GetDeviceIpAddrList() {
		return DeviceIp_list;
	}	
	public static String GetDeviceIpAddr() {
		return DeviceIp;
	}
	
	public static void SetDeviceIpAddrList(String []ip) {
		DeviceIp_list = ip;
	}	
	
	public static void SetDeviceIpAddr(String ip) {
		DeviceIp = ip;
	}
	
	static boolean GetDeviceConnectState(){
		return ConnectState;
	}
	static int GetDeviceCount(){
		return Num;
	}
	public static void SetDeviceCount(int n) {
		Num = n;
	}
	public static String[] GetDeviceUuidListName() {
		return Renderer_list;
	}	
	public static void SetDeviceUuidListName(String []uuidListName) {
		Renderer_list = uuidListName;
	}
	/**
	 * Resets the search results and the selected device to their empty state. WifiName is left as
	 * it is.
	 */
	public static void InitDevice() {
		RendererList = null;
		Renderer_list = null;
		RendererId_list = null;
		DeviceIp_list = null;
		RendererId = null;
		RendererName = null;
		ConnectState = false;
		DeviceIp = null;
		ServiceList = null;
		Num = 0;	
		isPCTV = false;
	}
	public static String[] GetDeviceUuidListID() {
		return RendererId_list;
	}	
	public static void SetDeviceUuidListID(String []uuidListID) {
		RendererId_list = uuidListID;
	}
	public static String GetDeviceUuidID() {
		return RendererId;
	}
	public static boolean GetPCTVFlag() {
		return isPCTV;
	}
	
	public static void SetDeviceUuidID(String uuid) {
		RendererId = uuid;
	}
	public static void SetDeviceName(String name) {
		RendererName = name;
	}
	
	public static String GetDeviceName() {
		return RendererName;
	}
	
	/**
	 * Synchronized on the class so only one search runs at a time. The caller blocks for about
	 * four seconds, or two when the controller fails to start. The search runs on the app's one
	 * control point (RemoteController), which stays started: a control point of its own would
	 * replace the controller that MediaControl shares between its instances.
	 */
	public static synchronized void searchDevice(){

		Log.v("deviceSearch","searchDevice start");
		MediaControl mc = RemoteController.getInstance();

		// Only Num is reset here. The lists and arrays from an earlier search stay as they were.
		if(mc == null){
			Num = 0;
			Log.v("ds","MediaControl handle is null!");
			Log.v("ds","searchDevice end");
		}
		else
		{
			boolean MCstart = mc.startController();
			if(MCstart)
			{
				// The lists are read four seconds after search() starts, so they hold whatever
				// devices the controller has seen within that time.
				int SearchTime = 4;
				mc.search();
				secondsSleep(SearchTime);		
				ServiceList = mc.getAllDeviceByDeviceType("urn:schemas-upnp-org:device:MediaServer:1", MediaControl.DEVICE_GET_MODE.LIST);
				RendererList = mc.getAllDeviceByDeviceType("urn:schemas-upnp-org:device:MediaRenderer:1", MediaControl.DEVICE_GET_MODE.LIST);

				// Cleared before counting, so a pass that finds no renderer reports zero rather
				// than the last count.
				Num = 0;

				if(RendererList != null && RendererList.size()>0){
					Num = RendererList.size();
					// New arrays are made on each pass, sized to RendererList. A null device
					// leaves null at its index, so index i in every array still matches
					// RendererList.get(i).
					Renderer_list = new String[Num];
					RendererId_list = new String[Num];
					DeviceIp_list = new String[Num];
					for(int i = 0;i<Num;i++)
					{
						MediaDevice mdev = RendererList.get(i);
						if(mdev!=null){
							Renderer_list[i] = getSubName(mdev.getName(),14);
							RendererId_list[i] = mdev.getUdn();
							DeviceIp_list[i] = mdev.getIp();
						}
					}
					
				}else{
					MyLog.v("Renderer is Null");
					// The servers found in this pass are kept; InitDevice alone would clear them.
					ArrayList<MediaDevice> servers = ServiceList;
					InitDevice();
					ServiceList = servers;
				}
			}
			else
			{
				// On a failed start the caller still waits two seconds, and then all results are
				// cleared, including ServiceList.
				Log.v("ds","startController is false");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				InitDevice() ;
				}
			Log.v("ds","searchDevice end");
		}
	}

	/**
	 * Takes whole seconds, so 4 sleeps 4000 ms. Zero or a negative value falls back to 5 seconds.
	 * An interrupt ends the sleep early and is only logged.
	 */
	private static void secondsSleep(int seconds) {
		try {
			if(seconds <= 0){
				seconds = 5;
			}
			
			Thread.sleep(seconds*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
