/*
 * Groups an int flag, a string list, a WapBean and a FirstListData list in public fields.
 */
package com.lorvotia.model;

import java.util.List;

public class CommonBean {
	
	public int flag;
	
	public List<String> logout_url;
	
	public WapBean equipment_list;
	
	public List<FirstListData> orglist;

}
