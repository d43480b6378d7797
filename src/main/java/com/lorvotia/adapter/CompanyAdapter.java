/*
 * Binds a list of DepartItem to item_company rows, setting name, car, level or count, and time on
 * each getView. DepartmentAdapter and GroupAdapter reuse this binding unchanged, and a null list
 * shows as empty.
 */
package com.lorvotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.model.DepartItem;
import com.lorvotia.utils.HolderUtils;

import java.util.List;

/**
 * 公司潜客列表（部门、集团潜客同样）：姓名、车型、级别或次数、时间四列
 */
public class CompanyAdapter extends BaseAdapter {

	private List<DepartItem> list;
	private Context context;
	private LayoutInflater inflater;

	public CompanyAdapter(List<DepartItem> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView shows nothing instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused; only when none is given is a new one inflated, with
			// attachToRoot false so the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.item_company, parent, false);
		}
		TextView tv_name = HolderUtils.get(convertView, R.id.tv_name);
		TextView tv_car = HolderUtils.get(convertView, R.id.tv_car);
		TextView tv_level = HolderUtils.get(convertView, R.id.tv_level);
		TextView tv_time = HolderUtils.get(convertView, R.id.tv_time);
		DepartItem item = list.get(position);
		tv_name.setText(item.name);
		tv_car.setText(item.car);
		// 超期页签显示级别，流失页签（isFail）显示次数
		tv_level.setText(item.isFail ? item.counts : item.level);
		// The other fields are set on every bind, so a recycled row never keeps the previous
		// item's text.
		tv_time.setText(item.time);
		return convertView;
	}

}
