package com.lorvotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.utils.HolderUtils;

import java.util.List;

/**
 * 短信模板列表，每行一个模板名称
 */
public class SmsAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;
	private LayoutInflater inflater;

	public SmsAdapter(List<String> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.item_sms, parent, false);
		}
		TextView tv_name = HolderUtils.get(convertView, R.id.tv_name);
		tv_name.setText(list.get(position));
		return convertView;
	}

}
