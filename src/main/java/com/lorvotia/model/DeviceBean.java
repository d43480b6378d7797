/*
 * Holds four public strings for one device entry; toString prints them as code, curr_login, name
 * and platform, showing null for any field left unset.
 */
package com.lorvotia.model;

public class DeviceBean {
	
	public String curr_login;
	
	/**
	   1：WAP
		2：WEB
	 */
	
	public String code;
	
	public String name;
	
	public String platform;

	@Override
	public String toString() {
		return "DeviceBean [code=" + code + ", curr_login=" + curr_login
				+ ", name=" + name + ", platform=" + platform + "]";
	}

}
