/*
 * Binds a list of DepartItem to approve_item rows showing name, car, time, level and an approval
 * state. getCount treats a null list as empty, while getItem and getView index the list directly.
 */
package com.lorvotia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.model.DepartItem;
import com.lorvotia.utils.HolderUtils;

import java.util.List;

public class ApproveAdapter extends BaseAdapter {

	private Context context;
	private List<DepartItem> list;
	private LayoutInflater inflater;
	private Resources resources;

	public ApproveAdapter(List<DepartItem> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.resources = context.getResources();
	}

	@Override
	public int getCount() {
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
			// Inflating with the parent but attachToRoot false applies the row's XML layout params
			// without adding it to the list yet.
			convertView = inflater.inflate(R.layout.approve_item, parent, false);
		}
		TextView tv_name = HolderUtils.get(convertView, R.id.tv_name);
		TextView tv_car = HolderUtils.get(convertView, R.id.tv_car);
		TextView tv_time = HolderUtils.get(convertView, R.id.tv_time);
		TextView tv_level = HolderUtils.get(convertView, R.id.tv_level);
		TextView tv_state = HolderUtils.get(convertView, R.id.tv_state);
		DepartItem item = list.get(position);
		tv_name.setText(item.name);
		tv_car.setText(item.car);
		tv_time.setText(item.time);
		tv_level.setText(item.level);
		// State 1 shows green 已审批; any other value, such as 0 or 2, shows red 待审批. Text and colour
		// are both set every time because a recycled row keeps the previous row's values.
		if(item.state == 1)
		{
			tv_state.setTextColor(resources.getColor(R.color.green));
			tv_state.setText("已审批");
		}else
		{
			tv_state.setTextColor(resources.getColor(R.color.red));
			tv_state.setText("待审批");
		}
		return convertView;
	}

}
