/*
 * Public-field entry of an organization list with its own id, parent id, group id, name, code
 * string and int type.
 */
package com.lorvotia.model;

public class FirstListData {

	public String org_id;
	/**
	 * 1:公司、2:部门、3:业务组
	 */
	public String code;
	public String org_name;
	public String parent_id;
	public String group_id;
	public int org_type;
}
