/*
 * Pairs an org id string with a group name string as public fields.
 */
package com.lorvotia.model;

public class SwitchIndex {
	public String org_id;
	public String group_name;
	
}
