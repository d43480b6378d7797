/*
 * Public-field row holding five strings, a boolean failure flag and an int state.
 */
package com.lorvotia.model;

public class DepartItem {
	
	public String car;
	
	public String name;
	
	public String counts;
	
	public String level;
	
	public String time;

	public boolean isFail;
	
	public int state;
	
}
