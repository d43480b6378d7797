/*
 * Public-field holder of customer name and id, creation time, file name and read count, with no
 * behavior.
 */
package com.lorvotia.event;

/**
 * 电话录音信息展示
 *
 */
public class PhoneRecording {
	public String customerName;
	public String createTime;
	public String customerId;
	public String fileName;
	public int readCount;
}
