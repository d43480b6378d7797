/*
 * Named group holding a list of LoginInfoBean plus last-item and selected flags.
 */
package com.lorvotia.model;

import java.util.List;

public class SwitchItem {
	public String name;
	
	public List<LoginInfoBean> userList;
	
	public boolean isLastItem;
	
	public boolean isSelect;
}
