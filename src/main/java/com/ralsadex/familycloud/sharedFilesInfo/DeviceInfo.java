/*
 * Holds one device's name, IP address, UPnP value, type, and private and local flags as mutable
 * state, read and written through paired accessors. The setters store whatever they are given,
 * including null, without checks.
 */
package com.ralsadex.familycloud.sharedFilesInfo;

import com.ralsadex.familycloud.common.MyConstant;

/**
 * Device information
 */
public class DeviceInfo {
	/**
	 * The name and IP stay null until their setters run, so readers must handle null.
	 */
	private String deviceName = null;
	private String deviceIP = null;
	private boolean isPrivateDevice = false;
	/**
	 * Starts as MyConstant.UNKNOWN instead of null, as deviceType below does, until a setter
	 * replaces it.
	 */
	private String deviceUPNP = MyConstant.UNKNOWN;
	private boolean isLocalDevice = false;
	private String deviceType = MyConstant.UNKNOWN;
	
	public void setDeviceName(String m_deviceName){
		deviceName = m_deviceName;
	}
	
	public String getDeviceName(){
		return deviceName;
	}
	
	public void setDeviceIp(String m_deviceIp){
		deviceIP = m_deviceIp;
	}
	
	public String getDeviceIp(){
		return deviceIP;
	}
	
	public void setDeviceUPNP(String m_deviceUPNP){
		deviceUPNP = m_deviceUPNP;
	}
	
	public String getDeviceUPNP(){
		return deviceUPNP;
	}
	
	public void setIsPrivateDevice(boolean m_isPrivateDevice){
		isPrivateDevice = m_isPrivateDevice;
	}
	
	public boolean getIsPrivateDevice(){
		return isPrivateDevice;
	}
	
	public void setIsLocalDevice(boolean m_isLocalDevice){
		isLocalDevice = m_isLocalDevice;
	}
	
	public boolean getIsLocalDevice(){
		return isLocalDevice;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
