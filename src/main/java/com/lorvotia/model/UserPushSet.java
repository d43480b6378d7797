package com.lorvotia.model;

/**
 * The setting is held as text, so compare it with equals("1"), not ==.
 */
public class UserPushSet {
	
	// 获取推送设置，1是打开 2是关闭
	public String user_is_push;
}
