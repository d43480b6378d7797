/*
 * Shows help questions in item_help rows; each item's isClick flag decides whether its answer is
 * visible and whether the state label reads collapse or expand. The flag is read on every bind, so
 * a row changes only after the adapter is refreshed following a change to isClick.
 */
package com.lorvotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.model.Help;
import com.lorvotia.utils.HolderUtils;

import java.util.List;

public class HelpAdapter extends BaseAdapter {

	private List<Help> list;
	private Context context;
	private LayoutInflater inflater;

	public HelpAdapter(List<Help> list, Context context) {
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
			convertView = inflater.inflate(R.layout.item_help, parent, false);
		}
		TextView tv_help_title = HolderUtils.get(convertView, R.id.tv_help_title);
		TextView tv_help_state = HolderUtils.get(convertView, R.id.tv_help_state);
		TextView tv_help_text = HolderUtils.get(convertView, R.id.tv_help_text);
		Help item = list.get(position);
		tv_help_title.setText(item.helpTitle);
		tv_help_text.setText(item.helpText);
		// 点击过的问题展开答案，再次点击收起
		if (item.isClick) {
			// Both branches set visibility and label, because a recycled row may still carry the
			// opposite state.
			tv_help_text.setVisibility(View.VISIBLE);
			tv_help_state.setText("收起");
		} else {
			tv_help_text.setVisibility(View.GONE);
			tv_help_state.setText("展开");
		}
		return convertView;
	}

}
