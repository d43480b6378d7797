/*
 * Public-field row with a completion flag and four display strings.
 */
package com.lorvotia.model;

public class RemindDetailItem {
	public boolean isComplete;
	public String text1;
	public String text2;
	public String text3;
	public String text4;
}
