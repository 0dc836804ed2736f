/*
 * Stand-in for QuickServer's org.quickserver.net.server.DataMode, which no registry serves:
 * how a client's data is read or written. STRING: text lines; BYTE: text in whatever chunks
 * arrive (in) or as given, without a line end (out). Written for this project from its callers.
 */
package org.quickserver.net.server;

public enum DataMode {
	STRING, BYTE
}
