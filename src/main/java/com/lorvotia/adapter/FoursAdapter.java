/*
 * Binds a list of FirstListData to item_work rows, showing only org_name; a null list gives zero
 * rows.
 */
package com.lorvotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.model.FirstListData;
import com.lorvotia.utils.HolderUtils;

import java.util.List;

/**
 * 组织列表（公司、部门、业务组），每行显示组织名称
 */
public class FoursAdapter extends BaseAdapter {

	private List<FirstListData> list;
	private Context context;
	private LayoutInflater inflater;

	public FoursAdapter(List<FirstListData> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the ListView has none to recycle.
			convertView = inflater.inflate(R.layout.item_work, parent, false);
		}
		TextView tv_name = HolderUtils.get(convertView, R.id.tv_name);
		FirstListData item = list.get(position);
		// Only the name is read; any other field of the item is ignored here.
		tv_name.setText(item.org_name);
		return convertView;
	}

}
