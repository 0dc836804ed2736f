package com.ralsadex.familycloud.privateCommunicationProtocol;

/**
 * One UDP discovery packet (port 6544), IPMSG-like:
 * "version:packetNo:senderName:senderHost:commandNo:additionalSection".
 * The additional section is the rest of the line and may itself hold ':' or '\0'.
 */
public class IpMessageProtocol {

	private static long lastPacketNo = 0;

	private String version = "";
	private String packetNo = "";
	private String senderName = "";
	private String senderHost = "";
	private int commandNo = 0;
	private String additionalSection = "";

	public IpMessageProtocol() {
	}

	/**
	 * Parses a received line. Missing fields stay empty, and a command that is not a number
	 * reads as 0 (no operation).
	 */
	public IpMessageProtocol(String packet) {
		if (packet == null) {
			return;
		}
		String[] fields = packet.split(":", 6);
		if (fields.length > 0) {
			version = fields[0];
		}
		if (fields.length > 1) {
			packetNo = fields[1];
		}
		if (fields.length > 2) {
			senderName = fields[2];
		}
		if (fields.length > 3) {
			senderHost = fields[3];
		}
		if (fields.length > 4) {
			try {
				commandNo = Integer.parseInt(fields[4].trim());
			} catch (NumberFormatException e) {
				commandNo = 0;
			}
		}
		if (fields.length > 5) {
			additionalSection = fields[5];
		}
	}

	/**
	 * Builds the line to send, with a fresh packet number (seconds since the epoch, raised by one
	 * when two packets fall in the same second).
	 */
	public String getProtocolString() {
		packetNo = String.valueOf(nextPacketNo());
		StringBuilder sb = new StringBuilder();
		sb.append(version).append(':');
		sb.append(packetNo).append(':');
		sb.append(senderName).append(':');
		sb.append(senderHost).append(':');
		sb.append(commandNo).append(':');
		sb.append(additionalSection);
		return sb.toString();
	}

	private static synchronized long nextPacketNo() {
		long no = System.currentTimeMillis() / 1000;
		if (no <= lastPacketNo) {
			no = lastPacketNo + 1;
		}
		lastPacketNo = no;
		return no;
	}

	public void setVersion(String version) {
		this.version = version == null ? "" : version;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName == null ? "" : senderName;
	}

	public String getSenderHost() {
		return senderHost;
	}

	public void setSenderHost(String senderHost) {
		this.senderHost = senderHost == null ? "" : senderHost;
	}

	public int getCommandNo() {
		return commandNo;
	}

	public void setCommandNo(int commandNo) {
		this.commandNo = commandNo;
	}

	public String getAdditionalSection() {
		return additionalSection;
	}

	public void setAdditionalSection(String additionalSection) {
		this.additionalSection = additionalSection == null ? "" : additionalSection;
	}
}
