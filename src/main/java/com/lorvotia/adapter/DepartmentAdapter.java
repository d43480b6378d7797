/*
 * Reuses CompanyAdapter's four-column binding unchanged for department items.
 */
package com.lorvotia.adapter;

import android.content.Context;

import com.lorvotia.model.DepartItem;

import java.util.List;

/**
 * 部门潜客列表：与公司潜客同样的四列
 */
public class DepartmentAdapter extends CompanyAdapter {

	public DepartmentAdapter(List<DepartItem> list, Context context) {
		super(list, context);
	}

}
