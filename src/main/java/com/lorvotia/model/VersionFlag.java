package com.lorvotia.model;

/**
 * A new instance has force 0, which is the non-forced value.
 */
public class VersionFlag {

	/**
	 * 0 非强制 1 强制更新
	 */
	public int force;
	
}
