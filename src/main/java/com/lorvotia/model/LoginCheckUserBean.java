/*
 * Holds a login check result: an int flag, a user id, a user number and a string-to-string map.
 * Private fields are reached through getters and setters, and toString writes each value on its
 * own line, one line per map entry.
 */
package com.lorvotia.model;

import java.util.Map;

public class LoginCheckUserBean {

	private int exist_multiple_userno;
	private String user_id;
	private Map<String, String> multiple_userno;
	private String user_no;
	
	
	
	public int getExist_multiple_userno() {
		return exist_multiple_userno;
	}
	public void setExist_multiple_userno(int exist_multiple_userno) {
		this.exist_multiple_userno = exist_multiple_userno;
	}
	/**
	 * Returns the stored map itself, so changes a caller makes to it show in this bean.
	 */
	public Map<String, String> getMultiple_userno() {
		return multiple_userno;
	}
	/**
	 * Keeps the given reference as is, without copying; null is allowed and toString then prints
	 * no map lines.
	 */
	public void setMultiple_userno(Map<String, String> multiple_userno) {
		this.multiple_userno = multiple_userno;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	
	
	public String getUser_no() {
		return user_no;
	}
	public void setUser_no(String user_no) {
		this.user_no = user_no;
	}
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		
		buff.append("exist_multiple_userno = " + exist_multiple_userno + " \n");
		// The null check lets toString run before setMultiple_userno is called; an empty map just
		// adds no lines.
		if(multiple_userno != null){
			// Lines come out in the map's own iteration order; a map with keys a and b adds two
			// lines, one per key.
			for(Map.Entry<String, String> entry : multiple_userno.entrySet()){
				buff.append("multiple_userno = " + entry.getKey() + " , " + entry.getValue() + " \n");
			}
		}
		buff.append("user_id = " + user_id + " \n");
		buff.append("user_no = " + user_no);
		
		return buff.toString();
	}
	
}
