/*
 * Holds seven public strings, text1 through text7, with no behavior.
 */
package com.lorvotia.model;

public class TableSevenGrid {

	public String text1;
	public String text2;
	public String text3;
	public String text4;
	public String text5;
	public String text6;
	public String text7;
	
}
