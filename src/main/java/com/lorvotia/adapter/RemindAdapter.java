/*
 * Binds MainListItem entries to item_remind rows with an icon, a name, a red dot driven by hint
 * and a count badge driven by counts. Each optional view is set on both paths, so recycled rows
 * show only the current item's state; a null list gives zero rows.
 */
package com.lorvotia.adapter;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * 提醒、发现、数据三个页签共用的菜单列表：图标、名称、红点和数量角标
 */
public class RemindAdapter extends BaseAdapter {

	private List<MainListItem> list;
	private Context context;
	private LayoutInflater inflater;

	public RemindAdapter(List<MainListItem> list, Context context) {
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
			convertView = inflater.inflate(R.layout.item_remind, parent, false);
		}
		ImageView iv_icon = HolderUtils.get(convertView, R.id.iv_icon);
		TextView tv_name = HolderUtils.get(convertView, R.id.tv_name);
		TextView tv_hint = HolderUtils.get(convertView, R.id.tv_hint);
		TextView tv_count = HolderUtils.get(convertView, R.id.tv_count);
		MainListItem item = list.get(position);
		// item.id is a drawable resource id used for the icon, not a record id.
		iv_icon.setImageResource(item.id);
		tv_name.setText(item.name);
		// 红点提醒
		tv_hint.setVisibility(item.hint ? View.VISIBLE : View.GONE);
		// 数量角标：为空或为"0"时不显示
		if (TextUtils.isEmpty(item.counts) || "0".equals(item.counts)) {
			// An empty or null counts, or exactly the text "0", hides the badge; "12" shows 12.
			// The check compares strings, so only that exact text counts as zero.
			tv_count.setVisibility(View.GONE);
		} else {
			// Text and visibility are both set, because a recycled row may have the badge hidden.
			tv_count.setText(item.counts);
			tv_count.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
