/*
 * Stand-in for QuickServer's org.quickserver.net.server.DataType, which no registry serves:
 * the direction a DataMode applies to. Written for this project from its callers.
 */
package org.quickserver.net.server;

public enum DataType {
	IN, OUT
}
