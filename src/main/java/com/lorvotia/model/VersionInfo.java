/*
 * Wraps a single VersionData in its public data field, with no behavior.
 */
package com.lorvotia.model;

public class VersionInfo {

	public VersionData data;
	
}
