/*
 * Three public int counts for unfinished tasks, transfer records and birthday reminders.
 */
package com.lorvotia.model;

public class RemindBean {
	
	public int unfinished_task;
	
	public int transfer_records;
	
	public int birthday_remind;

}
