/*
 * Public-field list entry with a hint flag, name, count string, target Class, int id and URL
 * string.
 */
package com.lorvotia.model;

public class MainListItem {
    public boolean hint;

	public String name;
	
	public String counts;
	
	/**
	 * 点击进入的页面
	 */
	public Class act;
	
	public int id;
	
	public String url;
	
	
}
