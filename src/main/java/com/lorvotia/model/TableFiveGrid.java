/*
 * Holds five public strings, text1 through text5, with no behavior.
 */
package com.lorvotia.model;

public class TableFiveGrid {

	public String text1;
	public String text2;
	public String text3;
	public String text4;
	public String text5;
	
}
