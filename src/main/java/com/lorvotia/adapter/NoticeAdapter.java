/*
 * Binds a list of TableFiveGrid to item_notice rows using only text1 and text2; text3 to text5 are
 * not read. A null list gives zero rows.
 */
package com.lorvotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.model.TableFiveGrid;
import com.lorvotia.utils.HolderUtils;

import java.util.List;

/**
 * 公告列表：text1 为公告内容，text2 为日期
 */
public class NoticeAdapter extends BaseAdapter {

	private List<TableFiveGrid> list;
	private Context context;
	private LayoutInflater inflater;

	public NoticeAdapter(List<TableFiveGrid> list, Context context) {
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
			convertView = inflater.inflate(R.layout.item_notice, parent, false);
		}
		TextView tv_notice_title = HolderUtils.get(convertView, R.id.tv_notice_title);
		TextView tv_notice_date = HolderUtils.get(convertView, R.id.tv_notice_date);
		TableFiveGrid item = list.get(position);
		// text1 goes to the title view and text2 to the date view.
		tv_notice_title.setText(item.text1);
		tv_notice_date.setText(item.text2);
		return convertView;
	}

}
