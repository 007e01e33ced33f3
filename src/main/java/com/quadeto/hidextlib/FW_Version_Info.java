/*
 * Mutable holder of four firmware version numbers, all zero until set.
 */
package com.quadeto.hidextlib;

public class FW_Version_Info {
	public int majorVersion = 0;
	public int minorVersion = 0;
	public int SDKVersion = 0;
	public int SVNVersion = 0;
}
