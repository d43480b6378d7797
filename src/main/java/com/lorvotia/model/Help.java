/*
 * Holds a title, a body text and a clicked flag as public fields.
 */
package com.lorvotia.model;

public class Help {
	
	public String helpTitle;
	public String helpText;
	public boolean isClick;
}
