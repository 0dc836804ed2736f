/*
 * Plain holder for the identity of one discovered device: alias, user name, IP, host name and MAC.
 * Each is a string with a getter and a setter, starts null and is never checked or normalised.
 */
package com.ralsadex.familycloud.privateCommunicationProtocol;

/**
 * 说明：局域网中发现的一台设备
 */
public class Device
{
	private String Alias;
	private String UserName;
	private String Ip;
	private String HostName;
	private String Mac;

	public String getAlias() { return Alias; }
	public void setAlias(String alias) { Alias = alias; }
	public String getUserName() { return UserName; }
	public void setUserName(String userName) { UserName = userName; }
	public String getIp() { return Ip; }
	public void setIp(String ip) { Ip = ip; }
	public String getHostName() { return HostName; }
	public void setHostName(String hostName) { HostName = hostName; }
	public String getMac() { return Mac; }
	public void setMac(String mac) { Mac = mac; }
}
