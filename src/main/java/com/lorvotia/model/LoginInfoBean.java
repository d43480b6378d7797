/*
 * Holds one user's login data in two styles: seventeen private fields behind getters and setters,
 * and twelve public fields written directly. The fields after the parameter comment carry values
 * set outside login. copy duplicates all twenty-nine fields, toString prints a subset, and
 * isGeneralManager reads the shared SysApp.loginBean rather than this object.
 */
package com.lorvotia.model;

import com.lorvotia.global.SysApp;

public class LoginInfoBean {
	private String goto_url;
	private String bind_phone;
	private String user_id;
	private String user_name;
	private String user_no;
	private int type_id;
	private int password_updated;
	private String group_id;
	private String group_name;
	private String company_id;
	private String company_name;
	private String address;
	private String module;
	private String session_id;
	/**
	 * The getter and setter below only read and store this value.
	 */
	private String u;
	private String v;
	/**
	 * Stored as an int, not a boolean, and included in copy but not printed by toString.
	 */
	private int is_leader;
	
	/**
	 * Looks only at SysApp.loginBean, not at this instance, and returns true only when its
	 * passwordHash is exactly "10", "11" or "12". A null passwordHash gives false because equals
	 * is called on the literals, but a null SysApp.loginBean throws NullPointerException.
	 */
	public boolean isGeneralManager(){
		return "10".equals(SysApp.loginBean.passwordHash) 
				|| "11".equals(SysApp.loginBean.passwordHash) 
				|| "12".equals(SysApp.loginBean.passwordHash);
	}
	
	public int getIs_leader() {
		return is_leader;
	}
	public void setIs_leader(int is_leader) {
		this.is_leader = is_leader;
	}
	public String getGoto_url() {
		return goto_url;
	}
	public void setGoto_url(String goto_url) {
		this.goto_url = goto_url;
	}
	public String getBind_phone() {
		return bind_phone;
	}
	public void setBind_phone(String bind_phone) {
		this.bind_phone = bind_phone;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_no() {
		return user_no;
	}
	public void setUser_no(String user_no) {
		this.user_no = user_no;
	}
	public int getType_id() {
		return type_id;
	}
	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
	public int getPassword_updated() {
		return password_updated;
	}
	public void setPassword_updated(int password_updated) {
		this.password_updated = password_updated;
	}
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}
	public String getSession_id() {
		return session_id;
	}
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
	public String getU() {
		return u;
	}
	public void setU(String u) {
		this.u = u;
	}
	public String getV() {
		return v;
	}
	public void setV(String v) {
		this.v = v;
	}
	
	
	
	/**
	 * Public fields from here on are set directly, not through setters.
	 */
	public boolean isLastItem;
	
	public boolean isSelect;
	
	public String userswitch_id;
	
	public String userswitch_groupidentify;

	public String user_pw;
	
	public String userswitch_status;
	
	/**
	 * Compared against "10", "11" and "12" by isGeneralManager when this object is
	 * SysApp.loginBean.
	 */
	public String passwordHash;
	public String role_name;
	
	///////////////////////非登录传递参数///////////////////////////////
	public String org_id;
	public String flag;
	public String m0bsUrl;
	public String m0bsInterfaceMsg;
	
	/**
	 * Assigns each of the twenty-nine fields, private and public, into a new bean. All are
	 * Strings, ints or booleans, so the copy shares only immutable strings, and changing a field
	 * on one object never affects the other. A new field must be added here too, or copies will
	 * hold its default.
	 */
	public LoginInfoBean copy(){
		LoginInfoBean temp = new LoginInfoBean();
		temp.goto_url = goto_url;
		temp.bind_phone = bind_phone;
		temp.user_id = user_id;
		temp.user_name = user_name;
		temp.user_no = user_no;
		temp.type_id = type_id;
		temp.password_updated = password_updated;
		temp.group_id = group_id;
		temp.group_name = group_name;
		temp.company_id = company_id;
		temp.company_name = company_name;
		temp.address = address;
		temp.module = module;
		temp.session_id = session_id;
		temp.u = u;
		temp.v = v;
		temp.isLastItem = isLastItem;
		temp.isSelect = isSelect;
		temp.userswitch_id = userswitch_id;
		temp.userswitch_groupidentify = userswitch_groupidentify;
		temp.user_pw = user_pw;
		temp.userswitch_status = userswitch_status;
		temp.passwordHash = passwordHash;
		temp.is_leader = is_leader;
		temp.role_name = role_name;
		temp.org_id = org_id;
		temp.flag = flag;
		temp.m0bsUrl = m0bsUrl;
		temp.m0bsInterfaceMsg = m0bsInterfaceMsg;
		
		return temp;
	}
	/**
	 * Prints twenty-one fields; is_leader, user_pw, passwordHash, role_name, org_id, flag, m0bsUrl
	 * and m0bsInterfaceMsg are left out, so logging this string does not show them.
	 */
	@Override
	public String toString() {
		return "LoginInfoBean [goto_url=" + goto_url + ", bind_phone="
				+ bind_phone + ", user_id=" + user_id + ", user_name="
				+ user_name + ", user_no=" + user_no + ", type_id=" + type_id
				+ ", password_updated=" + password_updated + ", group_id="
				+ group_id + ", group_name=" + group_name + ", company_id="
				+ company_id + ", company_name=" + company_name + ", address="
				+ address + ", module=" + module + ", session_id="
				+ session_id + ", u=" + u + ", v=" + v + ", isLastItem="
				+ isLastItem + ", isSelect=" + isSelect + ", userswitch_id="
				+ userswitch_id + ", userswitch_groupidentify="
				+ userswitch_groupidentify
				+ ", userswitch_status=" + userswitch_status + "]";
	}
	
	
}
