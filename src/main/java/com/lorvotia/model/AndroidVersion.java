/*
 * Holds a version string and a download URL string as public fields, nothing more.
 */
package com.lorvotia.model;

public class AndroidVersion {

	public String version;
	
	public String down_url;
	
}
