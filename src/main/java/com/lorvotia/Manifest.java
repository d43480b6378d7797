/*
 * Holds permission name strings as constants in a nested class, so other code refers to them by
 * field name instead of repeating the literals.
 */
package com.lorvotia;

public final class Manifest { 
	public static final class permission {
		public static final String lorvotia="getui.permission.GetuiService.com.lorvotia";
		public static final String MESSAGE = "com.lorvotia.push.permission.MESSAGE";
		public static final java.lang.String MIPUSH_RECEIVE = "com.lorvotia.permission.MIPUSH_RECEIVE";
		public static final String C2D_MESSAGE = "com.lorvotia.permission.C2D_MESSAGE";
	}
}
