/*
 * Binds MainListItem entries to item_setting rows, showing the drawable in item.id as the icon and
 * item.name as the label; a null list gives zero rows.
 */
package com.lorvotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.model.MainListItem;
import com.lorvotia.utils.HolderUtils;

import java.util.List;

public class SettingAdapter extends BaseAdapter {

	private List<MainListItem> list;
	private Context context;
	private LayoutInflater inflater;

	public SettingAdapter(List<MainListItem> list, Context context) {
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
			// A row is inflated only when there is none to recycle.
			convertView = inflater.inflate(R.layout.item_setting, parent, false);
		}
		ImageView iv_icon = HolderUtils.get(convertView, R.id.iv_icon);
		TextView tv_name = HolderUtils.get(convertView, R.id.tv_name);
		MainListItem item = list.get(position);
		// item.id must be a drawable resource id, since it is passed straight to setImageResource.
		iv_icon.setImageResource(item.id);
		tv_name.setText(item.name);
		return convertView;
	}

}
