/*
 * Plain holder of public fields: customer name and id, creation time, file name, a long value and
 * an int read count.
 */
package com.lorvotia.event;

public class PhoneCallTime {

	public String customerName;
	public String createTime;
	public String fileName;
	public long hourLong;
	public String customerId;
	public int readCount;
	
}
