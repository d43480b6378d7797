/*
 * Public-field record of a number, an int length and a long date, whose natural order sorts newest
 * date first.
 */
package com.lorvotia.event;

/**
 * 电话录音实体
 *
 */
public class PhoneRecord implements Comparable<PhoneRecord> {
    
    public String number; 
      
    public int length;
      
    public long date;

	// 按日期倒序排列
	@Override
	public int compareTo(PhoneRecord another) {
		// Returns 1 when this date is smaller, so a sort puts larger dates first; with dates 5 and
		// 9, 9 comes before 5, and equal dates compare as 0.
		return this.date<another.date?1
				:(this.date==another.date?0:-1);
	} 
    
	
	
}
