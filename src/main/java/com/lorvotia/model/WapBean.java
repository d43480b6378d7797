/*
 * Holds two DeviceBean references, web and wap, as public fields.
 */
package com.lorvotia.model;

public class WapBean {
	
	public DeviceBean web;
	
	public DeviceBean wap;
	

}
