/*
 * Groups an AndroidVersion and a VersionFlag; either stays null until assigned.
 */
package com.lorvotia.model;

public class VersionData {

	public AndroidVersion android;
	
	public VersionFlag others;
	
}
