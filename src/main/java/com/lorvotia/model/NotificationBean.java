/*
 * Holds a push title and push content string as public fields.
 */
package com.lorvotia.model;

//{"pushTitle":"消息名称", "pushContent":"消息内容"}
public class NotificationBean {

	public String pushTitle;
	public String pushContent;
	
}
