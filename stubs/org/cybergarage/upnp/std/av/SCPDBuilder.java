/*
 * Helper of the stand-in for CyberLink's AV layer (org.cybergarage.upnp.std.av), which no
 * registry serves: writes a UPnP service description (SCPD) from short action and state
 * variable declarations, so the AV devices here can load their services with
 * Service.loadSCPD. Written for this project.
 */
package org.cybergarage.upnp.std.av;

public class SCPDBuilder {

	private final StringBuilder actions = new StringBuilder();
	private final StringBuilder variables = new StringBuilder();

	/**
	 * Declares an action. Each argument is written "in Name RelatedStateVariable" or
	 * "out Name RelatedStateVariable".
	 */
	public SCPDBuilder action(String name, String... arguments) {
		actions.append("<action><name>").append(name).append("</name>");
		if (arguments.length > 0) {
			actions.append("<argumentList>");
			for (int i = 0; i < arguments.length; i++) {
				String[] parts = arguments[i].trim().split("\\s+");
				actions.append("<argument><name>").append(parts[1]).append("</name>")
						.append("<direction>").append(parts[0]).append("</direction>")
						.append("<relatedStateVariable>").append(parts[2])
						.append("</relatedStateVariable></argument>");
			}
			actions.append("</argumentList>");
		}
		actions.append("</action>");
		return this;
	}

	/**
	 * Declares a state variable, with its allowed values when any are given.
	 */
	public SCPDBuilder variable(boolean sendEvents, String name, String dataType,
			String... allowedValues) {
		openVariable(sendEvents, name, dataType);
		if (allowedValues.length > 0) {
			variables.append("<allowedValueList>");
			for (int i = 0; i < allowedValues.length; i++) {
				variables.append("<allowedValue>").append(allowedValues[i]).append("</allowedValue>");
			}
			variables.append("</allowedValueList>");
		}
		variables.append("</stateVariable>");
		return this;
	}

	/**
	 * Declares a numeric state variable with its allowed range.
	 */
	public SCPDBuilder rangeVariable(boolean sendEvents, String name, String dataType,
			int minimum, int maximum, int step) {
		openVariable(sendEvents, name, dataType);
		variables.append("<allowedValueRange><minimum>").append(minimum).append("</minimum>")
				.append("<maximum>").append(maximum).append("</maximum>")
				.append("<step>").append(step).append("</step></allowedValueRange>");
		variables.append("</stateVariable>");
		return this;
	}

	private void openVariable(boolean sendEvents, String name, String dataType) {
		variables.append("<stateVariable sendEvents=\"").append(sendEvents ? "yes" : "no")
				.append("\"><name>").append(name).append("</name><dataType>").append(dataType)
				.append("</dataType>");
	}

	@Override
	public String toString() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion>"
				+ "<actionList>" + actions + "</actionList>"
				+ "<serviceStateTable>" + variables + "</serviceStateTable>"
				+ "</scpd>";
	}

	/**
	 * The ConnectionManager:1 service description (GetProtocolInfo, GetCurrentConnectionIDs,
	 * GetCurrentConnectionInfo), the same for a media server and a renderer.
	 */
	public static String connectionManagerSCPD() {
		return new SCPDBuilder()
				.action("GetProtocolInfo", "out Source SourceProtocolInfo", "out Sink SinkProtocolInfo")
				.action("GetCurrentConnectionIDs", "out ConnectionIDs CurrentConnectionIDs")
				.action("GetCurrentConnectionInfo", "in ConnectionID A_ARG_TYPE_ConnectionID",
						"out RcsID A_ARG_TYPE_RcsID", "out AVTransportID A_ARG_TYPE_AVTransportID",
						"out ProtocolInfo A_ARG_TYPE_ProtocolInfo",
						"out PeerConnectionManager A_ARG_TYPE_ConnectionManager",
						"out PeerConnectionID A_ARG_TYPE_ConnectionID",
						"out Direction A_ARG_TYPE_Direction", "out Status A_ARG_TYPE_ConnectionStatus")
				.variable(true, "SourceProtocolInfo", "string")
				.variable(true, "SinkProtocolInfo", "string")
				.variable(true, "CurrentConnectionIDs", "string")
				.variable(false, "A_ARG_TYPE_ConnectionStatus", "string", "OK", "ContentFormatMismatch",
						"InsufficientBandwidth", "UnreliableChannel", "Unknown")
				.variable(false, "A_ARG_TYPE_ConnectionManager", "string")
				.variable(false, "A_ARG_TYPE_Direction", "string", "Input", "Output")
				.variable(false, "A_ARG_TYPE_ProtocolInfo", "string")
				.variable(false, "A_ARG_TYPE_ConnectionID", "i4")
				.variable(false, "A_ARG_TYPE_AVTransportID", "i4")
				.variable(false, "A_ARG_TYPE_RcsID", "i4")
				.toString();
	}

	/**
	 * A device description with one device and the given services. Each service is written
	 * "serviceType serviceId pathPrefix"; its SCPD, control and event URLs start with the
	 * prefix, which keeps them apart when devices are embedded in one root device.
	 */
	public static String deviceDescription(String deviceType, String friendlyName,
			String modelName, String udn, String... services) {
		StringBuilder buf = new StringBuilder();
		buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<root xmlns=\"urn:schemas-upnp-org:device-1-0\">")
				.append("<specVersion><major>1</major><minor>0</minor></specVersion>")
				.append("<device>")
				.append("<deviceType>").append(deviceType).append("</deviceType>")
				.append("<friendlyName>").append(friendlyName).append("</friendlyName>")
				.append("<manufacturer>CyberGarage</manufacturer>")
				.append("<modelDescription>").append(modelName).append("</modelDescription>")
				.append("<modelName>").append(modelName).append("</modelName>")
				.append("<modelNumber>1.0</modelNumber>")
				.append("<UDN>").append(udn).append("</UDN>")
				.append("<serviceList>");
		for (int i = 0; i < services.length; i++) {
			String[] parts = services[i].trim().split("\\s+");
			buf.append("<service>")
					.append("<serviceType>").append(parts[0]).append("</serviceType>")
					.append("<serviceId>").append(parts[1]).append("</serviceId>")
					.append("<SCPDURL>").append(parts[2]).append("/scpd.xml</SCPDURL>")
					.append("<controlURL>").append(parts[2]).append("/control</controlURL>")
					.append("<eventSubURL>").append(parts[2]).append("/event</eventSubURL>")
					.append("</service>");
		}
		buf.append("</serviceList></device></root>");
		return buf.toString();
	}
}
