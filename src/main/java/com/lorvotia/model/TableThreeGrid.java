/*
 * Holds three public strings, text1 through text3, with no behavior.
 */
package com.lorvotia.model;

public class TableThreeGrid {

	public String text1;
	public String text2;
	public String text3;
	
}
