/*
 * Template list that reuses WorkAdapter unchanged, so each row is the item_work layout showing one
 * name.
 */
package com.lorvotia.adapter;

import android.content.Context;

import java.util.List;

/**
 * 短信模板列表，每行一个模板名称，右侧箭头（与区域列表同样的行）
 */
public class SmsAdapter extends WorkAdapter {

	public SmsAdapter(List<String> list, Context context) {
		super(list, context);
	}

}
