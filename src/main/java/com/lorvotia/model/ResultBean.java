/*
 * fastjson target for server replies. success, msg and data are read and written through getters
 * and setters. The public zero field is bound to the JSON key "0" by @JSONField, because a Java
 * field cannot be named 0.
 */
package com.lorvotia.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 接口返回结果：{"success":1,"msg":"...","data":...}，版本接口的内容在键 "0" 下
 */
public class ResultBean {

	private int success;

	private String msg;

	// 对象或数组按 JSON 文本保存，由各页面自行解析
	private String data;

	// 版本信息 {"0":{"data":{"android":{...}}}}
	@JSONField(name = "0")
	public VersionInfo zero;

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
